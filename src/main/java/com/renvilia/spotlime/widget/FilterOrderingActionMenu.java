/*
 * A floating action menu for choosing a result ordering from four child buttons: trending, price,
 * distance and time. After inflation, setupOrderingFabs finds the children by id, gives them types
 * and icons, shows the optional ones the ClientFilter enables, and selects trending. A click on
 * another button moves the selection to it, passes its type to every registered OrderingListener
 * and closes the menu. Only the (Context, AttributeSet) constructor loads the sort and close icons
 * and installs the icon toggle animation.
 */
package com.renvilia.spotlime.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.github.clans.fab.FloatingActionMenu;
import com.renvilia.R;
import com.renvilia.spotlime.model.ClientFilter;
import com.renvilia.spotlime.utils.DimensionHelper;

import java.util.ArrayList;
import java.util.List;

public class FilterOrderingActionMenu extends FloatingActionMenu implements View.OnClickListener {

    Drawable sortIcon;
    Drawable closeIcon;

    /**
     * Converted from dp once when the class loads: 20dp for each child button icon and 30dp for
     * the menu's own icon.
     */
    private static final int fabIconSize = DimensionHelper.dpToPx(20);
    private static final int iconBitmapSize = DimensionHelper.dpToPx(30);

    /**
     * Assigned in setupOrderingFabs, and onClick dereferences it, so setup has to run before any
     * child button can be clicked.
     */
    private FilterOrderingFAB selectedFab;
    /**
     * Stays null until setupOrderingFabs runs, and that null check is what makes setup happen only
     * once.
     */
    private List<FilterOrderingFAB> fabs;
    /**
     * Created on the first registration. Nothing removes entries, and one listener added twice is
     * notified twice per click.
     */
    private List<OrderingListener> listeners;

    public FilterOrderingActionMenu(Context context) {
        super(context);
    }

