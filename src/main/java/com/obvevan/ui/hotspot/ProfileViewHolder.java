/*
 * Shows one NetworkConfig as a profile row with a title, an open or protected subtitle and an
 * optional app icon. The holder keeps the bound profile and uses one click handler for both the
 * row and its settings button. It tells them apart by view id before calling the adapter's
 * listener.
 */
package com.obvevan.ui.hotspot;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevan.engine.utils.NetworkConfig;
import com.obvevan.wifi.R;

public class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public NetworkConfig profile;

    public TextView titleText, subtitleText;
    public View statusDivider;
    public ImageView subtitleImage, appIconImage;

    final ProfileAdapter adapter;

    public ProfileViewHolder(ProfileAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        itemView.setOnClickListener(this);
        itemView.findViewById(R.id.settingsButton).setOnClickListener(this);

        titleText = (TextView)itemView.findViewById(R.id.title);
        subtitleText = (TextView)itemView.findViewById(R.id.subtitle);
        subtitleImage = (ImageView)itemView.findViewById(R.id.subtitleImg);
        statusDivider = itemView.findViewById(R.id.statusImgDivider);
        appIconImage = (ImageView)itemView.findViewById(R.id.statusImgExtApp);
    }

    public void bind(NetworkConfig profile) {
        this.profile = profile;

        titleText.setText(profile.password);

        // A null or empty keyManagement is shown as an open profile. Any other value counts as
        // protected.
        if (profile.keyManagement == null || profile.keyManagement.isEmpty()) {
            subtitleImage.setImageResource(R.drawable.ic_security_warning_white);
            subtitleText.setText(R.string.share_password_open);
        } else {
            subtitleImage.setImageResource(R.drawable.ic_lock_white);
            subtitleText.setText(R.string.mobilehotspot_profile_protected);
        }

        ApplicationInfo applicationInfo = null;

        // bssid is looked up as an installed package name. A failed lookup, such as a package that
        // is not installed, is swallowed and leaves applicationInfo null.
        if (profile.bssid != null) {
            try {
                applicationInfo = this.adapter.packageManager.getApplicationInfo(profile.bssid, PackageManager.GET_META_DATA);
            }
            catch (Exception ignored){}
        }

        // Both branches set the visibility of the divider and the icon, so a recycled row does not
        // keep a previous profile's icon.
        if (applicationInfo != null) {
            statusDivider.setVisibility(View.VISIBLE);
            appIconImage.setImageDrawable(applicationInfo.loadIcon(this.adapter.packageManager));
            appIconImage.setVisibility(View.VISIBLE);
        } else {
            statusDivider.setVisibility(View.GONE);
            appIconImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (this.adapter.listener != null) {
            // The settings button goes to onSettingsClick. A tap anywhere else on the row goes to
            // onProfileClick.
            if (v.getId() == R.id.settingsButton) {
                adapter.listener.onSettingsClick(profile);
            } else {
                adapter.listener.onProfileClick(profile);
            }
        }
    }
}
