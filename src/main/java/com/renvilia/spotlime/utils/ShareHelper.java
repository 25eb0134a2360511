/*
 * Shows a chooser dialog of apps that accept a plain-text ACTION_SEND and dispatches the picked
 * one with content suited to it. share() queries the installed targets and reorders them with
 * filterActivity so preferred apps come first. It then fills a ShareIntentListAdapter with the
 * result. On a tap, the handler logs analytics and then takes one of four paths: the host's
 * Facebook share, an image stream for WhatsApp, a subject and body for mail apps, or the plain
 * body for anything else. The context must be an Activity whose application is a SpotlimeApp, and
 * a SpotlimeShareActivity when Facebook is picked, since all three are cast.
 */
package com.renvilia.spotlime.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.Tracker;
import com.renvilia.R;
import com.renvilia.SpotlimeApp;
import com.renvilia.spotlime.activity.SpotlimeShareActivity;

import java.util.ArrayList;
import java.util.List;

/*
* Gestione indipendente della condivisioni
* Viene impostata la tipologia di messaggio che si vuole condividere
* sulla base di questo permetto la condivisione tramite Facebook, Whatsapp
* Email, SMS
 */
public class ShareHelper {
    /**
     * Plain text sent to apps that have no dedicated branch.
     */
    String body;
    /**
     * Subject and body used only for the email and Gmail branch.
     */
    String subject_mail,body_mail;
    /**
     * Stream attached as an image when sharing to WhatsApp.
     */
    Uri uri;
    Context context;
    String subject;
    /**
     * Link handed to SpotlimeShareActivity.shareFacebook for Facebook targets.
     */
    String urlFacebook;
    public ShareHelper(Context context,String body,String subject_mail,String body_mail,Uri uri,String urlFacebook){
        this.context = context;
        this.body = body;
        this.subject_mail = subject_mail;
        this.body_mail = body_mail;
        this.uri = uri;
        this.urlFacebook = urlFacebook;
    }
    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Candidates depend on what is installed. If nothing matches, the dialog opens with no
        // entries.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        List<ResolveInfo> adapterList = filterActivity(resInfo);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Share with...");
        // The adapter needs an Activity, so a non-Activity context fails here with
        // ClassCastException.
        final ShareIntentListAdapter adapter = new ShareIntentListAdapter((Activity) context,
                R.layout.layout_menu_share,
                adapterList.toArray());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Adapter items are the ResolveInfo objects from the filtered list, in the same
                // order.
                ResolveInfo info = (ResolveInfo) adapter.getItem(item);
                Intent shareIntent;
                // AppsFlyer gets the same generic share event for every choice. The Google
                // Analytics label below is what names the channel.
                Tracker mTracker = ((SpotlimeApp) ((Activity) context).getApplication()).getGlobalTracker();
                AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "share", null);
                // Matching is by substring of the package name, checked in this order, so any
                // package containing "facebook" takes this path before the others are tried.
                if (info.activityInfo.packageName.contains("facebook")) {
                    mTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("evento").setAction("").setLabel("Share on Facebook").build());
                    SpotlimeShareActivity activity = (SpotlimeShareActivity) context;
                    // Facebook is not launched through the resolved activity; the host activity's
                    // own share flow is used with the URL.
                    activity.shareFacebook(urlFacebook);
                } else if (info.activityInfo.packageName.contains("whatsapp")) {
                    mTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("evento").setAction("").setLabel("Share via Whatsapp").build());
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    // setClassName targets exactly the activity the user picked, so no further
                    // chooser appears.
                    shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    ((Activity) context).startActivity(shareIntent);
                } else if (info.activityInfo.packageName.contains("com.android.email") || info.activityInfo.packageName.contains("com.google.android.gm")) {
                    mTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("evento").setAction("").setLabel("Share via Email").build());
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject_mail);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, body_mail);
                    ((Activity) context).startActivity(shareIntent);
                } else {
                    // The label embeds the package name, e.g. "share com.android.mms", so each
                    // remaining app is counted separately.
                    mTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("evento").setAction("").setLabel("share " + info.activityInfo.packageName).build());
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, body);
                    ((Activity) context).startActivity(shareIntent);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reorders the resolved targets without dropping any. Preferred apps move to the front, and
     * the rest keep their relative order at the end.
     */
    public List filterActivity(List adapterList){
        List<ResolveInfo> temp = new ArrayList<ResolveInfo>();
        for(int k = 0; k < adapterList.size();k++){
            ResolveInfo resInfo = (ResolveInfo) adapterList.get(k);
            String packageName = resInfo.activityInfo.packageName;
            if(packageName.contains("facebook")){
                // Inserting at index 0 puts each preferred app ahead of those found earlier, so
                // preferred apps end up in reverse query order. For example, query order [gmail,
                // other, whatsapp] gives [gmail], then [gmail, other], then [whatsapp, gmail,
                // other].
                temp.add(0, resInfo);
            }else if(packageName.contains("com.whatsapp")){
                temp.add(0, resInfo);
            }
            else if (packageName.contains("com.android.mms")){
                temp.add(0, resInfo);
            }else if (packageName.contains("com.android.email")){
                temp.add(0, resInfo);
            }
            else if (packageName.contains("com.google.android.gm")){
                temp.add(0, resInfo);
            }else{
                temp.add(resInfo);
            }
        }
        // Elements are cast to ResolveInfo, so a list holding any other type throws
        // ClassCastException.
        return temp;
    }
}
