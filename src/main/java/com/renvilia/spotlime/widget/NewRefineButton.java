/*
 * A checkable button that pairs a Filter with an optional label TextView and an optional
 * ImageView, and restyles both whenever setChecked is called. The checked state lives in this
 * class and is read back through isRefineChecked. A second flag, originallyChecked, is only stored
 * and returned, for callers that compare the current state with an earlier one. Each constructor
 * leaves both views null until the setters supply them.
 */
package com.renvilia.spotlime.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvilia.R;
import com.renvilia.spotlime.filter.Filter;

public class NewRefineButton extends CheckableButton {

    /**
     * Kept for resource lookups in setChecked.
     */
    private final Context context;

    private TextView textView;
    private ImageView imageView;

    /**
     * setChecked reads label and image ids from this object, so it has to be set before setChecked
     * runs while a view is attached.
     */
    private Filter filter;

    /**
     * Changed only by setChecked; setOriginallyChecked never touches it.
     */
    private boolean checked = false;
    private boolean originallyChecked = false;

    public NewRefineButton(Context context) {
        super(context);
        this.context = context;
        this.textView = null;
        this.imageView = null;
    }

    public NewRefineButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.textView = null;
        this.imageView = null;
    }

    public NewRefineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.textView = null;
        this.imageView = null;
    }

    public Filter getFilter() {
        return this.filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public TextView getTextView() {
        return this.textView;
    }

    public ImageView getImageView() {
        return this.imageView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public boolean isRefineChecked() {
        return this.checked;
    }

    public boolean isOriginallyChecked() {
        return this.originallyChecked;
    }

    public void setOriginallyChecked(boolean checked) {
        this.originallyChecked = checked;
    }

    /**
     * The label text is the same in both states; only its colour and the image differ. For
     * example, true gives the selected colour and the filter's selected image. A null view is
     * skipped, so a button with neither view only records the flag.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (this.checked) {
            if (this.textView != null) {
                String textViewLabel = this.context.getResources().getString(this.filter.getLabelId());
                this.textView.setText(textViewLabel);
                this.textView.setTextColor(this.context.getResources().getColor(R.color.tv_refine_fg_color_selected));
            }
            if (this.imageView != null) {
                this.imageView.setImageResource(this.filter.getSelectedImageId());
            }
        } else {
            if (this.textView != null) {
                String textViewLabel = this.context.getResources().getString(this.filter.getLabelId());
                this.textView.setText(textViewLabel);
                this.textView.setTextColor(this.context.getResources().getColor(R.color.tv_refine_fg_color_unselected));
            }
            if (this.imageView != null) {
                this.imageView.setImageResource(this.filter.getUnselectedImageId());
            }
        }
    }

}
