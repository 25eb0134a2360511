/*
 * Holds one city row's image and name views and fills them from a Locality. The name is rendered
 * as HTML, and the image URL is loaded by Glide with center cropping and a default city picture
 * shown until it arrives. applyFont is kept apart from bind so the adapter can set the typeface
 * once per inflated row.
 */
package com.renvilia.spotlime.manager;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvilia.R;
import com.renvilia.spotlime.model.Locality;
import com.renvilia.spotlime.utils.FontCache;

public class LocalityRowHolder {
    private final ImageView imageView;
    private final TextView nameView;
    private final Activity activity;

    public LocalityRowHolder(ImageView imageView, TextView nameView, Activity activity) {
        this.imageView = imageView;
        this.nameView = nameView;
        this.activity = activity;
    }

    public void bind(Locality locality) {
        if (locality != null) {
            bindName(locality);
            bindImage(locality);
        }
    }

    public void applyFont() {
        if (nameView != null && activity != null) {
            // FontCache supplies the typeface for this asset path; the step is skipped if the view
            // or the activity is null.
            Typeface tf = FontCache.get("font/BrandonGrotesque-Medium.ttf", activity);
            nameView.setTypeface(tf);
        }
    }

    private void bindName(Locality locality) {
        // A null or empty name leaves the view's current text in place, which on a recycled row is
        // the previous locality's name.
        if (locality != null && locality.getName() != null && !locality.getName().isEmpty())
            nameView.setText(Html.fromHtml(locality.getName()));
    }

    private void bindImage(Locality locality) {
        // Without an image object no Glide request is made, so the view keeps whatever it showed
        // before.
        if (locality != null && locality.getImage() != null)
        {
            String testPath = locality.getImage().getUrl();
            Glide.with(activity)
                    .load(testPath)
                    .centerCrop()
                    .placeholder(R.drawable.default_city_image)
                    .into(imageView);
        }
    }
}
