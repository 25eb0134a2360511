/*
 * A message dialog with no title whose text depends on whether a follow failed (true) or an
 * unfollow failed (false).
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

import com.renvilia.R;

public class FollowErrorDialog extends MessageDialog2
{
    public FollowErrorDialog(Context context, boolean follow)
    {
        super("", follow ? context.getString(R.string.following_follow_error_dialog_message)
                : context.getString(R.string.following_unfollow_error_dialog_message), context);
    }
}
