/*
 * Holds one ColorScheme for each dialog part, copied from a PaletteBuilder. newScheme starts the
 * builder for each scheme, and any part never set stays null.
 */
package com.appbrain.interstitial;

/** The colour schemes of the dialog's parts. */
final class ColorPalette {
  final ColorScheme background;
  final ColorScheme body;
  final ColorScheme yesButton;
  final ColorScheme laterButton;

  ColorPalette(PaletteBuilder builder) {
    background = builder.background;
    body = builder.body;
    yesButton = builder.yesButton;
    laterButton = builder.laterButton;
  }

  static ColorScheme.Builder newScheme() {
    return new ColorScheme.Builder();
  }
}
