/*
 * Clips its picture to its own bounds with 8 dp rounded corners; the clip path is rebuilt on every
 * draw, so it follows size changes.
 */
package quatevia.lowcost.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to a rectangle with rounded corners.
 */
public class RoundCornerImageView extends ImageView {
    private final Path clip = new Path();
    private final float radius;

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed at construction: 8 dp is 24 px at density 3.
        radius = ScreenUtils.convertDIPToPixels(context, 8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // save and restore keep the clip off whatever the canvas draws after this view.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
