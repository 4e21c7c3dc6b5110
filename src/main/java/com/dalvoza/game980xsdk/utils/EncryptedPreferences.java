/*
 * Implements SharedPreferences by passing every key and value through CryptoHelper before they
 * reach a backing preferences file, so the file holds only ciphertext strings. Reads encrypt the
 * caller's key to find the stored entry and then decrypt its value. Writes go through the inner
 * EncryptedEditor, which stores everything, booleans and numbers included, as encrypted strings.
 * Lookups only work if CryptoHelper.encrypt gives the same output for the same input every time.
 * Change listeners are registered directly on the backing store, so they receive encrypted keys.
 */
package com.dalvoza.game980xsdk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// SharedPreferences wrapper that stores keys and values encrypted.
public class EncryptedPreferences implements SharedPreferences {
    private static final String TAG = "com.dalvoza.game980xsdk.utils.EncryptedPreferences";
    private Context context;
    private SharedPreferences prefs;

    /**
     * A null or empty prefName selects the context's default preferences, and mode is then not
     * used.
     */
    public EncryptedPreferences(Context prefContext, String prefName, int mode) {
        context = prefContext;
        if (TextUtils.isEmpty(prefName)) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            prefs = context.getSharedPreferences(prefName, mode);
        }

    }

    private String encrypt(String clearValue) {
        return CryptoHelper.getInstance(context).encrypt(clearValue);
    }

    private String decrypt(String encValue) {
        return CryptoHelper.getInstance(context).decrypt(encValue);
    }

    public EncryptedEditor createEditor() {
        return new EncryptedEditor();
    }

    /**
     * Rewrites the file in encrypted form: every existing key and value is encrypted and stored as
     * a string, with values taken from toString, so original types are lost. Running it on data
     * that is already encrypted encrypts it a second time.
     */
    public void reencryptAll() {

        Map<String, ?> clearEntries = prefs.getAll();
        Map<String, String> encryptedEntries = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : clearEntries.entrySet()) {
            Log.i(TAG, "key:" + entry.getKey());
            encryptedEntries.put(encrypt(entry.getKey()), encrypt(entry.getValue().toString()));
        }

        Editor edit = prefs.edit();
        // The clear is committed before the new entries are written, so in between,
        // encryptedEntries is the only copy of the data.
        edit.clear().commit();

        for (Map.Entry<String, String> entry : encryptedEntries.entrySet()) {
            edit.putString(entry.getKey(), entry.getValue());
        }
        edit.commit();
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(encrypt(key));
    }

    @Override
    public Editor edit() {
        return createEditor();
    }

    @Override
    public Map<String, String> getAll() {
        // Entries with null values are skipped, and every value comes back as a decrypted string,
        // whatever type was originally put.
        Map<String, String> all = new HashMap<String, String>();
        final Map<String, ?> encryptedPrefs = prefs.getAll();

        for (Map.Entry<String, ?> encryptedEntry : encryptedPrefs.entrySet()) {
            if (encryptedEntry.getValue() != null) {
                all.put(decrypt(encryptedEntry.getKey()), decrypt(encryptedEntry.getValue().toString()));
            }
        }

        return all;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        // Every typed getter reads the encrypted string and parses the decrypted text. Text that
        // does not parse throws NumberFormatException, except in Boolean.parseBoolean, which
        // returns false instead.
        String v = prefs.getString(encrypt(key), null);
        return v == null ? defValue : Boolean.parseBoolean(decrypt(v));
    }

    @Override
    public float getFloat(String key, float defValue) {
        String v = prefs.getString(encrypt(key), null);
        // For example, putFloat(k, 1.5f) stores encrypt("1.5"); here decrypt gives "1.5" and
        // parseFloat returns 1.5.
        return v == null ? defValue : Float.parseFloat(decrypt(v));
    }

    @Override
    public int getInt(String key, int defValue) {
        String v = prefs.getString(encrypt(key), null);
        // A value stored with putLong, such as 3000000000, reads back here as "3000000000", which
        // Integer.parseInt rejects with NumberFormatException.
        return v == null ? defValue : Integer.parseInt(decrypt(v));
    }

    @Override
    public long getLong(String key, long defValue) {
        String v = prefs.getString(encrypt(key), null);
        return v == null ? defValue : Long.parseLong(decrypt(v));
    }

    @Nullable
    @Override
    public String getString(String key, String defaultValue) {
        String v = prefs.getString(encrypt(key), null);
        return v != null ? decrypt(v) : defaultValue;
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, Set<String> defValuesCleartext) {
        Set<String> encValues = prefs.getStringSet(encrypt(key), null);
        if (encValues == null) {
            return defValuesCleartext;
        } else {
            // Builds a new HashSet of decrypted members, so the caller can change it without
            // touching the stored set.
            Set<String> decValues = new HashSet<String>();
            for (String encValue : encValues) {
                decValues.add(decrypt(encValue));
            }
            return decValues;
        }
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Encrypts key and value and forwards them to a single delegate editor of the backing store;
     * nothing is written until commit or apply.
     */
    final class EncryptedEditor implements Editor {
        private Editor delegate;

        private EncryptedEditor() {
            this.delegate = prefs.edit();
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        @Override
        public void apply() {
            // Below GINGERBREAD, Editor has no apply, so this falls back to a synchronous commit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                delegate.apply();
            } else {
                commit();
            }
        }

        @Override
        public Editor clear() {
            // Following SharedPreferences editor rules, a clear is applied before the puts made in
            // the same commit, whatever order they were called in.
            delegate.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return delegate.commit();
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            String ekey = encrypt(key);
            String evalue = encrypt(Boolean.toString(value));
            delegate.putString(ekey, evalue);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            String ekey = encrypt(key);
            String evalue = encrypt(Float.toString(value));
            delegate.putString(ekey, evalue);
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            String ekey = encrypt(key);
            String evalue = encrypt(Integer.toString(value));
            delegate.putString(ekey, evalue);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            String ekey = encrypt(key);
            String evalue = encrypt(Long.toString(value));
            delegate.putString(ekey, evalue);
            return this;
        }

        @Override
        public Editor putString(String key, String value) {
            String ekey = encrypt(key);
            String evalue = encrypt(value);
            delegate.putString(ekey, evalue);
            return this;
        }

        @Override
        public Editor putStringSet(String key, Set<String> values) {
            String ekey = encrypt(key);
            // Each member is encrypted on its own, so getStringSet can decrypt them one by one.
            Set<String> encryptedValues = new HashSet<String>();
            for (String value : values) {
                String encValue = encrypt(value);
                encryptedValues.add(encValue);
            }
            delegate.putStringSet(ekey, encryptedValues);
            return this;
        }

        @Override
        public Editor remove(String key) {
            // The key must be encrypted exactly as the puts do, or remove would target an entry
            // that does not exist.
            String ekey = encrypt(key);
            delegate.remove(ekey);
            return this;
        }
    }
}
