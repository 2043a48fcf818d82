/*
 * Stand-in for the ad SDK's drawable helpers (the SDK can't be had here).
 */
package com.appbrain.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    /** The given background, darkened while the button is pressed. */
    public static Drawable createButtonBackground(Context context, Drawable background) {
        ShapeDrawable shade = new ShapeDrawable(new OvalShape());
        shade.getPaint().setColor(0x60000000);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, new LayerDrawable(new Drawable[] {background, shade}));
        states.addState(new int[0], background);
        return states;
    }
}
