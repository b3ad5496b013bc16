/*
 * onResume registers a local receiver for the scan-complete, connected and disconnected
 * broadcasts, redraws the list from cached data and starts a scan. onPause unregisters the
 * receiver, so the list only changes while the fragment is resumed. refreshList rebuilds every row
 * from WifiHelper's connected access point and the AccesspointCache lists. onItemTapped picks an
 * action from the tapped row's type and count. The pull-to-refresh spinner is turned off only by
 * the scan-complete broadcast.
 */
package com.obvevan.ui.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvevan.engine.utils.Accesspoint;
import com.obvevan.engine.utils.AccesspointCache;
import com.obvevan.engine.wifi.WifiHelper;
import com.obvevan.engine.wifi.WifiScanner;
import com.obvevan.ui.CurrentWifiActivity;
import com.obvevan.ui.manager.adapter.ListItem;
import com.obvevan.ui.manager.adapter.WifiListAdapter;
import com.obvevan.ui.utils.RefreshLayout;
import com.obvevan.wifi.R;

import java.util.Collections;

/**
 * The main screen's Wi-Fi list: the connected network, then the open and the secured networks of
 * the last scan under their counts. Pull to refresh asks WifiScanner for a new scan.
 */
public class ManagerFragment extends Fragment {

    private RefreshLayout refreshLayout;
    private WifiListAdapter adapter;

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obvevan.intent.scan.complete")) {
                refreshLayout.setRefreshing(false);
            }
            // A failed scan only stops the refresh
            if (intent.getIntExtra("com.obvevan.intent.error", 0) != -1) {
                refreshList();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manager, container, false);
        ListView listView = (ListView) view.findViewById(R.id.wifiList);
        adapter = new WifiListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemTapped(adapter.getEntry(position));
            }
        });

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setChildView(listView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestScan();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvevan.intent.scan.complete");
        filter.addAction("com.obvevan.intent.connected");
        filter.addAction("com.obvevan.intent.disconnected");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(wifiReceiver, filter);

        // The cached rows appear at once; the receiver is registered first, so the completion of
        // the scan started next is not missed.
        refreshList();
        requestScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(wifiReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The QR reader item is handled by MainActivity
        inflater.inflate(R.menu.menu_manager, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void requestScan() {
        // The spinner a pull turns on stays on until a scan-complete broadcast arrives while the
        // fragment is resumed.
        Intent intent = new Intent(getActivity(), WifiScanner.class);
        intent.setAction("com.obvevan.wifi.scan");
        getActivity().startService(intent);
    }

    // Rebuilds the list from the connected network and the scan cache
    private void refreshList() {
        AccesspointCache cache = AccesspointCache.getInstance();
        // Rows are rebuilt from empty on each call, and the list view is told only once, after all
        // rows are in.
        adapter.clearItems(false);

        // Null when no network is connected; the list then starts directly with the open-networks
        // header.
        Accesspoint current = WifiHelper.getConnectedAccesspoint(getActivity(), true);
        if (current != null) {
            adapter.addAccessPoints(Collections.singletonList(current), false);
        }

        // Each header carries its list's size, so a category with no networks still gets a header
        // with count 0, the row that onItemTapped hands to the activity's Listener.
        adapter.addCategory(getString(R.string.manager_open_wifis), cache.getAccesspoints().size(), false);
        adapter.addAccessPoints(cache.getAccesspoints(), false);
        adapter.addCategory(getString(R.string.manager_more_wifis), cache.getSecondaryAccesspoints().size(), false);
        adapter.addAccessPoints(cache.getSecondaryAccesspoints(), false);
        adapter.notifyDataSetChanged();
    }

    private void onItemTapped(ListItem item) {
        // Type 0 opens the current Wi-Fi screen and type 1 joins the row's access point; any other
        // row acts only when its count is 0, and a row of another type with a nonzero count does
        // nothing.
        if (item.type == 0) {
            startActivity(new Intent(getActivity(), CurrentWifiActivity.class));
        } else if (item.type == 1) {
            new WifiHelper(getActivity()).connect(item.accessPoint, null, true);
        } else if (item.count == 0) {
            // The empty category's hint starts the QR scanner
            ((Listener) getActivity()).onChanged();
        }
    }
}
