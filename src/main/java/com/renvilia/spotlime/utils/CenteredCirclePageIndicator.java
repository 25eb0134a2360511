/*
 * Page indicator from the viewpagerindicator library whose constructor turns centring on, so
 * instances inflated from layout XML start with their dots centred.
 */
package com.renvilia.spotlime.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * Page dots always centred under the pager.
 */
public class CenteredCirclePageIndicator extends CirclePageIndicator {

    public CenteredCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCentered(true);
    }
}
