/*
 * Gives the body box's border a vertical gradient. The shader is rebuilt on each resize because
 * only the height decides where the gradient ends.
 */
package com.appbrain.interstitial;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

/** Shades the body box's border, light at the top and dark at the bottom. */
final class BorderShaderFactory extends ShapeDrawable.ShaderFactory {
  @Override
  public Shader resize(int width, int height) {
    return new LinearGradient(0, 0, 0, height, 0xffe0e0e0, 0xff707070, Shader.TileMode.CLAMP);
  }
}
