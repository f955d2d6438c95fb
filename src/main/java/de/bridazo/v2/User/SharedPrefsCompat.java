/*
 * Static helpers that read, write and remove string and boolean values in one private
 * SharedPreferences file. Missing keys yield null or false.
 */
package de.bridazo.v2.User;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsCompat {

    public static String getString(Context context, String key){
        SharedPreferences prefs = context.getSharedPreferences(
                "de.bridazo.v2", Context.MODE_PRIVATE);
        // Returns null when the key was never saved or was removed by deleteString.
        return prefs.getString(key,null);
    }

    public static boolean getBoolean(Context context, String key){
        SharedPreferences prefs = context.getSharedPreferences(
                "de.bridazo.v2", Context.MODE_PRIVATE);
        return prefs.getBoolean(key,false);
    }

    public static void setBoolean(Context context, String key, boolean val){
        SharedPreferences prefs = context.getSharedPreferences(
                "de.bridazo.v2", Context.MODE_PRIVATE);
        // apply makes the change visible to later reads at once and writes it to disk in the
        // background.
        prefs.edit().putBoolean(key,val).apply();
    }

    public static void saveString(Context context, String key, String val){
        SharedPreferences prefs = context.getSharedPreferences(
                "de.bridazo.v2", Context.MODE_PRIVATE);
        prefs.edit().putString(key,val).apply();
    }

    public static void deleteString(Context context, String key){
        SharedPreferences prefs = context.getSharedPreferences(
                "de.bridazo.v2", Context.MODE_PRIVATE);
        prefs.edit().remove(key).apply();
    }
}
