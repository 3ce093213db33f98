/*
 * Wraps one private SharedPreferences file and picks the typed getter or setter from the runtime
 * type of the value or default. Any other type is written and read as a string.
 */
package net.renlerix.ddb.steps.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 计步数据存储：按默认值/参数的类型选择读写方法
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_date";
    private final SharedPreferences sp;

    public SharedPreferencesUtils(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void setParam(String key, Object object) {
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Other types are saved through toString, so a Double 1.5 is stored as "1.5" and read
            // back as a String. A null value stores a null string, which SharedPreferences treats
            // as removing the key.
            editor.putString(key, object == null ? null : object.toString());
        }
        // apply writes to disk in the background, but later reads through sp see the new value
        // immediately.
        editor.apply();
    }

    public Object getParam(String key, Object defaultObject) {
        // The default's type must match the stored type: reading an Integer key with a Long
        // default makes SharedPreferences throw ClassCastException.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}
