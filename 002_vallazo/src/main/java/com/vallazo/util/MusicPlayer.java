/*
 * Single shared player that plays one audio resource at a time through the MIDP media API. It
 * turns itself off when the watched sound preference changes to anything but "true". play reuses
 * the current Player when the same resource is requested. For a different resource, play closes
 * the current Player before creating a new one. setSoundPrefKey chooses the key that
 * onPreferenceChanged reacts to; changes reach this instance once it is passed to
 * Preferences.addListener.
 */
package com.vallazo.util;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer implements PreferenceListener {

  private static final MusicPlayer INSTANCE = new MusicPlayer();

  private volatile boolean enabled;

  private String currentResource;

  private Player player;

  private String soundPrefKey;

  private MusicPlayer() {
  }

  public static final MusicPlayer getInstance() {
    return INSTANCE;
  }

  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public final void setSoundPrefKey(String soundPrefKey) {
    this.soundPrefKey = soundPrefKey;
  }

  public final synchronized void play(String resource, String type) {

    if (!enabled)
      return;

    // Replay if already existing
    if (player != null) {
      try {

        // The player is stopped first, so a different resource never plays over the old one.
        if (player.getState() == Player.STARTED)
          player.stop();

        if (resource.equals(currentResource)) {
          player.start();
          return;
        }
        else {
          player.close();
          player = null;
        }
      }
      catch (MediaException me) {
        // After a media error the old player is discarded, and a new one is created below.
        player.close();
        player = null;
      }
    }

    // Load new resource
    InputStream is = null;

    try {
      is = getClass().getResourceAsStream(resource);
      player = Manager.createPlayer(is, type);
      player.start();
      // currentResource changes only after start succeeds; a failed load leaves player null, so
      // the next call builds a fresh player.
      currentResource = resource;
    }
    catch (IOException ioe) {
      if (player != null) {
        player.close();
        player = null;
      }
    }
    catch (MediaException me) {
      if (player != null) {
        player.close();
        player = null;
      }
    }
    finally {
      if (is != null) {
        try {
          is.close();
        }
        catch (IOException ioe) {
        }
      }
    }
  }

  public final synchronized void onPreferenceChanged(Preferences owner,
          String key, String from, String to) {
    if (key.equals(soundPrefKey)) {
      // Any value other than the exact text "true" disables playback and closes the current
      // player.
      if (to.equals(new Boolean(true).toString())) {
        enabled = true;
      }
      else {
        enabled = false;
        if (player != null) {
          try {
            if (player.getState() != Player.CLOSED)
              player.stop();
          }
          catch (MediaException me) {
          }
          finally {
            player.close();
            player = null;
          }
        }
      }
    }
  }
}
