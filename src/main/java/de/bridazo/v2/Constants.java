/*
 * Holds the string keys for intent extras and preferences, the request codes for permissions and
 * activity results, and the numeric status codes used across the app.
 */
package de.bridazo.v2;

public class Constants {

    public static final String COMES_FROM_MAIN_ACTIVITY_KEY = "Comes_from_main_activity";
    /**
     * BackgroundActivity reads the image index under this key and treats a missing value as 0.
     */
    public static final String BACKGROUDN_IMAGE_KEY = "Background_image";
    public static final String RUN_ACTIVITY_KEY = "Run_Activity";
    /**
     * MyLocation passes this code each time it asks for location permission.
     */
    public static final int FINE_LOCATION_REQUEST = 31;
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST = 32;
    /**
     * These activity request codes share the values 3 and 2 with REQUEST_UPLOAD_AUFTRAG and
     * REQUEST_REGISTER_USER below, so the numbers alone do not show which group a code belongs to.
     */
    public static final int OBERFLAECHE_REQUEST = 3;
    public static final int UNTERGRUND_REQUEST = 2;
    public static final int ART_REQUEST = 4;
    public static final int UEBERSICHT_FOTO_REQUEST = 5;
    public static final String UNTERGRUND_KEY = "Untergrund";
    public static final String OBJECT_ART_DECODE = "Object_art_decode";
    public static final String OBERFLAECHE_DECODE = "Oberflaeche_decode";
    public static final String UNTERGRUND_DECODE = "Untergrund_decode";
    public static final String OBERFLAECHE_KEY = "Oberflaeche";
    /**
     * GebaeudeartActivity returns the chosen tile number under this key.
     */
    public static final String RESULT_KEY = "result";
    public static final String BREITE_KEY = "Breite";
    public static final String HOEHE_KEY = "Hoehe";
    public static final String SCHARED_PREFS_KEY = "de.bridazo.v2";
    public static final String USER_EMAIL_KEY = "USER_EMAIL";
    public static final String USER_EXIST_KEY = "USER_EXIST";
    public static final String IMAGE_KEY = "Image";

    /**
     * The status codes run from 993 to 1000 with no repeats, so each value names exactly one
     * outcome.
     */
    public static final int REGISTRATION_SUCCEEDED = 996;
    public static final int LOGIN_SUCCEEDED = 998;
    public static final int EMAIL_EXIST = 997;
    public static final int INCORECT_LOGIN = 999;
    public static final int INVALID_EMAIL = 1000;

    public static final int UPLOAD_ERROR = 993;
    public static final int UNKNOWN_ERROR = 995;
    public static final int UPLOAD_SUCCEEDED = 994;

    public static final int REQUEST_UPLOAD_AUFTRAG = 3;
    public static final int REQUEST_REGISTER_USER = 2;
    public static final int REQUEST_USER_LOGIN = 1;
}
