package com.vallazo.pooldreams.rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.vallazo.util.KeyValueStore;

/**
 * Persists PoolDreams player data in record store files (RMS). This class also loads system data
 * (file data).
 * 
 * <p>
 * Subclassing is not recommended.
 */
public final class PrefsStore {
    private static final PrefsStore instance;

    static {
        instance = new PrefsStore();
    }

    private final KeyValueStore userPrefs = new KeyValueStore();
    private final KeyValueStore systemPrefs = new KeyValueStore();
    private boolean loaded = false;

    private PrefsStore() {
    }

    /**
     * Retrieves the <code>PrefsStore</code> singleton.
     * 
     * @return the singleton
     */
    public static final PrefsStore getInstance() {
        return instance;
    }

    /**
     * Retrieves the store of user preferences.
     * 
     * @return the store holding the user preferences
     * @throws IllegalStateException if <code>load()</code> has not been called
     */
    public final synchronized KeyValueStore getUserPrefs() throws IllegalStateException {
        if (!loaded) {
            throw new IllegalStateException();
        }

        return userPrefs;
    }

    /**
     * Retrieves the store of system preferences.
     * 
     * @return the store holding the system preferences
     * @throws IllegalStateException if <code>load()</code> has not been called
     */
    public final synchronized KeyValueStore getSystemPrefs() throws IllegalStateException {
        if (!loaded) {
            throw new IllegalStateException();
        }

        return systemPrefs;
    }

    /**
     * Loads user and system preferences from persistent storage. If user preferences can be read
     * from RMS, they are loaded. Otherwise, default user preferences (from the file
     * "/prefs/user_prefs.txt") are loaded in their place.
     * 
     * @throws IOException if an I/O error occurs
     */
    public final synchronized void load() throws IOException {
        RecordStore config = null;

        InputStream is = null;

        try {
            config = RecordStore.openRecordStore("user", false);

            byte[] data = config.getRecord(1);
            ByteArrayInputStream bis = new ByteArrayInputStream(data);

            is = bis;
        } catch (RecordStoreException e) {
            /*
             * If user preferences cannot be read from RMS, load default user preferences from a file.
             */
            is = getClass().getResourceAsStream("/prefs/user_prefs.txt");
        } finally {
            try {
                if (config != null) {
                    config.closeRecordStore();
                }
            } catch (RecordStoreException e) {
            }
        }

        try {
            userPrefs.load(is);

            /*
             * Safely close the user input stream.
             */
            try {
                is.close();
            } catch (IOException e) {
            }

            /*
             * Read system preferences next.
             */
            is = getClass().getResourceAsStream("/prefs/system_prefs.txt");
            systemPrefs.load(is);
        } finally {
            /*
             * Safely close the current input stream.
             */
            try {
                is.close();
            } catch (IOException e) {
            }
        }

        loaded = true;
    }

    /**
     * Saves the user preferences to persistent storage.
     * 
     * @throws IOException if an I/O error occurs
     * @throws IllegalStateException if <code>load()</code> has not been called
     */
    public final synchronized void save() throws IOException, IllegalStateException {
        if (!loaded) {
            throw new IllegalStateException();
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data;

        try {
            /*
             * Serialize the user preferences.
             */
            userPrefs.save(bos);
            data = bos.toByteArray();
        } finally {
            /*
             * Safely close the user output stream.
             */
            try {
                bos.close();
            } catch (IOException e) {
            }
        }

        /*
         * Write the preferences data to RMS. The preferences are the first record in the store.
         */
        RecordStore config = null;

        try {
            config = RecordStore.openRecordStore("user", true);
            int numRecords = config.getNumRecords();

            if (numRecords == 0) {
                config.addRecord(data, 0, data.length);
            } else {
                config.setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            throw new IOException();
        } finally {
            try {
                if (config != null) {
                    config.closeRecordStore();
                }
            } catch (RecordStoreException e) {
            }
        }
    }
}
