/*
 * Adapter that shows installed applications as list rows with label, package name and icon, taken
 * from a list of ApplicationInfo entries. Counts and lookups use the list field rather than the
 * ArrayAdapter's own storage. The PackageManager taken from the context at construction loads each
 * label and icon when a row is drawn.
 */
package com.obvevan.ui.dialogs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevan.wifi.R;

import java.util.List;

/**
 *
 * ApplicationInfo adapter
 *
 */
 
public class AppInfoAdapter extends ArrayAdapter {

    private Context context;
    private List<ApplicationInfo> apps = null;
    private PackageManager packageManager;

    /**
     * Returns the ApplicationInfo at the index, so callers get the same object that getAppInfo
     * returns.
     */
    public Object getItem(int index) {

        return getAppInfo(index);
    }

    public AppInfoAdapter(Context context, List<ApplicationInfo> apps) {

        super(context, R.layout.list_item_appinfo, apps);

        this.context = context;
        this.apps = apps;
        this.packageManager = context.getPackageManager();

    }

    public int getCount() {

        // A null list gives zero rows.
        return (this.apps != null) ? this.apps.size() : 0;

    }

    public ApplicationInfo getAppInfo(int index) {

        return (this.apps != null) ? this.apps.get(index) : null;

    }

    public long getItemId(int index) {

        // The position itself serves as the id, so an item's id changes if the list order changes.
        return index;

    }

    public View getView(int index, View convertView, ViewGroup parent) {

        View view = null;

        // A recycled row is reused as it is and its fields are overwritten below; only when none
        // is passed is a new row inflated, without a parent.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_appinfo, null);

        } else {

            view = convertView;

        }

        ApplicationInfo app = this.apps.get(index);

        if (app != null) {

            TextView appName = (TextView) view.findViewById(R.id.appName);
            TextView appPackage = (TextView) view.findViewById(R.id.appPackage);
            ImageView appIcon = (ImageView) view.findViewById(R.id.appIcon);

            appName.setText(app.loadLabel(this.packageManager));
            appPackage.setText(app.packageName);
            appIcon.setImageDrawable(app.loadIcon(this.packageManager));

        }

        return view;

    }

}
