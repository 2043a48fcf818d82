/*
 * Builds a vertical two-colour gradient for a round button: colors[0] at the top and colors[1] at
 * the bottom. ShapeDrawable calls resize whenever the bounds change, so the gradient spans the
 * current height.
 */
package com.appbrain.interstitial;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

/** Shades a round button from its top colour to its bottom colour. */
final class CircleShaderFactory extends ShapeDrawable.ShaderFactory {
  private final int[] colors;

  CircleShaderFactory(int[] colors) {
    this.colors = colors;
  }

  @Override
  public Shader resize(int width, int height) {
    return new LinearGradient(0, 0, 0, height, colors[0], colors[1], Shader.TileMode.CLAMP);
  }
}
