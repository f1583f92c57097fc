package quatevia.lowcost.Component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows its picture at the full width it is given with the height in the picture's proportion,
 * and draws the finger's path over it. Strokes pile up on a layer until startNewLayer starts a new one.
 */
public class ProportionalImageView extends ImageView {
    private final Paint strokePaint = new Paint();
    private final Path path = new Path();
    private Bitmap strokeLayer;
    private Canvas strokeCanvas;
    private float lastX;
    private float lastY;

    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setColor(Color.argb(110, 255, 237, 131));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(40);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
    }

    /**
     * Drops the strokes and the layer that held them.
     */
    public void clear() {
        path.reset();
        if (strokeLayer != null) {
            strokeLayer.recycle();
        }
        strokeLayer = null;
        strokeCanvas = null;
    }

    /**
     * Starts a new, empty stroke layer of the given size.
     */
    public void startNewLayer(int width, int height) {
        clear();
        strokeLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokeLayer);
    }

    public void touch_start(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    public void touch_move(float x, float y) {
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        lastX = x;
        lastY = y;
    }

    /**
     * Ends the stroke and keeps it on the layer.
     */
    public void touch_up() {
        path.lineTo(lastX, lastY);
        if (strokeCanvas != null) {
            strokeCanvas.drawPath(path, strokePaint);
        }
        path.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (strokeLayer != null) {
            canvas.drawBitmap(strokeLayer, 0, 0, null);
        }
        canvas.drawPath(path, strokePaint);
    }
}
