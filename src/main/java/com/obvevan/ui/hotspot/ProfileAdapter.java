/*
 * Lists NetworkConfig profiles in a RecyclerView, followed by one extra add row. Position decides
 * the kind of row. Positions below the profile count are ProfileViewHolder rows, and the position
 * equal to the count is the AddViewHolder row. Both kinds of holder reach listener and
 * packageManager through their adapter reference.
 */
package com.obvevan.ui.hotspot;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obvevan.engine.utils.NetworkConfig;
import com.obvevan.wifi.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ProfileListener listener;
    PackageManager packageManager;
    private List<NetworkConfig> profiles = new ArrayList<>();

    public ProfileAdapter(Context context, ProfileListener listener) {
        this.listener = listener;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to configs do not show
     * until setProfiles is called again.
     */
    public void setProfiles(List<NetworkConfig> configs) {
        profiles.clear();
        profiles.addAll(configs);
        notifyDataSetChanged();
    }

    // view type 1 is a profile row, 0 is the trailing add row
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == 1) {
            viewHolder = new ProfileViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_hotspot_profile, parent, false));
        } else if (viewType == 0) {
            viewHolder = new AddViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_hotspot_add, parent, false));
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add row carries no data, so only profile rows are bound.
        if (holder instanceof ProfileViewHolder) {
            ((ProfileViewHolder) holder).bind(profiles.get(position));
        }
    }

    // profiles plus the add row
    @Override
    public int getItemCount() {
        return profiles.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 2 profiles the item count is 3. Positions 0 and 1 give type 1, and
        // position 2 gives type 0.
        return isAddPosition(position)?0:1;
    }

    private boolean isAddPosition(int position) {
        return position==profiles.size();
    }

}
