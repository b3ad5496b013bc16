/*
 * Shows one ArpEntry as a client row: the IP and MAC text plus a cloud icon, all coloured by
 * reachability. The holder keeps the last bound entry so that a tap on the row can pass it to the
 * owning ClientAdapter's listener.
 */
package com.obvevan.ui.hotspot;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevan.engine.wifi.ArpEntry;
import com.obvevan.wifi.R;

public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ArpEntry client;

    public TextView ipText, macText;
    public ImageView statusImage;

    final ClientAdapter adapter;

    public ClientViewHolder(ClientAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        itemView.setOnClickListener(this);
        ipText = (TextView)itemView.findViewById(R.id.ipAddress);
        macText = (TextView)itemView.findViewById(R.id.macAddress);
        statusImage = (ImageView) itemView.findViewById(R.id.statusImg);
    }

    public void bind(ArpEntry client) {
        // Kept so that onClick reports whichever entry this recycled row shows now.
        this.client = client;

        ipText.setText(client.getIpAddress());
        macText.setText(client.getMacAddress());

        // 1 = reachable, -1 = unreachable, anything else = not yet known
        if (client.getReachability() == 1) {
            statusImage.setImageResource(R.drawable.ic_cloud_done_white);
            // SRC_ATOP tints the white icon while keeping its shape. Every branch sets the icon,
            // the tint and both text colours, so a recycled row never keeps the previous entry's
            // look.
            statusImage.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            ipText.setTextColor(Color.BLACK);
            macText.setTextColor(Color.BLACK);
        } else if (client.getReachability() == -1) {
            statusImage.setImageResource(R.drawable.ic_cloud_off_white);
            statusImage.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
            ipText.setTextColor(Color.LTGRAY);
            macText.setTextColor(Color.LTGRAY);
        } else {
            statusImage.setImageResource(R.drawable.ic_cloud_queue_white);
            statusImage.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            ipText.setTextColor(Color.GRAY);
            macText.setTextColor(Color.GRAY);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener the tap is ignored.
        if (this.adapter.listener != null) {
            adapter.listener.onClientClick(client);
        }
    }
}
