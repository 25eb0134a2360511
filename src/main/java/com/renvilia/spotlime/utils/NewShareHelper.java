/*
 * Event sharing on top of BaseShareHelper. The constructor stores every payload up front, the
 * doFireGA overrides report the chosen target, and each doOn override picks one payload and sends
 * it through newShareIntent directly to the app the user chose. The Facebook case is the
 * exception: it goes through the hosting activity.
 */
package com.renvilia.spotlime.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.renvilia.spotlime.activity.SpotlimeShareActivity;

/**
 * Shares an event: the link on Facebook, the screenshot on WhatsApp, subject and text by e-mail,
 * the short text anywhere else.
 */
public class NewShareHelper extends BaseShareHelper {

    private final String smsText;
    private final String mailSubject;
    private final String mailText;
    private final Uri imageUri;
    private final String url;

    public NewShareHelper(Activity activity, String smsText, String mailSubject, String mailText, Uri imageUri, String url) {
        super(activity);
        this.smsText = smsText;
        this.mailSubject = mailSubject;
        this.mailText = mailText;
        this.imageUri = imageUri;
        this.url = url;
    }

    @Override
    protected void doFireGAOnGenericShare(ResolveInfo resolveInfo) {
        doFireGA("evento", "", "share " + resolveInfo.activityInfo.packageName);
    }

    @Override
    protected void doFireGAOnFacebookShare() {
        doFireGA("evento", "", "Share on Facebook");
    }

    @Override
    protected void doFireGAOnWhatsAppShare() {
        doFireGA("evento", "", "Share via Whatsapp");
    }

    @Override
    protected void doFireGAOnEmailShare() {
        doFireGA("evento", "", "Share via Email");
    }

    @Override
    protected void doOnGenericShare(ResolveInfo resolveInfo) {
        // The short text is used for every app that is not Facebook, WhatsApp or e-mail.
        activity.startActivity(newShareIntent(resolveInfo, "text/plain").putExtra(Intent.EXTRA_TEXT, smsText));
    }

    /**
     * The Facebook path needs the activity to be a SpotlimeShareActivity, or this cast throws
     * ClassCastException.
     */
    @Override
    protected void doOnFacebookShare(ResolveInfo resolveInfo) {
        ((SpotlimeShareActivity) activity).shareFacebook(url);
    }

    @Override
    protected void doOnWhatsAppShare(ResolveInfo resolveInfo) {
        // WhatsApp gets only the image stream, with no text attached.
        activity.startActivity(newShareIntent(resolveInfo, "image/*").putExtra(Intent.EXTRA_STREAM, imageUri));
    }

    @Override
    protected void doOnEmailShare(ResolveInfo resolveInfo) {
        // Only the e-mail path uses the separate subject and longer text.
        activity.startActivity(newShareIntent(resolveInfo, "text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, mailSubject)
                .putExtra(Intent.EXTRA_TEXT, mailText));
    }

    /**
     * Names the chosen app's activity explicitly, so the intent goes straight to that app without
     * a second system chooser. InvitationShareHelper reuses it, which is why it is
     * package-visible.
     */
    static Intent newShareIntent(ResolveInfo resolveInfo, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        intent.setType(type);
        return intent;
    }
}
