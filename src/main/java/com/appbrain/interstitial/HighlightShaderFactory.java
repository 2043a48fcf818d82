/*
 * Glow centred in the bounds, with a radius of half the width. Math.max keeps the radius positive
 * when the width is 0, because RadialGradient rejects a radius of zero or less.
 */
package com.appbrain.interstitial;

import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

/** A soft white glow that fades out towards its edge. */
final class HighlightShaderFactory extends ShapeDrawable.ShaderFactory {
  @Override
  public Shader resize(int width, int height) {
    return new RadialGradient(width / 2f, height / 2f, Math.max(width, 1) / 2f, 0x70ffffff, 0x00ffffff,
        Shader.TileMode.CLAMP);
  }
}
