/*
 * Thin wrappers over two private SharedPreferences files: string values under caller-supplied keys
 * go in "ads_data", and a single integer under "save_code" goes in "save_data". Writes use apply,
 * which updates the in-memory values at once and persists them to disk in the background, so a
 * read made right after a write already sees the new value.
 */
package com.telrario.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharePreferenceUtil {
    public static void writeData(Context context,String key,String value){
        SharedPreferences preferences = context.getSharedPreferences("ads_data",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Writing the same key again replaces its value.
        editor.putString(key, value);
        editor.apply();
        Log.e("AD_DEMO","write"+value);
    }

    public static String readData(Context context,String key){
        SharedPreferences prefs = context.getSharedPreferences("ads_data", Context.MODE_PRIVATE);
        Log.e("AD_DEMO","read"+prefs.getString(key,""));
        // Returns an empty string, never null, when nothing was stored under this key.
        return prefs.getString(key,"");
    }

    public static int getSaveDataCode(Context context){
        SharedPreferences preferences = context.getSharedPreferences("save_data",
                Context.MODE_PRIVATE);
        // Returns 0 when no code has ever been saved.
        return preferences.getInt("save_code", 0);
    }

    public static void setSaveDataCode(Context context, int code){
        SharedPreferences preferences = context.getSharedPreferences("save_data",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("save_code", code);
        editor.apply();
    }
}
