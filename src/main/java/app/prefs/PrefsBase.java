package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access keyed by string resources: an entry's key is the text of the string
 * resource whose id is passed. The ...ByKey entries take the key text itself, for keys built from a
 * resource string with an index or name appended.
 */
public class PrefsBase {

    protected final Context context;
    protected final SharedPreferences prefs;

    public PrefsBase(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public String getKey(int resId) {
        return context.getString(resId);
    }

    public int getInt(int resId, int defValue) {
        return getIntByKey(getKey(resId), defValue);
    }

    public void putInt(int resId, int value) {
        putIntByKey(getKey(resId), value);
    }

    public boolean getBoolean(int resId, boolean defValue) {
        return getBooleanByKey(getKey(resId), defValue);
    }

    public void putBoolean(int resId, boolean value) {
        putBooleanByKey(getKey(resId), value);
    }

    public String getString(int resId, String defValue) {
        return getStringByKey(getKey(resId), defValue);
    }

    public void putString(int resId, String value) {
        putStringByKey(getKey(resId), value);
    }

    public long getLong(int resId, long defValue) {
        return getLongByKey(getKey(resId), defValue);
    }

    public void putLong(int resId, long value) {
        putLongByKey(getKey(resId), value);
    }

    public float getFloat(int resId, float defValue) {
        return prefs.getFloat(getKey(resId), defValue);
    }

    public int getIntByKey(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putIntByKey(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBooleanByKey(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBooleanByKey(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getStringByKey(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putStringByKey(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public long getLongByKey(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLongByKey(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
