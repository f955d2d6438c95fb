/*
 * Stand-in for the Crashlytics crash reporting SDK, which no package registry here serves.
 * It only keeps the user's email that crash reports would carry; nothing is sent anywhere.
 */
package com.crashlytics.android;

public class Crashlytics {

    private static String userEmail;

    public static void setUserEmail(String email) {
        userEmail = email;
    }
}
