/*
 * Keeps a fixed gradient, text colour and fill colour made through Builder. Colours never set stay
 * 0, and an unset gradient stays null, so a scheme used by a gradient shader must have its
 * gradient set.
 */
package com.appbrain.interstitial;

/** The colours of one part of the dialog. */
final class ColorScheme {
  /** Top and bottom colour. */
  final int[] gradient;
  final int textColor;
  final int fillColor;

  private ColorScheme(Builder builder) {
    gradient = builder.gradient;
    textColor = builder.textColor;
    fillColor = builder.fillColor;
  }

  static final class Builder {
    private int[] gradient;
    private int textColor;
    private int fillColor;

    Builder gradient(int top, int bottom) {
      // Each call creates a new array, so schemes built from separate calls never share their
      // gradient.
      gradient = new int[] {top, bottom};
      return this;
    }

    Builder textColor(int color) {
      textColor = color;
      return this;
    }

    Builder fillColor(int color) {
      fillColor = color;
      return this;
    }

    ColorScheme build() {
      return new ColorScheme(this);
    }
  }
}
