package com.vallazo.pooldreams.rms;

import com.vallazo.util.Preferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Singleton responsible for maintaining state regarding user, system preference
 * properties for the game. The singleton maintains two separate preferences.
 * <code>userPrefs</code> is writable to the record store while
 * <code>systemPrefs</code> is an unmodifiable collection of preferences that
 * take effect at a system or application level.
 */
public final class PrefsStore {
    /** the prefsstore singleton */
    private static final PrefsStore instance = new PrefsStore();

    /** the user preferences */
    private final Preferences userPrefs;

    /** the system preferences */
    private final Preferences systemPrefs;

    /** mutable variable indicating that this has loaded something */
    private boolean loaded = false;

    private PrefsStore() {
        // initiate the preferences class
        userPrefs = new Preferences();
        systemPrefs = new Preferences();
    }

    /**
     * Returns the singleton PrefsStore instance. Note that this
     * instance may not be loaded with preference values. It is the
     * responsibility of the caller to invoke the <code>load</code>
     * method.
     *
     * @return PrefsStore singleton
     */
    public final static PrefsStore getInstance() {
        return instance;
    }

    /**
     * Returns the preferences object that represents user-configurable
     * preferences.
     *
     * @return the user-configurable preferences
     */
    public final synchronized Preferences getUserPrefs()
        throws IllegalStateException {
        // see if this prefs store has been loaded yet
        if (!loaded) {
            throw new IllegalStateException();
        }

        return userPrefs;
    }

    /**
     * Returns the preferences object that represents non user-configurable
     * preferences. Note that it is important that the result of this method
     * is NOT changed since those changes take effect across the entire
     * application for the entire duration of the application's lifecycle.
     *
     * @return the non user-configurable preferences
     */
    public final synchronized Preferences getSystemPrefs()
        throws IllegalStateException {
        // see if this prefs store has been loaded yet
        if (!loaded) {
            throw new IllegalStateException();
        }

        return systemPrefs;
    }

    /**
     * Loads the preferences. If the user set of preferences is
     * stored in the record store, it is loaded from there. Its location
     * is assumed to be "/prefs/system_prefs.txt" for the system set preferences
     * and "/prefs/user_prefs.txt" for the user set preferences. If the
     * "user" record store cannot be found, however, then the defaults
     * will be loaded from "/prefs/user_prefs.txt".
     *
     * @throws IOException error occurred while reading the preferences from
     * the record store
     */
    public final synchronized void load()
        throws IOException {
        // see if we should try to load the prefs from the record store
        RecordStore store = null;
        InputStream in = null;

        try {
            // load the user prefs from the record store
            store = RecordStore.openRecordStore("user", false);
            byte[] blob = store.getRecord(1);

            in = new ByteArrayInputStream(blob);
        } catch (RecordStoreException e) {
            // the user prefs could not be read from the record store, so
            // proceed using the default prefs from resource
            in = this.getClass().getResourceAsStream("/prefs/user_prefs.txt");
        } finally {
            try {
                if (store != null) {
                    // ensure that the store is closed
                    store.closeRecordStore();
                }
            } catch (RecordStoreException ignored) {}
        }

        try {
            // load the user preferences
            userPrefs.load(in);

            try {
                in.close();
            } catch (IOException ignored) {}

            in = this.getClass().getResourceAsStream("/prefs/system_prefs.txt");

            // load the system preferences from the preferences file
            systemPrefs.load(in);
        } finally {
            // close the input stream when we're done
            try {
                in.close();
            } catch (IOException ignored) {}
        }

        loaded = true;
    }

    /**
     * Saves the user configurable preferences to the RMS.
     *
     * @throws IllegalStateException if the prefsstore has not yet
     * been loaded
     * @throws IOException if the preferences could not be written to the
     * record store
     */
    public final synchronized void save()
        throws IOException, IllegalStateException {

        if (!loaded) {
            throw new IllegalStateException();
        }

        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        try {
            // store the user preferences to the byte stream
            userPrefs.store(bout);

            byte[] blob = bout.toByteArray();

            RecordStore store = null;

            try {
                // get a reference to the prefs store
                store = RecordStore.openRecordStore("user", true);

                if (store.getNumRecords() == 0) {
                    // add the structure as an entry to the record store.
                    // we maintain only one entry in the record store.
                    store.addRecord(blob, 0, blob.length);
                } else {
                    // overwrite the contents
                    store.setRecord(1, blob, 0, blob.length);
                }
            } catch (RecordStoreException e) {
                // indicate that we were unable to save the preferences
                throw new IOException();
            } finally {
                try {
                    if (store != null) {
                        // ensure that the store is closed
                        store.closeRecordStore();
                    }
                } catch (RecordStoreException ignored) {}
            }
        } finally {
            try {
                bout.close();
            } catch (IOException ignored) {}
        }
    }
}
