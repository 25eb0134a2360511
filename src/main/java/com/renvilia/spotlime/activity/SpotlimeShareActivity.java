/*
 * Gives event screens a way to share an event: the event image view is drawn into a bitmap, saved
 * as a PNG in a hidden folder on external storage, and passed with SMS and mail texts to
 * NewShareHelper. Those texts come from string resources whose placeholder tokens are swapped by
 * literal String.replace for the date, title, venue, ticket-flow text and link. Facebook link
 * sharing goes through one ShareDialog and CallbackManager that exist only after
 * setupFacebookCallback runs. onActivityResult forwards results to the callback manager only once
 * that setup has happened.
 */
package com.renvilia.spotlime.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.renvilia.R;
import com.renvilia.spotlime.manager.EventUtils;
import com.renvilia.spotlime.model.Event;
import com.renvilia.spotlime.utils.InvitationShareHelper;
import com.renvilia.spotlime.utils.NewShareHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class SpotlimeShareActivity extends SpotlimeBaseUIActivity {

	
	private static final String LOG_TAG = SpotlimeShareActivity.class.getSimpleName();
		
	// FIELDS
		
	// Facebook callback
	private CallbackManager 	callbackManager	= null;
	/**
	 * Created in setupFacebookCallback and null until then, so shareFacebook and
	 * shareFacebookNickname must not run before that setup.
	 */
	private ShareDialog 		shareDialog		= null;

	
	
	
	/**
	 * Becomes true only at the end of setupFacebookCallback, so onActivityResult never reaches a
	 * null callbackManager.
	 */
	private boolean				IS_SHARE_SETUP 	= false;
	
	
	// Constants for share
	public static final String VENUE_NAME = "VENUE_NAME";
	/**
	 * Placeholder tokens found literally in the share string resources; String.replace swaps every
	 * occurrence of each token, not just the first.
	 */
	public static final String DAY = "DAY";
	public static final String URL = "URL";
	public static final String FLOW_TICKETS = "FLOW_TICKETS";
	public static final String EVENT_TITLE = "EVENT_TITLE";
	public static final String DATE = "DATE";
	public static final String BONUS_DESCRIPTION = "BONUS_DESCRIPTION";
		
		
	
	// METHODS
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	
	
	// SHARE AND FACEBOOK
	
	/**
	 *  Setup Facebook callback and interface - allow authentication results to be seen by app
	 */
	protected void setupFacebookCallback() {
		
		// The SDK is initialised before the CallbackManager and ShareDialog are created, since
		// both are built on it.
		FacebookSdk.sdkInitialize(this.getApplicationContext());
		
		callbackManager = CallbackManager.Factory.create();
		shareDialog 	= new ShareDialog(this);
		
		// All three callbacks are empty, so a share that succeeds, is cancelled or fails ends
		// silently.
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
		    @Override
		    public void onSuccess(Sharer.Result result) {
		    	
		    }
	
		    @Override
		    public void onCancel() {
		    	
		    }
	
		    @Override
		    public void onError(FacebookException error) {
		    	
		    }
		});
		
		IS_SHARE_SETUP = true;
	}
	
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Every activity result passes through here; the flag keeps results from reaching
	        // callbackManager before it exists.
	        if(IS_SHARE_SETUP) {
	        	callbackManager.onActivityResult(requestCode, resultCode, data);
	        }

	    }
	
	
	/**
	 * Execute sharing operation for the current panel 
	 */
	protected void sharePanel(Event event) {
		
		// Prepare bitmap
		Uri bitmapUri = null;
		// bitmapUri stays null when there is no bitmap or the save fails, and NewShareHelper then
		// gets a null image URI.
		Bitmap bitmap = loadBitmapFromView();
		

		if (bitmap != null) {
			bitmapUri = saveScreenshot(bitmap);	
			// The PNG is already on disk at this point, so the pixel memory can be freed; the
			// bitmap is not used again.
			bitmap.recycle();
		}
				
		// Prepare DATE
		String date = generateEventDate(event);
		
		// Prepare URL
		String url = "https://www.sharelink.example/event/" + event.getEventId();
		
		// Prepare flow
		String flow = computeFlow(event);
		
		// The SMS text and mail body use the lowercased date, while the mail subject keeps its
		// case; for example, a date text of "Tomorrow" becomes "tomorrow" in the first two.
		Resources res = this.getResources();
		
		// Prepare text for SMS
		String smsText = res.getString(R.string.share_sms_text_event)
						    .replace(DAY, date.toLowerCase())
						    .replace(EVENT_TITLE, event.getTitle())
						    .replace(VENUE_NAME, event.getVenue().getName())
						    .replace(URL, url);
		
		// Prepare title for e-mail
		String mailTitle = res.getString(R.string.share_mail_subject_event)
							   .replace(DAY, date)
							   .replace(EVENT_TITLE, event.getTitle());
		
		// Prepare message for e-mail
		String mailText =  res.getString(R.string.share_mail_text_event)
				                 .replace(DAY, date.toLowerCase())
				                 .replace(FLOW_TICKETS, flow)
				                 .replace(EVENT_TITLE, event.getTitle())
				                 .replace(VENUE_NAME, event.getVenue().getName())
				                 .replace(URL, url);
		
		NewShareHelper shareHelper = new NewShareHelper(this, smsText, mailTitle, mailText, bitmapUri, url);
		shareHelper.share();
				
		
	}
	
	/**
	 * The overload for an invitation code skips the screenshot and the templates and hands
	 * everything to InvitationShareHelper.
	 */
	protected void sharePanel(String code) {
		InvitationShareHelper shareHelper = new InvitationShareHelper(code, this);
		shareHelper.share();
	}
	
	
	
	/**
	 * Compute the string describing eventual limitation over tickets.
	 * @param event
	 * @return
	 */
	private String computeFlow(Event event) {
		
		Resources res = this.getResources();
		
		// Both branches below assign a value, so this single space is never returned.
		String flowDescription = " ";
		
		// Bonus-only events are checked first and win over the isUsEvent test; their bonus
		// description replaces the BONUS_DESCRIPTION token, so the event needs non-null seats and
		// bonuses here.
		if (EventUtils.isBonusOnlyEvent(event)) {
			flowDescription = res.getString(R.string.share_flow_tickets_prenota)
								 .replace(BONUS_DESCRIPTION, event.getSeats().getBonuses().getDescription());
		} else {
			if (EventUtils.isUsEvent(event)) {		
				flowDescription = res.getString(R.string.share_flow_tickets_compra);
			} else {
				flowDescription = res.getString(R.string.share_flow_tickets_civado);
			}
		}
		
		return flowDescription;
	}
	
	
	/**
	 * This function generate the date string for the event. 
	 * 
	 * @param event
	 * @return String
	 */
	private String generateEventDate(Event event) {
		
		Resources res = this.getResources();
		String date = "";
		 
		// Check event date
		Boolean isToday 		  = EventUtils.isEventToday(event);
		Boolean isTomorrow 		  = EventUtils.isEventTomorrow(event);
		// True exactly when neither of the other two holds, so one of the three branches always
		// runs and the empty string is never returned. If both checks were true, "today" would
		// win.
		Boolean isAfterTomorrow 	  = !isToday && !isTomorrow;
		
        // Event happens today
        if (isToday) {
        	// Called with no arguments, String.format only turns "%%" into "%"; a resource holding
        	// a conversion such as %s would throw MissingFormatArgumentException.
        	date = String.format(res.getString(R.string.share_today));
        } 
        
        // Event happens tomorrow
        else if (isTomorrow) {
        	date= String.format(res.getString(R.string.share_tomorrow));
        } 
        
        // Event happen after tomorrow
        else if (isAfterTomorrow) {
        	// Day, month and year are joined with "/" and no zero padding, so day 5 and month 3
        	// give "5/3/" followed by the year.
        	date= String.format(res.getString(R.string.share_after_tomorrow))
        			.replace(DATE,  event.getEventStartDate().getDayOfMonth() + "/" + 
        										  event.getEventStartDate().getMonthOfYear()            + "/" + 
        								  		  event.getEventStartDate().getYear());    
        } 

		return date;
	}
	
	
	/**
	 * Save bitmap on memory
	 * @param finalBitmap
	 * @return
	 */
	public  Uri saveScreenshot(Bitmap finalBitmap) {
	    
		// The folder is emptied first, so only the newest share picture stays on storage.
		cleanSharePictureFolder();
		
		// A suffix from 0 to 99999 names the file, so 4217 gives "s4217.png"; the emptied folder
		// makes a repeated number harmless.
		int rNumber = new Random().nextInt(100000);
		Uri sharePictureUri = null;
		 
	    try {
	    	
			
		    // The result of mkdirs is ignored; if the folder is missing, opening the stream below
		    // throws FileNotFoundException and the method returns null.
		    new File(Environment.getExternalStorageDirectory().getPath()  + "/.SpotlimeShare").mkdirs();
		    File file = new File(Environment.getExternalStorageDirectory().getPath()  +  "/.SpotlimeShare/s" +rNumber + ".png");
		    // The stream opens in append mode, but the file is normally new because the folder was
		    // just cleared.
		    FileOutputStream out = new FileOutputStream(file, true);
		 

		    // Write bitmap
		    finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		    out.flush();
		    out.close();

		    // Share
		    sharePictureUri = Uri.parse(file.toString());
		
		} catch (FileNotFoundException e) {
			Log.e("SpotlimeShareSaveBitmap", e.getMessage(), e);
		} catch (IOException e) {
			// On either failure the error is logged and sharePictureUri stays null.
			Log.e("SpotlimeShareSaveBitmap", e.getMessage(), e);
		}
		

	    return sharePictureUri;
	}
	
	

	
	/**
	 * Take a screenshot and resize it
	 * @return
	 */
	public Bitmap takeScreenshot() {

        // Captures the whole window, starting from the content view's root, through the view's
        // drawing cache.
        View rootView = findViewById(android.R.id.content);
        Bitmap bitmap = null;

        if (rootView != null) {
        	
            rootView = rootView.getRootView();
            
            if (rootView != null) {
            	
	            rootView.setDrawingCacheEnabled(true);
	            // Lays the root out again at its current size before the cache is built.
	            rootView.layout(0, 0, rootView.getWidth(), rootView.getHeight());
	            rootView.buildDrawingCache(true);
	            
	            if (rootView.getDrawingCache() != null) {
		            Bitmap b1 = rootView.getDrawingCache(true);
		            // The capture is always scaled to 480x800 whatever its shape; a 1080x1920
		            // screen shrinks 2.25x across but 2.4x down, so the image is stretched.
		            bitmap = Bitmap.createScaledBitmap(b1, 480, 800, true);
		
		            // Free memory
		            rootView.setDrawingCacheEnabled(false);
		            // The cache is released only when a capture happened.
		            rootView.destroyDrawingCache();
	            }
            }
        }

        return bitmap;
    }
	
	
	/**
	 * Load bitmap starting from all the layout.
	 * 
	 * Do not save on memory.
	 * 
	 * @return
	 */
	public Bitmap loadBitmapFromView() {

		
        // The current layout must contain this view and it must already be measured; otherwise
        // view is null or its size is zero and createBitmap fails.
        View view = findViewById(R.id.ll_event_general_image_layout);
        
        // The confirmation code is hidden during drawing so it never appears in the shared image.
        // INVISIBLE keeps its space, so the layout does not shift, and the code is shown again
        // right after.
        View tvConfirmationCode = findViewById(R.id.tv_bonus_confirmation_code_left_text);
        if(tvConfirmationCode != null)
        	tvConfirmationCode.setVisibility(View.INVISIBLE);
        
        // ARGB_4444 uses 2 bytes per pixel, half of ARGB_8888, so a 1000x800 view needs about 1.6
        // MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        if(tvConfirmationCode != null)
        	tvConfirmationCode.setVisibility(View.VISIBLE);
        
        return bitmap;
        

    }
	
	
	
	
	
	
	/***
	 * Share on Facebook a link
	 * @param text to share as a link
	 */
	public void shareFacebook(String text) {
		// Does nothing when the dialog cannot show link content; the text must parse as a link
		// URL.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
		    ShareLinkContent linkContent = new ShareLinkContent.Builder()
		            .setContentUrl(Uri.parse(text))
		            .build();
		
		    shareDialog.show(linkContent);
		}
	}
	
	
	/***
	 * Share on Facebook a link
	 * @param text to share as a link
	 */
	public void shareFacebookNickname(String text) {
		// Works exactly like shareFacebook and uses the same dialog.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
		    ShareLinkContent linkContent = new ShareLinkContent.Builder()
		            .setContentUrl(Uri.parse(text))
		            .build();
		
		    shareDialog.show(linkContent);
		}
	}
	
	
	/**
	 * Clean the directory with all the flyers
	 */
	private void cleanSharePictureFolder() {
		
		try {
			// Clears the folder that saveScreenshot writes to, deleting only its direct entries;
			// any exception is swallowed so sharing goes on.
			File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/.SpotlimeShare");
			if (dir.isDirectory()) {
			        String[] children = dir.list();
			        for (int i = 0; i < children.length; i++) {
			        	new File(dir, children[i]).delete();
			        }
			    }
		} catch (Exception ex) { }
	}
	
}
