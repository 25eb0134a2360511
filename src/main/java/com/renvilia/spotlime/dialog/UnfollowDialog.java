/*
 * An OK dialog (panel type 6) asking to unfollow a user: title, message and button text come from
 * string resources, the message formatted with the user's name, and OK passes that user to an
 * UnfollowListener.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

import com.renvilia.R;
import com.renvilia.spotlime.model.SocialUser;

public class UnfollowDialog extends OkDialog
{
    private UnfollowListener listener;
    private SocialUser socialUser;

    public UnfollowDialog(Context context, SocialUser socialUser, UnfollowListener listener)
    {
        // context and socialUser must be non-null, since both are dereferenced while building the
        // super arguments.
        super(context.getString(R.string.following_unfollow_dialog_title),
            String.format(context.getString(R.string.following_unfollow_dialog_message),
                socialUser.getName()),
            context.getString(R.string.following_unfollow_dialog_confirm),
            context);

        this.socialUser = socialUser;
        this.listener = listener;
    }

    @Override
    protected void onOkClick()
    {
        super.onOkClick();

        if (listener != null)
        {
            listener.onUnfollow(socialUser);
        }
    }

    public interface UnfollowListener
    {
        public void onUnfollow(SocialUser socialUser);
    }
}
