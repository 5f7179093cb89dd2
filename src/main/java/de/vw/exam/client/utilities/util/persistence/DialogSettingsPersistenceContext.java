/*
 * Keeps string and int arrays under keys in the IDialogSettings passed at construction. Int arrays
 * are stored as decimal strings and parsed back, so a value written by storeIntArray comes back
 * equal from getIntArray.
 */
package de.vw.exam.client.utilities.util.persistence;

import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * Stores arrays in a dialog's settings, so a dialog can restore its state when opened again.
 */
public class DialogSettingsPersistenceContext {

    private final IDialogSettings settings;

    /**
     * @param settings the dialog's settings
     */
    public DialogSettingsPersistenceContext(final IDialogSettings settings) {
        this.settings = settings;
    }

    /**
     * @param key the key
     * @return the stored array, or null if none is stored
     */
    public String[] getStringArray(final String key) {
        return this.settings.getArray(key);
    }

    /**
     * @param key the key
     * @param v the array
     */
    public void storeStringArray(final String key, final String[] v) {
        this.settings.put(key, v);
    }

    /**
     * @param key the key
     * @return the stored array, or null if none is stored
     */
    public int[] getIntArray(final String key) {
        // Each stored string must be a decimal int. A key written by storeStringArray with other
        // text makes parseInt throw NumberFormatException.
        final String[] values = this.settings.getArray(key);
        if (values == null) {
            return null;
        }
        final int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = Integer.parseInt(values[i]);
        }
        return result;
    }

    /**
     * @param key the key
     * @param v the array
     */
    public void storeIntArray(final String key, final int[] v) {
        // Example: {3, 10} is stored as {"3", "10"}, the same form getStringArray returns for this
        // key.
        final String[] values = new String[v.length];
        for (int i = 0; i < v.length; i++) {
            values[i] = Integer.toString(v[i]);
        }
        this.settings.put(key, values);
    }
}
