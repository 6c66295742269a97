package com.telrario.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharePreferenceUtil {
    public static void writeData(Context context,String imgUrl,String linkUrl){
        SharedPreferences preferences = context.getSharedPreferences("ads_data",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The image URL is the key and the link URL the value, so writing the same image URL again
        // replaces its link.
        editor.putString(imgUrl, linkUrl);
        editor.apply();
        Log.e("AD_DEMO","write"+linkUrl);
    }

    public static String readData(Context context,String imgUrl){
        SharedPreferences prefs = context.getSharedPreferences("ads_data", Context.MODE_PRIVATE);
        Log.e("AD_DEMO","read"+prefs.getString(imgUrl,""));
        // Returns an empty string, never null, when nothing was stored for this image URL.
        return prefs.getString(imgUrl,"");
    }

    public static int getSaveDataCode(Context context){
        SharedPreferences preferences = context.getSharedPreferences("save_data",
                Context.MODE_PRIVATE);
        // Defaults to 0 when no code has ever been saved.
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
