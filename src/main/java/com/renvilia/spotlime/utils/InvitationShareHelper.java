/*
 * Event-independent counterpart of NewShareHelper for inviting friends. The referral code becomes
 * both the invite URL and an argument of the invitation text. The four doFireGA overrides differ
 * from the event helper only in their first argument, and the share overrides route Facebook to
 * the hosting activity and every other target to text intents.
 */
package com.renvilia.spotlime.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.renvilia.R;
import com.renvilia.spotlime.activity.SpotlimeShareActivity;

/**
 * Shares the user's referral nickname: as a link on Facebook, as an invitation text elsewhere.
 */
public class InvitationShareHelper extends BaseShareHelper {

    private final String code;
    private final String url;

    public InvitationShareHelper(String code, Activity activity) {
        super(activity);
        this.code = code;
        // The URL is fixed at construction, so getText and the Facebook share use the same link.
        this.url = "https://www.sharelink.example/invite/" + code;
    }

    private String getText() {
        // Fills the string resource's format arguments with the code first and the URL second.
        return activity.getResources().getString(R.string.invitation_share_text, code, url);
    }

    @Override
    protected void doFireGAOnGenericShare(ResolveInfo resolveInfo) {
        doFireGA("referral", "", "share " + resolveInfo.activityInfo.packageName);
    }

    @Override
    protected void doFireGAOnFacebookShare() {
        doFireGA("referral", "", "Share on Facebook");
    }

    @Override
    protected void doFireGAOnWhatsAppShare() {
        doFireGA("referral", "", "Share via Whatsapp");
    }

    @Override
    protected void doFireGAOnEmailShare() {
        doFireGA("referral", "", "Share via Email");
    }

    @Override
    protected void doOnGenericShare(ResolveInfo resolveInfo) {
        activity.startActivity(NewShareHelper.newShareIntent(resolveInfo, "text/plain").putExtra(Intent.EXTRA_TEXT, getText()));
    }

    /**
     * The activity passed in must be a SpotlimeShareActivity, or this cast throws
     * ClassCastException.
     */
    @Override
    protected void doOnFacebookShare(ResolveInfo resolveInfo) {
        ((SpotlimeShareActivity) activity).shareFacebookNickname(url);
    }

    @Override
    protected void doOnWhatsAppShare(ResolveInfo resolveInfo) {
        // WhatsApp gets the same plain invitation text as any other app.
        doOnGenericShare(resolveInfo);
    }

    @Override
    protected void doOnEmailShare(ResolveInfo resolveInfo) {
        // The mail differs from the generic share only by adding the subject taken from resources.
        activity.startActivity(NewShareHelper.newShareIntent(resolveInfo, "text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.invitation_share_mail_subject))
                .putExtra(Intent.EXTRA_TEXT, getText()));
    }
}
