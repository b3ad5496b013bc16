/*
 * Feeds a list of ArpEntry clients into a RecyclerView, with one ClientViewHolder row per entry.
 * The constructor stores the list reference rather than a copy. A caller that changes that list
 * and then calls notifyDataSetChanged therefore gets rows redrawn from the new contents. Row taps
 * reach the listener through each holder's reference back to this adapter.
 */
package com.obvevan.ui.hotspot;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvevan.engine.wifi.ArpEntry;
import com.obvevan.wifi.R;

import java.util.List;

public class ClientAdapter extends RecyclerView.Adapter {
    private List<ArpEntry> clients;

    /**
     * Package-visible so ClientViewHolder can read it on each tap. It may be null.
     */
    ClientClickListener listener;

    // binds the client at the given position
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindClient((ClientViewHolder)holder, position);
    }

    // creates a client row holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent,viewType);
    }

    public ClientAdapter(List<ArpEntry> clients, ClientClickListener listener) {
        this.clients = clients;
        this.listener = listener;
    }

    /**
     * Inflates the client row layout with attachToRoot false, so RecyclerView adds the view
     * itself.
     */
    public ClientViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_hotspot_client, parent, false);
        return new ClientViewHolder(this, view);
    }

    public void bindClient(ClientViewHolder viewHolder, int position) {
        viewHolder.bind(clients.get(position));
    }

    // number of clients
    @Override
    public int getItemCount() {
        return clients.size();
    }
}
