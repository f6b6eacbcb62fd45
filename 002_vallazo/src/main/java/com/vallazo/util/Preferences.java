/*
 * String key-value table that can be read from and written to a simple key=value text stream, with
 * typed access for ints and booleans. Every value is stored as a string. putInt and putBoolean
 * notify the registered listeners only when the stored text changes. load replaces the whole table
 * and sends no notifications.
 */
package com.vallazo.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Preferences {

  private final Hashtable values;

  private final Vector listeners;

  public Preferences() {
    values = new Hashtable();
    listeners = new Vector();
  }

  public final void addListener(PreferenceListener listener) {
    listeners.addElement(listener);
  }

  protected final void notifyListeners(String key, String from, String to) {

    Enumeration e = listeners.elements();
    PreferenceListener current;

    while (e.hasMoreElements()) {
      current = (PreferenceListener) e.nextElement();
      // Listeners are called synchronously, on the caller's thread, in the order they were added.
      current.onPreferenceChanged(this, key, from, to);
    }
  }

  public final String get(String key) {
    if (key == null)
      throw new NullPointerException();
    return (String) values.get(key);
  }

  public final int getInt(String key) {
    if (key == null)
      throw new NullPointerException();
    String value = (String) values.get(key);
    if (value != null)
      return Integer.parseInt(value);
    // A missing key raises IllegalArgumentException; a non-numeric value raises
    // NumberFormatException from parseInt.
    throw new IllegalArgumentException();
  }

  public final boolean getBoolean(String key) {
    if (key == null)
      throw new NullPointerException();
    String value = (String) values.get(key);
    if (value != null) {
      // Only the exact texts "true" and "false" are accepted; any other value, or a missing key,
      // raises IllegalArgumentException.
      if (value.equals(new Boolean(true).toString())) {
        return true;
      }
      else if (value.equals(new Boolean(false).toString())) {
        return false;
      }
      else {
        throw new IllegalArgumentException();
      }
    }
    throw new IllegalArgumentException();
  }

  public final boolean putInt(String key, int value) {
    if (key == null)
      throw new NullPointerException();
    String stringVal = String.valueOf(value);
    String previous = (String) values.put(key, stringVal);
    // previous is null for a new key, so the first store notifies with from set to null. Calling
    // putInt("x", 5) twice notifies once and returns true, then false.
    if (previous == null || !previous.equals(stringVal)) {
        notifyListeners(key, previous, stringVal);
        return true;
    }
    return false;
  }

  public final boolean putBoolean(String key, boolean value) {
    if (key == null)
      throw new NullPointerException();
    String stringVal = String.valueOf(value);
    String previous = (String) values.put(key, String.valueOf(value));
    if (previous == null || !previous.equals(stringVal)) {
        notifyListeners(key, previous, stringVal);
        return true;
    }
    return false;
  }

  public final void load(InputStream is) throws IOException {

    if (is == null)
      throw new NullPointerException();

    // Normally the hashtable will be new, but not necessarily
    values.clear();

    // The reader decodes with the platform default encoding.
    InputStreamReader isr = new InputStreamReader(is);

    String line = readLine(isr);
    int index;
    String key;
    String value;

    while (line != null) {

      if (!line.startsWith("#")) {
        // Skip lines without a key or a value around the '='
        index = line.indexOf('=');
        // Index 0 means there is no key, and the last index means there is no value. "=b" and "a="
        // are skipped, while "a = b" gives key "a" and value "b".
        if (index != -1 && index != 0 && index != line.length() - 1) {

          key = (line.substring(0, index)).trim();
          value = (line.substring(index + 1, line.length())).trim();
          values.put(key, value);
        }
      }
      
      line = readLine(isr);
    }
  }

  private final String readLine(InputStreamReader isr) throws IOException {
    StringBuffer sb = new StringBuffer();
    char next;
    boolean characters = false;
    // Leading line breaks are skipped, so blank lines never yield a line. Reading stops at the
    // first break after some text, which consumes that break; a CRLF's \n is skipped on the next
    // call. null is returned only at end of stream with no text.
    int scratch = isr.read();
    while (scratch != -1) {

      next = (char) scratch;
      if (next != '\n' && next != '\r') {
        characters = true;
        sb.append(next);
      }
      else if (characters)
        break;
        
      scratch = isr.read();
    }

    if (characters)
      return sb.toString().trim();

    return null;
  }

  public final void store(OutputStream os) throws IOException {
    if (os == null)
      throw new NullPointerException();
      
    OutputStreamWriter osw = new OutputStreamWriter(os);
    
    String key;
    String value;

    // Entries are written in the Hashtable's unspecified order, one key=value per line ending in
    // \n. The writer is flushed but not closed, so the caller still owns os.
    Enumeration keys = values.keys();
    while (keys.hasMoreElements()) {
      
      key = (String) keys.nextElement();
      value = (String) values.get(key);
      osw.write(key + "=" + value + "\n");
    }
    
    osw.flush();
  }
}
