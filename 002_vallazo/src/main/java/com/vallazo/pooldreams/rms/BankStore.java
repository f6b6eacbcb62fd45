package com.vallazo.pooldreams.rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Stores the bank balance in the RMS.
 */
public final class BankStore {
    /** the bankstore singleton */
    private final static BankStore instance = new BankStore();

    /** the current balance */
    private int balance;

    /**
     * Singleton that stores the bank information.
     */
    private BankStore() {
        load();
    }

    /**
     * Returns the singleton BankStore instance.
     *
     * @return BankStore singleton
     */
    public final static BankStore getInstance() {
        return instance;
    }

    /**
     * Updates the available balance.
     *
     * @param newBalance the new balance, if newBalance exceeds constraints,
     * a clamped version is adjusted instead
     */
    public final synchronized void setBalance(int newBalance) {
        newBalance = Math.min(Math.max(5, newBalance), 9999999);

        this.balance = newBalance;

        // ensure that we save the successful update immediately
        save();
    }

    /**
     * Returns the available balance.
     *
     * @return int value representing the current balance
     */
    public final synchronized int getBalance() {
        return balance;
    }

    /**
     * Helper method designed to load the balance from RMS and to store it
     * in <tt>balance</tt>.
     */
    private final void load() {
        RecordStore store = null;
        DataInputStream in = null;

        try {
            // open the record store
            store = RecordStore.openRecordStore("bank", false);

            // read the contents of the record.
            byte[] blob = store.getRecord(1);

            in = new DataInputStream(new ByteArrayInputStream(blob));

            // read the balance
            this.balance = in.readInt();
        } catch (RecordStoreException e) {
            // store wasn't found, so assign the starting amount
            balance = 5;
        } catch (IOException e) {
            // error occurred while reading information from store, so
            // assign the starting amount
            balance = 5;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {}

            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException ignored) {}
        }
    }

    /**
     * Helper method designed to save this information to the RMS.
     */
    private final void save() {
        RecordStore store = null;
        DataOutputStream out = null;

        try {
            // serialize the balance
            ByteArrayOutputStream bout = new ByteArrayOutputStream();

            out = new DataOutputStream(bout);

            // write the balance
            out.writeInt(balance);

            byte[] blob = bout.toByteArray();

            // save to the record store
            store = RecordStore.openRecordStore("bank", true);

            if (store.getNumRecords() == 0) {
                store.addRecord(blob, 0, blob.length);
            } else {
                store.setRecord(1, blob, 0, blob.length);
            }
        } catch (IOException e) {
            // writing balance failed, silently ignore this in the interests
            // of robustness
        } catch (RecordStoreException e) {
            // writing the particular record failed, silently ignore this
            // error in the interests of robustness
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {}

            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException ignored) {}
        }
    }
}
