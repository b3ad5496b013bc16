/*
 * Holds the trailing add row of a ProfileAdapter list and passes a tap on its add button to the
 * adapter's shared listener.
 */
package com.obvevan.ui.hotspot;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvevan.wifi.R;

public class AddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final ProfileAdapter adapter;

    public AddViewHolder(ProfileAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        itemView.findViewById(R.id.addButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener can be null, and then a tap does nothing.
        if (this.adapter.listener != null) {
            adapter.listener.onAddClick();
        }
    }

}
