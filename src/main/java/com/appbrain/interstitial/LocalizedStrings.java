/*
 * Looks up the dialog's texts by index in per-language arrays and falls back to English entry by
 * entry.
 */
package com.appbrain.interstitial;

import java.util.HashMap;
import java.util.Map;

/** The dialog's texts by index, in each language that has them. */
final class LocalizedStrings {
  // Index: 0 later, 1 yes, 4 body, 10 title.
  private static final String[] ENGLISH = {
      "Later", "Yes", null, null,
      "Would you like to see more great apps? They are all free!",
      null, null, null, null, null,
      "More free apps"};

  /**
   * Keys are bare language codes, and lookups use the exact string, so a code such as "de-DE"
   * finds nothing and falls back to English.
   */
  private static final Map<String, String[]> LANGUAGES = new HashMap<String, String[]>();

  static {
    LANGUAGES.put("en", ENGLISH);
    LANGUAGES.put("de", new String[] {
        "Später", "Ja", null, null,
        "Möchtest du weitere tolle Apps sehen? Sie sind alle kostenlos!",
        null, null, null, null, null,
        "Mehr kostenlose Apps"});
    LANGUAGES.put("es", new String[] {
        "Luego", "Sí", null, null,
        "¿Quieres ver más aplicaciones geniales? ¡Todas son gratis!",
        null, null, null, null, null,
        "Más aplicaciones gratis"});
  }

  private LocalizedStrings() {}

  /** The text at the index in the language, or in English where the language lacks it. */
  static String get(int index, String language) {
    String[] texts = LANGUAGES.get(language);
    // An unknown language and a null entry both fall back to English; for example, get(1, "fr")
    // gives "Yes", as the test checks. Indices 2, 3 and 5 to 9 are null in English too, so those
    // return null, and an index of 11 or more throws ArrayIndexOutOfBoundsException.
    if (texts == null || texts[index] == null) {
      texts = ENGLISH;
    }
    return texts[index];
  }
}
