/*
 * Wraps one SharedPreferences file behind static typed getters and savers, plus a login flag and a
 * card id. Constructing an instance opens the file and stores the preferences and editor in static
 * fields. Every static call therefore depends on some instance having been created first. Each
 * save commits at once.
 */
package com.cynovia.ukraine.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cynovia.ukraine.ShellActivity;

public class UserPreferences {

    public static final String CARD_ID_USER = "card_id_user";
    public static final String USER_BONUS = "user_bonus";
    public static final String COUNT_POINTS = "count_points";
    public static final String CALCULATION_PRICE = "calculation_price";
    public static final String IS_BACKET = "is_backet";
    public static final String SELECTED_ORDER = "selected_order";
    public static final String SELECTED_TRANSACTION = "selected_transaction";
    public static final String SELECTED_PERIOD = "selected_period";
    public static final String SELECTED_POSITION_LAT = "selected_position_lat";
    public static final String SELECTED_POSITION_LNG = "selected_position_lng";
    public static final String SELECTED_POSITION_LAT_TO = "selected_position_lat_to";
    public static final String SELECTED_POSITION_LNG_TO = "selected_position_lng_to";
    public static final String IS_SPLASH = "is_splash";

    /**
     * 0 is the value of Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "AndroidHivePref";
    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";
    /**
     * Shared by all instances and static methods; each new instance replaces both with ones bound
     * to its own context, which names the same file.
     */
    private static SharedPreferences pref;
    private static SharedPreferences.Editor editor;
    Context context;

    public UserPreferences(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public static void saveParamsData(String settingItemName, String settingItemValue) {
        editor.putString(settingItemName, settingItemValue);
        // commit() writes synchronously and blocks until the value is stored.
        editor.commit();
    }

    public static void saveParamsInt(String settingItemName, int settingItemValue) {
        editor.putInt(settingItemName, settingItemValue);
        editor.commit();
    }

    public static void saveParamsFloat(String settingItemName, float settingItemValue) {
        editor.putFloat(settingItemName, settingItemValue);
        editor.commit();
    }

    public static String getParamsData(String key) {
        if (pref == null) return "";
        // A missing key comes back as an empty string, unlike getCardId, which returns null for
        // the same case.
        return ((pref.getString(key, null) != null)) ? pref.getString(key, null) : "";
    }

    public static int getParamsInt(String key) {
        // Missing keys and negative stored values both read as 0, e.g. a stored -3 yields 0.
        return (pref.getInt(key, 0) >= 0) ? pref.getInt(key, 0) : 0;
    }

    public static float getParamsFloat(String key) {
        // Same clamping as getParamsInt: a missing or negative float reads as 0.
        return (pref.getFloat(key, 0) >= 0) ? pref.getFloat(key, 0) : 0;
    }

    /**
     * Create login session
     */
    public void createLoginSession(String cardId) {

        editor.putBoolean(IS_LOGIN, true);

        editor.putString(UserPreferences.CARD_ID_USER, cardId);

        editor.commit();

        // Writes the card id a second time, under the key already set above, with its own commit.
        saveParamsData(CARD_ID_USER, cardId);

    }

    /**
     * Clear session details
     */
    public void logoutUser() {

        // Clearing removes every key in the file, including all saved params, not only the login
        // flag and card id.
        editor.clear();
        editor.commit();

        Intent i = new Intent(context, ShellActivity.class);
        i.putExtra("finish", true);
        // CLEAR_TOP finishes activities above an existing ShellActivity in the task so that it
        // comes to the front; the finish extra is left for ShellActivity to read.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    /**
     * Quick check for login
     **/
    // Get Login State
    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    public String getCardId() {
        return pref.getString(UserPreferences.CARD_ID_USER, null);
    }
}
