/*
 * Stores the app's user profile, current audio item details, a favorites list and login flags in
 * one private SharedPreferences file. Each getInstance call builds a new wrapper over that same
 * named file, so separate instances see the same values. String getters return null when a key was
 * never set, except favorites, which returns an empty string. Most setters write with apply, but
 * the two favorites setters use commit, which writes synchronously. Login state depends only on
 * whether the secret-key entry exists, and clear removes every entry at once.
 */
package com.alrorel.englishdeep.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreference {

    /**
     * File name on disk; changing it leaves previously stored values behind under the old name.
     */
    private static final String PREFERENCE_NAME = "EnglishMitrAppPreference";


    /**
     * Key names inside the file; renaming one makes its stored value unreachable.
     */
    private static final String SECRET_KEY = "SECRET_KEY";
    private static final String USER_ID = "USER_ID";
    private static final String NAME = "NAME";
    private static final String MOBILE = "MOBILE";
    private static final String OTP_SCREEN = "OTP_SCREEN";
    private static final String PROFESSION = "PROFESSION";
    private static final String EMAIL = "EMAIL";
    private static final String AUDIO_TITLE = "AUDIO_TITLE";
    private static final String AUDIO_URL = "AUDIO_URL";
    private static final String AUDIO_PDF = "AUDIO_PDF";
    private static final String AUDIOID_PK = "AUDIOID_PK";
    private static final String EDUCATION = "EDUCATION";

    private static final String IS_FIRST_LOGIN = "IS_FIRST_LOGIN";

    private static final String FAVORITE = "FAVORITE";

    private SharedPreferences sharedPreferences;
    private Context context;


    /**
     * Private, so getInstance is the only way to obtain a wrapper.
     */
    private AppPreference(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new object on every call rather than a cached one; state lives in the preferences
     * file, not the wrapper.
     */
    public static AppPreference getInstance(Context context) {
        return new AppPreference(context);
    }

    /**
     * Favorites are one comma-joined string, e.g. "3,7"; an unset value reads as "".
     */
    public String getFavorite() {
        return sharedPreferences.getString(FAVORITE,"");
    }

    public void setFavorite(String favorite) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Appends with a comma when something non-blank is stored: "3" plus "7" gives "3,7", while
        // a blank or whitespace-only value is replaced by "7". Nothing checks for duplicates, so
        // adding "7" again gives "3,7,7".
        editor.putString(FAVORITE, getFavorite() != null && getFavorite().trim().length() > 0 ? (getFavorite() + "," + favorite) : favorite);
        editor.commit();
    }

    /**
     * Overwrites the whole list instead of appending, e.g. to reset it or restore a saved string.
     */
    public void setInitFavorite(String favorite) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(FAVORITE,favorite);
        editor.commit();
    }

    public boolean getIsFirstLogin() {
        // Reads true until setIsFirstLogin(false) is stored, and again after clear.
        return sharedPreferences.getBoolean(IS_FIRST_LOGIN,true);
    }

    public void setIsFirstLogin(boolean isFirstLogin) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_FIRST_LOGIN,isFirstLogin);
        editor.apply();
    }

    public String getEducation() {
        return sharedPreferences.getString(EDUCATION, null);
    }

    public void setEducation(String name) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(EDUCATION, name);
        editor.apply();
    }

    public String getAudioidPk() {
        return sharedPreferences.getString(AUDIOID_PK, null);
    }

    public void setAudioidPk(String name) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AUDIOID_PK, name);
        editor.apply();
    }

    public String getAudioPdf() {
        return sharedPreferences.getString(AUDIO_PDF, null);
    }

    public void setAudioPdf(String name) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AUDIO_PDF, name);
        editor.apply();
    }

    public String getAudioUrl() {
        return sharedPreferences.getString(AUDIO_URL, null);
    }

    public void setAudioUrl(String name) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AUDIO_URL, name);
        editor.apply();
    }

    public String getAudioTitle() {
        return sharedPreferences.getString(AUDIO_TITLE, null);
    }

    public void setAudioTitle(String name) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(AUDIO_TITLE, name);
        editor.apply();
    }

    public String getEmail() {
        return sharedPreferences.getString(EMAIL, null);
    }

    public void setEmail(String name) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(EMAIL, name);
        editor.apply();
    }

    public String getProfession() {
        return sharedPreferences.getString(PROFESSION, null);
    }

    public void setProfession(String name) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PROFESSION, name);
        editor.apply();
    }

    public Boolean getOtpScreen() {
        // Reads false until set.
        return sharedPreferences.getBoolean(OTP_SCREEN, false);
    }

    /**
     * The Boolean is unboxed for putBoolean, so the argument must be non-null.
     */
    public void setOtpScreen(Boolean name) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(OTP_SCREEN, name);
        editor.apply();
    }

    public String getName() {
        return sharedPreferences.getString(NAME, null);
    }

    public void setName(String name) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NAME, name);
        editor.apply();
    }

    public String getMobile() {
        return sharedPreferences.getString(MOBILE, null);
    }

    public void setMobile(String name) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(MOBILE, name);
        editor.apply();
    }

    public String getSecretKey() {
        return sharedPreferences.getString(SECRET_KEY, null);
    }

    public void setSecretKey(String name) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SECRET_KEY, name);
        editor.apply();
    }

    public String getUserId() {
        // Returned as text; callers needing the number must parse it.
        return sharedPreferences.getString(USER_ID, null);
    }

    public void setUserId(int userId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as a decimal string, e.g. 42 becomes "42".
        editor.putString(USER_ID, "" + userId);
        editor.apply();
    }

    public void clear() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes every key, favorites and the first-login flag included, so afterwards isLoggedIn
        // is false and getIsFirstLogin is true.
        editor.clear();
        editor.apply();
    }

    public boolean isLoggedIn() {
        // Tests presence only, whatever the value; passing null to setSecretKey removes the key,
        // because putString with null acts as a remove.
        return sharedPreferences.contains(SECRET_KEY);
    }

}
