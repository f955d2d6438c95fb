/*
 * Tracks login as a boolean flag plus a stored email in shared preferences. getEmail returns an
 * empty string when the flag is false, and null if the flag is set but no email was saved.
 */
package de.bridazo.v2.User;

import android.content.Context;

public class UserCompat {

    public static boolean isUserLoggedIn(Context context){
        return SharedPrefsCompat.getBoolean(context,"USER_EXIST");
    }

    public static void logInUser(Context context, String email){
        SharedPrefsCompat.setBoolean(context,"USER_EXIST", true);
        SharedPrefsCompat.saveString(context,"USER_EMAIL",email);
    }

    public static void logOutUser(Context context){
        SharedPrefsCompat.setBoolean(context,"USER_EXIST",false);
        SharedPrefsCompat.deleteString(context,"USER_EMAIL");
    }

    public static String getEmail(Context context){
        return isUserLoggedIn(context) ? SharedPrefsCompat.getString(context,"USER_EMAIL") : "";
    }
}
