/*
 * Callback that receives the key, the old string and the new string when a Preferences value
 * changes; the old string is null for a new key.
 */
package com.vallazo.util;

public interface PreferenceListener {
  
  void onPreferenceChanged(Preferences owner, String key, String from, String to);
}
