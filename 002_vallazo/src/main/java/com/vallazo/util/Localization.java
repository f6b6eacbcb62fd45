/*
 * Process-wide holder of UI strings, read once from a locale resource into a Preferences table.
 * loadLocale must succeed before getStrings is called. Any later loadLocale call is ignored, even
 * one for a different locale.
 */
package com.vallazo.util;

import java.io.IOException;
import java.io.InputStream;

public final class Localization {

  private static final Localization INSTANCE = new Localization();

  private final Preferences strings;

  private boolean loaded;

  private Localization() {
    this.strings = new Preferences();
    loaded = false;
  }

  public static final Localization getInstance() {
    return INSTANCE;
  }

  public final synchronized Preferences getStrings()
          throws IllegalStateException {
    if (!loaded)
      throw new IllegalStateException();
    return strings;
  }

  public final synchronized void loadLocale(String locale) throws IOException {
    
    // Strings are loaded only once
    if (loaded)
      return;
    
    // Open the locale's file, falling back to English
    InputStream is = getClass().getResourceAsStream(
            "/prefs/localization_" + locale + ".txt");
    // A missing locale resource falls back to the English one. If that is also missing, load
    // throws NullPointerException and loaded stays false.
    if (is == null)
      is = getClass().getResourceAsStream("/prefs/localization_en.txt");
    
    // Load the values
    try {
      strings.load(is);
    }
    finally {
      try {
        if (is != null)
          is.close();
      }
      catch (IOException ioe) {
      }
    }
    
    loaded = true;
  }
}
