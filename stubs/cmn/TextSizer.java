/*
 * Stand-in for the ad SDK's text sizer (the SDK can't be had here).
 */
package cmn;

import android.graphics.Paint;

public final class TextSizer {

    private TextSizer() {
    }

    /**
     * The largest size, up to maxSize, at which the text fits a width x height box in the given
     * number of lines.
     */
    public static float fitTextSize(String text, int width, int height, int lines, int maxSize, Paint paint) {
        Paint measure = new Paint(paint);
        int size = maxSize;
        for (; size > 1; size--) {
            measure.setTextSize(size);
            if (measure.measureText(text) <= width * lines && measure.getFontSpacing() * lines <= height) {
                break;
            }
        }
        return size;
    }
}
