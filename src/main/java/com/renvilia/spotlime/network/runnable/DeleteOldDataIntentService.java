/*
 * Runs two cleanup steps on the IntentService worker thread each time it is started: first old
 * event likes through EventLikeManager, then old bonus storage through BonusHelper. The intent's
 * content is ignored.
 */
package com.renvilia.spotlime.network.runnable;

import android.app.IntentService;
import android.content.Intent;

import com.renvilia.spotlime.manager.BonusHelper;
import com.renvilia.spotlime.manager.EventLikeManager;

public class DeleteOldDataIntentService extends IntentService {

	/**
	 * Constructor required by every sub-class of {@code IntentService}.
	 */
	public DeleteOldDataIntentService() {
		super("DeleteOldDataIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		EventLikeManager.deleteOldLikes(this);
        BonusHelper.purgeOldBonusStorage(this);
	}

}
