package quatevia.lowcost.Util;

import android.content.Context;
import android.util.TypedValue;

public class ScreenUtils {

    /**
     * Converts density-independent pixels to whole screen pixels for the context's display.
     */
    public static int convertDIPToPixels(Context context, int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()));
    }
}
