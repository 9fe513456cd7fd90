package support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Writes key-value pairs into a SharedPreferences file.
 */
public final class SharedStorageWriter {

    /**
     * Stores every entry of values as a string in the file name; other keys in the file are kept.
     */
    public static void saveMap(Context context, String name, Map values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Object entry : values.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            editor.putString(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        editor.apply();
    }
}
