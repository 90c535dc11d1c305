/*
 * Keeps one user's id, email, name and image under four fixed preference keys. Saving, clearing
 * and reading must use the same key strings, or reads return the empty fallback.
 */
package velvarel.batteryalert.controller;

import android.content.Context;

import com.niw.utility.SharedPreference;

import velvarel.batteryalert.model.User;

public class UserPreferenceHelper {
    public static void saveUserInformation(Context context, String id, String email, String userName, String image) {
        SharedPreference.set(context, "ID", id);
        SharedPreference.set(context, "EMAIL", email);
        SharedPreference.set(context, "USER_NAME", userName);
        SharedPreference.set(context, "IMAGE", image);
    }

    /**
     * Writes empty strings over the keys rather than removing them, so a later read returns the
     * same empty values as for a user never saved.
     */
    public static void clearUserInformation(Context context) {
        SharedPreference.set(context, "ID", "");
        SharedPreference.set(context, "EMAIL", "");
        SharedPreference.set(context, "USER_NAME", "");
        SharedPreference.set(context, "IMAGE", "");
    }

    /**
     * Passes the values in the order saveUserInformation takes them: id, email, user name, image.
     */
    public static User getUserData(Context context) {
        return new User(SharedPreference.get(context, "ID", ""),
                SharedPreference.get(context, "EMAIL", ""),
                SharedPreference.get(context, "USER_NAME", ""),
                SharedPreference.get(context, "IMAGE", ""));
    }

    /**
     * An empty result means no id was saved or it was cleared.
     */
    public static String getUserId(Context context) {
        return SharedPreference.get(context, "ID", "");
    }
}