    public FilterOrderingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        sortIcon = scaleIcon(getResources().getDrawable(R.drawable.icon_sort));
        closeIcon = scaleIcon(getResources().getDrawable(R.drawable.icon_close));
        getMenuIconView().setImageDrawable(sortIcon);
        setupIconAnimator();
    }

    /**
     * Calls after the first do nothing, so a later filter or location is ignored.
     */
    public void setupOrderingFabs(ClientFilter clientFilter, Location userLocation) {
        if (fabs == null) {
            fabs = new ArrayList<FilterOrderingFAB>();
            setVisibility(View.VISIBLE);
            // Each cast needs the layout to hold a FilterOrderingFAB under this id.
            FilterOrderingFAB trendingFab = (FilterOrderingFAB) findViewById(R.id.filter_ordering_fab_trending);
            fabs.add(trendingFab);
            trendingFab.setType(ClientFilter.OrderingType.TRENDING);
            trendingFab.setIcons(fabIconSize, getResources().getDrawable(R.drawable.icon_trending), getResources().getDrawable(R.drawable.icon_trending_pressed));
            FilterOrderingFAB priceFab = (FilterOrderingFAB) findViewById(R.id.filter_ordering_fab_price);
            fabs.add(priceFab);
            priceFab.setType(ClientFilter.OrderingType.PRICE);
            priceFab.setIcons(fabIconSize, getResources().getDrawable(R.drawable.icon_price), getResources().getDrawable(R.drawable.icon_price_pressed));
            FilterOrderingFAB distanceFab = (FilterOrderingFAB) findViewById(R.id.filter_ordering_fab_distance);
            fabs.add(distanceFab);
            distanceFab.setType(ClientFilter.OrderingType.DISTANCE);
            distanceFab.setIcons(fabIconSize, getResources().getDrawable(R.drawable.icon_distance), getResources().getDrawable(R.drawable.icon_distance_pressed));
            FilterOrderingFAB timeFab = (FilterOrderingFAB) findViewById(R.id.filter_ordering_fab_time);
            fabs.add(timeFab);
            timeFab.setType(ClientFilter.OrderingType.TIME);
            timeFab.setIcons(fabIconSize, getResources().getDrawable(R.drawable.icon_time), getResources().getDrawable(R.drawable.icon_time_pressed));
            // These flags are Boolean objects, and null counts as disabled. A disabled button
            // keeps whatever visibility the layout gave it.
            if (clientFilter.getPriceOrdering() != null && clientFilter.getPriceOrdering()) {
                priceFab.setVisibility(VISIBLE);
            }
            // Distance ordering also needs a known user location, because it is shown only when
            // userLocation is non-null.
            if (clientFilter.getDistanceOrdering() != null && clientFilter.getDistanceOrdering() && userLocation != null) {
                distanceFab.setVisibility(VISIBLE);
            }
            if (clientFilter.getTimeOrdering() != null && clientFilter.getTimeOrdering()) {
                timeFab.setVisibility(VISIBLE);
            }
            // Hidden buttons get the listener as well, so all four can drive onClick.
            for (FilterOrderingFAB fab : fabs) {
                fab.setOnClickListener(this);
            }
            // Trending is the default ordering. setSelected on each button applies its active or
            // normal icon and colours.
            trendingFab.setSelected(true);
            priceFab.setSelected(false);
            distanceFab.setSelected(false);
            timeFab.setSelected(false);
            this.selectedFab = trendingFab;
            setClosedOnTouchOutside(true);
        }
    }

    /**
     * Needs a BitmapDrawable, since any other drawable fails the cast. It resamples without
     * filtering to a 30dp square, whatever the source size.
     */
    private Drawable scaleIcon(Drawable icon) {
        Bitmap b = ((BitmapDrawable) icon).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, iconBitmapSize, iconBitmapSize, false);
        return new BitmapDrawable(getResources(), bitmapResized);
    }

    public FilterOrderingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OrderingListener {

        void onOrderingFABClick(ClientFilter.OrderingType orderingType);

    }

    /**
     * The icon shrinks from 1.0 to 0.2 scale over 50 ms, then grows back over 150 ms, about 200 ms
     * in all.
     */
    private void setupIconAnimator(){
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleOutX   = ObjectAnimator.ofFloat(getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY   = ObjectAnimator.ofFloat(getMenuIconView(), "scaleY", 1.0f, 0.2f);
        ObjectAnimator scaleInX    = ObjectAnimator.ofFloat(getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY    = ObjectAnimator.ofFloat(getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        // The drawable is swapped at the start of the grow phase, while the icon is at its
        // smallest, so the change is hidden. isOpened at that moment picks the close icon when
        // false and the sort icon when true.
        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!isOpened()) {
                    getMenuIconView().setImageDrawable(closeIcon);
                } else {
                    getMenuIconView().setImageDrawable(sortIcon);
                }
            }

        });

        set.play(scaleOutX).with(scaleOutY);
        // after(scaleOutX) holds the grow pair until the shrink pair ends, so the two phases play
        // in sequence, not at once.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        // An overshoot tension of 2 on the set makes the grow phase pass full size briefly before
        // it settles.
        set.setInterpolator(new OvershootInterpolator(2));

        setIconToggleAnimatorSet(set);
    }

    /**
     * Listeners are added, never replaced, so each call adds one more receiver.
     */
    public void setOnFABClickListener(OrderingListener listener) {
        if (listeners == null) {
            this.listeners = new ArrayList<OrderingListener>(1);
        }
        this.listeners.add(listener);
    }

    @Override
    public void onClick(View view) {
        // A click on the button that is already selected does nothing at all: no listener call and
        // no close.
        if (!this.selectedFab.equals(view)) {
            this.selectedFab = (FilterOrderingFAB) view;
            // Exactly one button ends up selected, and each of the others is reset to its normal
            // look.
            for (FilterOrderingFAB fab : this.fabs) {
                if (fab.equals(this.selectedFab)) {
                    fab.setSelected(true);
                } else {
                    fab.setSelected(false);
                }
            }
            // Each listener receives the new type, and then the menu closes with animation.
            if (this.listeners != null && this.listeners.size() > 0) {
                for (OrderingListener listener : this.listeners) {
                    listener.onOrderingFABClick(this.selectedFab.getType());
                }
            }
            close(true);
        }
    }

}
