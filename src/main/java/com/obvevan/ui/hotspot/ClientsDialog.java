/*
 * Shows the hotspot's connected clients in a bottom sheet, with a count and a connection guide.
 * onCreateDialog builds the views and an adapter over the shared clients list. onStart expands the
 * sheet and starts a timer that re-reads the clients on the main thread every 10 seconds. Each
 * refresh redraws at once and then has HotspotManager ping the entries; onUpdate copies
 * reachability by MAC and onFinish redraws. Listeners for the add action and for dismissal are set
 * from outside and dropped in onDestroyView.
 */
package com.obvevan.ui.hotspot;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvevan.engine.wifi.ArpEntry;
import com.obvevan.engine.wifi.HotspotManager;
import com.obvevan.engine.wifi.WifiListener;
import com.obvevan.wifi.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ClientsDialog extends BottomSheetDialogFragment implements WifiListener, ClientClickListener {
    /**
     * Called with a null view after the sheet is dismissed, when the empty-state area is tapped.
     */
    View.OnClickListener addClickListener = null;
    public void setAddClickListener(View.OnClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    private DismissListener dismissListener = null;
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    RecyclerView recyclerView;
    private BottomSheetBehavior behavior;
    private TextView countBubble;
    private View noClients;

    /**
     * This is the same list object that the ClientAdapter reads, so filling it in place changes
     * what the rows show.
     */
    private ArrayList<ArpEntry> clients = new ArrayList<>();

    // builds the bottom sheet dialog with the client list
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View contentView = View.inflate(getContext(), R.layout.dialog_hotspot_clients, null);
        contentView.findViewById(R.id.fakeShadow).setVisibility(View.GONE);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ClientAdapter adapter = new ClientAdapter(this.clients, this);
        recyclerView.setAdapter(adapter);

        countBubble = (TextView)contentView.findViewById(R.id.countBubble);
        noClients = contentView.findViewById(R.id.noClients);

        contentView.findViewById(R.id.noClientsClick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the sheet before the add action runs. The listener
                // receives null instead of the tapped view.
                dismiss();
                if (addClickListener != null) {
                    addClickListener.onClick(null);
                }
            }
        });

        // Stays empty if reading the arguments throws, for example when the fragment has none.
        String ssid = "";
        try {
            ssid = getArguments().getString("ssid");
            // The name is escaped before it is wrapped in bold because it goes through
            // Html.fromHtml. For example, "A&B" becomes "A&amp;B".
            ssid = "<b>" + TextUtils.htmlEncode(String.valueOf(ssid)) + "</b>";
        } catch (Exception ignored) {}

        ((TextView) contentView.findViewById(R.id.howToConnect1)).setText(Html.fromHtml(String.format(getString(R.string.clients_connect_guide_settings), ssid)));
        ((TextView) contentView.findViewById(R.id.howToConnect2)).setText(Html.fromHtml(String.format(getString(R.string.clients_connect_guide_qr), ssid)));

        // Fills the list before the dialog is shown, so the count and the empty state are right
        // from the start.
        refreshClients();

        dialog.setContentView(contentView);
        // behavior is only set here, so onStart() and onClientClick depend on this method having run
        // first.
        behavior = BottomSheetBehavior.from((View) contentView.getParent());

        return dialog;
    }

    // expands the sheet and starts periodic refreshing
    @Override
    public void onStart() {
        super.onStart();
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        startRefreshTimer();
    }

    // drops the listeners and stops refreshing
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that, once its views are gone, the fragment stops calling back into whoever
        // set these listeners.
        this.addClickListener = null;
        this.dismissListener = null;

        stopRefreshTimer();
    }

    // dismisses the sheet
    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
           this.dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Schedules refreshClients on the main looper after delay ms. recyclerView is checked again
     * when the task runs, so a call made before onCreateDialog does nothing.
     */
    public void postRefresh(int delay) {
        if (recyclerView != null) {
            new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerView != null) {
                            refreshClients();
                        }
                    }
            }, delay);
        }
    }

    public void refreshClients() {
        // Passes the shared list to HotspotManager.resolveArpEntries, then redraws from whatever
        // the list now holds.
        HotspotManager.resolveArpEntries(clients);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.invalidate();

        ((TextView) countBubble).setText(String.valueOf(clients.size()));

        // An empty list hides the RecyclerView and shows the no-clients view, and any entries do
        // the reverse. For example, 3 clients put "3" in the bubble and show the list.
        if (clients.size() > 0) {
            noClients.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noClients.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        // Pings start after the redraw. Their results come back to this dialog through onUpdate
        // and onFinish.
        HotspotManager.pingAll(clients, this);
    }

    @Override
    public void onClientClick(ArpEntry client) {
        // Any client tap hides the sheet. The tapped entry itself is not used.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onUpdate(ArpEntry arpEntry) {
        if (arpEntry != null && clients != null) {
            for (ArpEntry client : clients) {
                // Entries are matched by MAC address, so every list entry with that MAC takes the
                // new reachability.
                if (client.getMacAddress().equals(arpEntry.getMacAddress())) {
                    client.setReachability(arpEntry.getReachability());
                }
            }
            this.onFinish();
        }
    }

    @Override
    public void onFinish() {
        // Redraws only while the list is on screen. Posting to the view queues the update on the
        // UI thread, whichever thread calls this.
        if (recyclerView != null && recyclerView.isShown()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.invalidate();
                }
            });
        }
    }

    Timer refreshTimer;
    TimerTask refreshTask;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * fragment.
     */
    Handler handler = new Handler();

    /**
     * Any earlier timer is cancelled first. The first refresh comes after 10000 ms, then every
     * 10000 ms. Each tick hands off to handler before calling postRefresh. The timer is made on
     * the calling thread, so a stopRefreshTimer that follows always finds it.
     */
    private void startRefreshTimer() {
        stopRefreshTimer();

        new Thread( new Runnable() {
            @Override
            public void run() {
                if (refreshTimer == null) {
                    refreshTimer = new Timer();

                    refreshTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Timer ticks run on the timer's own thread, so the refresh is handed
                            // to handler first.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    postRefresh(0);
                                }
                            });
                        }
                    };

                    refreshTimer.schedule(refreshTask, 10000, 10000);
                }
            }
        } ).run();
    }

    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            // cancel stops future ticks and purge drops the cancelled task. Setting the field to
            // null lets startRefreshTimer build a new timer.
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
    }
}
