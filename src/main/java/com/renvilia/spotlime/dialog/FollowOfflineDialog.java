/*
 * A MessageDialog with an empty title and a resource message; context must be non-null, as it is
 * read at once.
 */
package com.renvilia.spotlime.dialog;

import android.content.Context;

import com.renvilia.R;

public class FollowOfflineDialog extends MessageDialog
{
    public FollowOfflineDialog(Context context)
    {
        super("",
            context.getString(R.string.following_follow_offline_dialog_message),
            context);
    }
}
