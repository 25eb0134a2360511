/*
 * A floating action button that carries one ordering type and two icon variants. It swaps icon,
 * button colours, label colours and label text colour between a normal set and an active set
 * whenever its selected state changes. Only the (Context, AttributeSet) constructor reads the
 * colour resources, and the other constructors leave every colour field at 0.
 * FilterOrderingActionMenu sets the type and icons and drives setSelected.
 */
package com.renvilia.spotlime.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.clans.fab.FloatingActionButton;
import com.renvilia.R;
import com.renvilia.spotlime.model.ClientFilter;

public class FilterOrderingFAB extends FloatingActionButton {

    /**
     * Set by the menu during setup and returned by getType, which is the value passed to ordering
     * listeners.
     */
    private ClientFilter.OrderingType orderingType;
    /**
     * Both icons stay null until setIcons runs, and setSelected called before then installs a null
     * drawable.
     */
    private Drawable normalIcon;
    private Drawable selectedIcon;
    private int fabColorNormal;
    private int fabColorPressed;
    private int fabColorRipple;
    private int labelColorNormal;
    private int labelColorPressed;
    private int labelColorRipple;
    private int textColorNormal;
    private int activeColorNormal;
    private int activeColorPressed;
    private int activeColorRipple;
    private int activeLabelColorNormal;
    private int activeLabelColorPressed;
    private int activeLabelColorRipple;
    private int activeTextColor;

    public FilterOrderingFAB(Context context) {
        super(context);
    }

    public FilterOrderingFAB(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fab background colors
        this.fabColorNormal = getResources().getColor(R.color.ordering_menu_fab_normal);
        this.fabColorPressed = getResources().getColor(R.color.ordering_menu_fab_pressed);
        this.fabColorRipple = getResources().getColor(R.color.ordering_menu_fab_ripple);
        // label background colors
        this.labelColorNormal = getResources().getColor(R.color.ordering_menu_fab_label_normal);
        this.labelColorPressed = getResources().getColor(R.color.ordering_menu_fab_label_pressed);
        this.labelColorRipple = getResources().getColor(R.color.ordering_menu_fab_label_ripple);
        //label text color
        this.textColorNormal = getResources().getColor(R.color.ordering_menu_fab_text_normal);
        // fab background colors when active (selected)
        this.activeColorNormal = getResources().getColor(R.color.ordering_menu_fab_active_normal);
        this.activeColorPressed = getResources().getColor(R.color.ordering_menu_fab_active_pressed);
        this.activeColorRipple = getResources().getColor(R.color.ordering_menu_fab_active_ripple);
        //label background colors when active (selected)
        this.activeLabelColorNormal = getResources().getColor(R.color.ordering_menu_fab_label_active_normal);
        this.activeLabelColorPressed = getResources().getColor(R.color.ordering_menu_fab_label_active_pressed);
        this.activeLabelColorRipple = getResources().getColor(R.color.ordering_menu_fab_label_ripple);
        //label text color when active (selected)
        this.activeTextColor = getResources().getColor(R.color.ordering_menu_fab_text_active);
    }

    public FilterOrderingFAB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FilterOrderingFAB(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ClientFilter.OrderingType getType() {
        return orderingType;
    }

    public void setType(ClientFilter.OrderingType orderingType) {
        this.orderingType = orderingType;
    }

    /**
     * size is in pixels and is used for both width and height; the menu passes its 20dp value.
     * Scaling happens once here, not on each selection change.
     */
    public void setIcons(int size, Drawable normal, Drawable pressed) {
        this.normalIcon = scaleIcon(size, normal);
        this.selectedIcon = scaleIcon(size, pressed);
    }

    /**
     * Needs BitmapDrawable inputs because of the cast. Scaling runs without filtering, so a 48px
     * source passed size 60 becomes a 60x60 bitmap.
     */
    private Drawable scaleIcon(int size, Drawable icon) {
        Bitmap b = ((BitmapDrawable) icon).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, size, size, false);
        return new BitmapDrawable(getResources(), bitmapResized);
    }

    /**
     * The icon and colours are applied before the superclass records the state, so the view's
     * selected state and its look change together on each call.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            setImageDrawable(this.selectedIcon);
            setColorNormal(activeColorNormal);
            setColorPressed(activeColorPressed);
            setColorRipple(activeColorRipple);
            setLabelColors(activeLabelColorNormal, activeLabelColorPressed, activeLabelColorRipple);
            setLabelTextColor(activeTextColor);
        } else {
            setImageDrawable(this.normalIcon);
            setColorNormal(fabColorNormal);
            setColorPressed(fabColorPressed);
            setColorRipple(fabColorRipple);
            setLabelColors(labelColorNormal, labelColorPressed, labelColorRipple);
            setLabelTextColor(textColorNormal);
        }
        super.setSelected(selected);
    }

}
