/*
 * Builds the round shadow under a button, fading over a fixed pixel width that is taken from the
 * activity once, at construction.
 */
package com.appbrain.interstitial;

import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

/** The shadow under a round button, fading out over its outer 5dp. */
final class ShadowShaderFactory extends ShapeDrawable.ShaderFactory {
  private final float blur;

  ShadowShaderFactory(InterstitialActivity activity) {
    blur = activity.dpToPx(5);
  }

  @Override
  public Shader resize(int width, int height) {
    float radius = Math.max(width, 1) / 2f;
    // Stays solid out to 1 - blur/radius and then fades to transparent at the edge. For example, a
    // blur of 10 px and a width of 40 give a radius of 20, so the fade starts at 0.5. Math.max
    // clamps the stop to 0 when the button is narrower than twice the blur.
    return new RadialGradient(width / 2f, height / 2f, radius,
        new int[] {0x80000000, 0x80000000, 0}, new float[] {0, Math.max(0, 1 - blur / radius), 1},
        Shader.TileMode.CLAMP);
  }
}
