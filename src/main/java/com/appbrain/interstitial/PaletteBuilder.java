/*
 * Builder whose setters each return it for chaining. ColorPalette's constructor copies the four
 * references, so reassigning a field afterwards does not change a palette that was already built.
 */
package com.appbrain.interstitial;

/** Collects the colour schemes of a ColorPalette. */
final class PaletteBuilder {
  ColorScheme background;
  ColorScheme body;
  ColorScheme yesButton;
  ColorScheme laterButton;

  PaletteBuilder background(ColorScheme scheme) {
    background = scheme;
    return this;
  }

  PaletteBuilder body(ColorScheme scheme) {
    body = scheme;
    return this;
  }

  PaletteBuilder yesButton(ColorScheme scheme) {
    yesButton = scheme;
    return this;
  }

  PaletteBuilder laterButton(ColorScheme scheme) {
    laterButton = scheme;
    return this;
  }
}
