/*
 * Turns a ColorScheme's gradient into a vertical shader that spans the body box's height. The
 * scheme's gradient must be set, or resize fails on the null array.
 */
package com.appbrain.interstitial;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

/** Shades the body box from its scheme's top colour to its bottom colour. */
final class CommentShaderFactory extends ShapeDrawable.ShaderFactory {
  private final ColorScheme scheme;

  CommentShaderFactory(ColorScheme scheme) {
    this.scheme = scheme;
  }

  @Override
  public Shader resize(int width, int height) {
    return new LinearGradient(0, 0, 0, height, scheme.gradient[0], scheme.gradient[1],
        Shader.TileMode.CLAMP);
  }
}
