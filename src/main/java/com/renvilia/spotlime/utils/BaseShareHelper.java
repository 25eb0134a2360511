/*
 * Shows a chooser dialog of apps that accept plain-text ACTION_SEND intents, with a few preferred
 * apps moved to the top. When the user picks one, the choice is recorded with AppsFlyer and then
 * routed by package name to one analytics hook and one share hook. Subclasses supply those eight
 * hooks, and doFireGA gives them a shared way to send a Google Analytics event. The order of calls
 * is share(), then the dialog click, then the GA hook, then the share hook.
 */
package com.renvilia.spotlime.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.ListAdapter;

import com.appsflyer.AppsFlyerLib;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseShareHelper{

	private static final String LOG_TAG = "BaseShareHelper";
    protected final Activity activity;
  
    public BaseShareHelper(final Activity activity){
        this.activity = activity;
    }

    /**
     * Each preferred match is inserted at index 0, so preferred apps end up in reverse discovery
     * order ahead of all others, which keep their order. For example, [A, facebook, B, gmail]
     * becomes [gmail, facebook, A, B].
     */
    private static List filterActivity(final List applications) {
        final List resultList = new ArrayList();

        for (int i = 0; i < applications.size(); i++) {
            final ResolveInfo resolveInfo = (ResolveInfo) applications.get(i);
            final String appName = resolveInfo.activityInfo.packageName;

            // contains() matches a substring anywhere in the package name, so any package
            // containing facebook is promoted.
            if (appName.contains("facebook")) {
                resultList.add(0, resolveInfo);
            } else if (appName.contains("com.whatsapp")) {
                resultList.add(0, resolveInfo);
	        } else if (appName.contains("com.android.mms")) {
                resultList.add(0, resolveInfo);
            } else if (appName.contains("com.android.email")) {
                resultList.add(0, resolveInfo);
            } else if (appName.contains("com.google.android.gm")) {
                resultList.add(0, resolveInfo);
            } else {
                resultList.add(resolveInfo);
            }
        }

        return resultList;
    }

    public void share(){
        // With a null activity the method does nothing at all.
        if(activity != null){
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            final PackageManager packageManager = activity.getPackageManager();
            final List resolveInfosList = packageManager.queryIntentActivities(intent, 0x0);
            final List filteredResolveInfosList = filterActivity(resolveInfosList);
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Share with...");
            // toArray gives the ResolveInfo objects as an Object array, which is why the click
            // handler casts adapter items back to ResolveInfo.
            final ListAdapter adapter = new ShareIntentListAdapter(activity, R.layout.layout_menu_share, filteredResolveInfosList.toArray());
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int which) {
                	final ResolveInfo resolveInfo = (ResolveInfo) adapter.getItem(which);
                	// This is sent before branching, so every selection is counted whatever app is
                	// chosen.
                	AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "share", null);
                    // The branches are checked in order. whatsapp is matched here more widely than
                    // the com.whatsapp used for sorting. mms and any other non-email app go to the
                    // generic hooks, and only com.android.email and com.google.android.gm reach
                    // the email hooks.
                    if (resolveInfo.activityInfo.packageName.contains("facebook")){
                    	doFireGAOnFacebookShare();
                        doOnFacebookShare(resolveInfo);
                    } else if (resolveInfo.activityInfo.packageName.contains("whatsapp")){
                    	doFireGAOnWhatsAppShare();
                    	doOnWhatsAppShare(resolveInfo);
        	        } else if (!resolveInfo.activityInfo.packageName.contains("com.android.email") && !resolveInfo.activityInfo.packageName.contains("com.google.android.gm")){
                    	doFireGAOnGenericShare(resolveInfo);
                    	doOnGenericShare(resolveInfo);
                    } else{
                    	doFireGAOnEmailShare();
                    	doOnEmailShare(resolveInfo);
                    }
                }
            });
            builder.create().show();
        }
    }
    
    protected void doFireGA(String gaCategory, String gaAction, String gaLabel){
    	// The cast needs the application to be SpotlimeApp, and unlike share() this method does
    	// not check activity for null.
    	SpotlimeApp spotlimeApp = (SpotlimeApp) activity.getApplication();
    	spotlimeApp.getGlobalTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(gaCategory).setAction(gaAction).setLabel(gaLabel).build());
    }

    /**
     * Each dialog pick calls one doFireGA hook and then the matching doOn hook. Only the generic
     * hooks receive the ResolveInfo for the GA step.
     */
    protected abstract void doFireGAOnGenericShare(ResolveInfo resolveInfo);
    protected abstract void doFireGAOnFacebookShare();
    protected abstract void doFireGAOnWhatsAppShare();
    protected abstract void doFireGAOnEmailShare();
    protected abstract void doOnGenericShare(ResolveInfo resolveInfo);
    protected abstract void doOnFacebookShare(ResolveInfo resolveInfo);
    protected abstract void doOnWhatsAppShare(ResolveInfo resolveInfo);
    protected abstract void doOnEmailShare(ResolveInfo resolveInfo);
}
