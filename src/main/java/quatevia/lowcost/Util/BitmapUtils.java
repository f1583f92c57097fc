package quatevia.lowcost.Util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {

    /**
     * Returns a new bitmap turned clockwise by the given degrees; a 640x480 bitmap turned by 90
     * becomes 480x640.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * True when the long side is exactly 4/3 of the short side, in either orientation.
     */
    public static boolean is43AspectRatio(int width, int height) {
        return Math.max(width, height) * 3 == Math.min(width, height) * 4;
    }
}
