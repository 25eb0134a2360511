/*
 * Draws the image clipped to the largest circle centred in the view and, while highlight is set,
 * strokes a ring on that circle's edge; setHighlight invalidates so the next onDraw picks up the
 * change.
 */
package com.renvilia.spotlime.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvilia.R;

/**
 * Round avatar; a highlighted one (a followed profile) gets a coloured ring.
 */
public class UserCircleAvatarView extends ImageView {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private boolean highlight = false;

    public UserCircleAvatarView(Context context) {
        this(context, null);
    }

    public UserCircleAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The width is 2 dp in pixels: at density 3.0 the stroke is 6 px.
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(getResources().getColor(R.color.user_avatar_highlight_color));
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The circle fits the shorter side: a 100 x 60 view gives cx 50, cy 30, radius 30.
        float radius = Math.min(cx, cy);
        clipPath.reset();
        // clipPath is reset and rebuilt on every draw, so a size change needs no extra handling.
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (highlight) {
            // A stroke is centred on its path, so the ring is drawn half a stroke inside: a 6 px
            // stroke at radius 30 draws at 27 and spans 24 to 30, staying within the view.
            canvas.drawCircle(cx, cy, radius - ringPaint.getStrokeWidth() / 2, ringPaint);
        }
    }
}
