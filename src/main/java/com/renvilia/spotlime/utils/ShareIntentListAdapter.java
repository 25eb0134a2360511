/*
 * ArrayAdapter for the share chooser's list. It recycles row views and, on each bind, asks the
 * PackageManager for the app's label and icon. Its elements are typed as Object, but getView
 * treats each one as a ResolveInfo.
 */
package com.renvilia.spotlime.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the share chooser: each ResolveInfo shows its app icon (android:id/icon) and label
 * (android:id/text1) in the given row layout.
 */
public class ShareIntentListAdapter extends ArrayAdapter<Object> {

    private final Activity activity;
    private final int layoutRes;

    public ShareIntentListAdapter(Activity activity, int layoutRes, Object[] resolveInfos) {
        super(activity, layoutRes, resolveInfos);
        this.activity = activity;
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. Any inflated layout must contain both android:id/text1
        // and android:id/icon, or the lookups below return null.
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(layoutRes, parent, false);
        // Every element must be a ResolveInfo; anything else throws ClassCastException here.
        ResolveInfo resolveInfo = (ResolveInfo) getItem(position);
        // The label and icon are loaded again on every bind, since nothing is cached per position.
        PackageManager packageManager = activity.getPackageManager();
        ((TextView) row.findViewById(android.R.id.text1)).setText(resolveInfo.loadLabel(packageManager));
        ((ImageView) row.findViewById(android.R.id.icon)).setImageDrawable(resolveInfo.loadIcon(packageManager));
        return row;
    }
}
