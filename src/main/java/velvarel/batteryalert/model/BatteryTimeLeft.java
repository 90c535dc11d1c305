/*
 * Keeps battery-drain state as one JSON object stored as a string under the TIME_LEFT_INFORMATION
 * preference key: time lost per level, level and time totals, drain speed and a level/time
 * baseline. Each getter calls getObjectBatteryLeft, which seeds defaults on first use, so every
 * getter re-reads and re-parses storage. Writers parse the stored text, change their own keys and
 * write the whole object back, so untouched keys persist. Exceptions in the writers are dropped
 * without logging.
 */
package velvarel.batteryalert.model;

import android.content.Context;

import com.niw.utility.DebugLog;
import com.niw.utility.SharedPreference;
import com.niw.utility.UtilLibs;

import org.json.JSONObject;

import velvarel.batteryalert.utils.Constants;

public class BatteryTimeLeft {

    /**
     * Seeds defaults when the stored text is empty or "{}" and reads again; unlike the charging
     * variant, a parse failure is not logged and simply yields an empty object.
     */
    public static JSONObject getObjectBatteryLeft(Context context) {
        JSONObject jsonObject = null;
        try {
            String text = SharedPreference.get(context, "TIME_LEFT_INFORMATION", "");
            if (text.isEmpty() || text.equalsIgnoreCase("{}")) {
                setDefaultData(context);
            }

            jsonObject = new JSONObject(SharedPreference.get(context,
                    "TIME_LEFT_INFORMATION", ""));
        } catch (Exception e) {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * Returns 0 when the key is missing or unreadable, logging the getInt exception; the other
     * three getters follow the same pattern with their own key and a 0 result.
     */
    public static int getTotalLevelLost(Context context) {
        int totalLevelLost = 0;
        try {
            JSONObject jsonObject = getObjectBatteryLeft(context);
            totalLevelLost = jsonObject.getInt("TOTAL_LEVEL_HAVE_LOST");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return totalLevelLost;
    }

    public static long getTotalTimePassed(Context context) {
        long totalTimePassed = 0;
        try {
            JSONObject jsonObject = getObjectBatteryLeft(context);
            totalTimePassed = jsonObject.getLong("TOTAL_TIME_PASSED");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return totalTimePassed;
    }

    public static long getOldTime(Context context) {
        long oldTime = 0;
        try {
            JSONObject jsonObject = getObjectBatteryLeft(context);
            oldTime = jsonObject.getLong("OLD_TIME");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return oldTime;
    }

    public static int getOldLevel(Context context) {
        int oldLevel = 0;
        try {
            JSONObject jsonObject = getObjectBatteryLeft(context);
            oldLevel = jsonObject.getInt("OLD_LEVEL");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return oldLevel;
    }

    /**
     * Unlike BatteryChargingLeft.saveData, the read passes "{}" rather than an empty string as the
     * default, and every key including TYPE is written, so this call sets the full state by
     * itself.
     */
    public static void saveData(Context context,
                                long time_lost_on_level,
                                int total_level_lost,
                                long total_time_passed,
                                double lost_level_speed,
                                int old_level,
                                long old_time) {
        try {
            String text = SharedPreference.get(context, "TIME_LEFT_INFORMATION", "{}");
            JSONObject jsonObject = new JSONObject(text);

            jsonObject.put("TYPE", "TIME_LEFT_INFORMATION");
            jsonObject.put("TIME_LOST_ON_LEVEL", time_lost_on_level);
            jsonObject.put("TOTAL_LEVEL_HAVE_LOST", total_level_lost);
            jsonObject.put("TOTAL_TIME_PASSED", total_time_passed);
            jsonObject.put("LOST_LEVEL_SPEED", lost_level_speed);
            jsonObject.put("OLD_LEVEL", old_level);
            jsonObject.put("OLD_TIME", old_time);

            SharedPreference.set(context, "TIME_LEFT_INFORMATION", jsonObject.toString());

        } catch (Exception e) {
        }
    }

    /**
     * Starts a new drain session: both totals go to 0 and the baseline moves to the given level
     * and time, while TIME_LOST_ON_LEVEL and LOST_LEVEL_SPEED keep their stored values.
     */
    public static void refreshNewSession(Context context, int old_level, long old_time) {
        try {

            String text = SharedPreference.get(context, "TIME_LEFT_INFORMATION", "{}");

            JSONObject jsonObject = new JSONObject(text);

            jsonObject.put("TYPE", "TIME_LEFT_INFORMATION");
            jsonObject.put("TOTAL_TIME_PASSED", 0L);
            jsonObject.put("TOTAL_LEVEL_HAVE_LOST", 0);
            jsonObject.put("OLD_LEVEL", old_level);
            jsonObject.put("OLD_TIME", old_time);

            SharedPreference.set(context, "TIME_LEFT_INFORMATION", jsonObject.toString());

        } catch (Exception e) {
        }
    }

    /**
     * Moves only the level/time baseline; totals, speed and time lost per level stay unchanged.
     */
    public static void saveData(Context context, int old_level, long old_time) {
        try {

            String text = SharedPreference.get(context, "TIME_LEFT_INFORMATION", "{}");

            JSONObject jsonObject = new JSONObject(text);

            jsonObject.put("OLD_LEVEL", old_level);
            jsonObject.put("OLD_TIME", old_time);

            SharedPreference.set(context, "TIME_LEFT_INFORMATION", jsonObject.toString());

        } catch (Exception e) {
        }
    }

    /**
     * Merges defaults into whatever is already stored, so extra keys survive, unlike the charging
     * variant, which replaces the object. A stored empty string becomes "{}" because new
     * JSONObject("") would throw.
     */
    public static void setDefaultData(Context context) {
        try {

            String text = SharedPreference.get(context, "TIME_LEFT_INFORMATION", "{}");
            if (text.isEmpty()){
                text="{}";
            }

            JSONObject jsonObject = new JSONObject(text);

            // The time lost per level is the connected constant when UtilLibs.isNetworkConnect
            // reports a connection, otherwise the plain one; the choice is fixed at the moment
            // defaults are written.
            long time_lost_on_level = Constants.timeLostOnLevel;
            if (UtilLibs.isNetworkConnect(context)) {
                time_lost_on_level = Constants.timeLostOnLevelWhenHaveConnection;
            }
            jsonObject.put("TYPE", "TIME_LEFT_INFORMATION");
            jsonObject.put("TIME_LOST_ON_LEVEL", time_lost_on_level);
            jsonObject.put("TOTAL_LEVEL_HAVE_LOST", 0);
            jsonObject.put("TOTAL_TIME_PASSED", 0L);
            jsonObject.put("LOST_LEVEL_SPEED", 0);
            // The baseline is the stored EXTRA_LEVEL (default 0) at the current time, next to a
            // drain speed reset to 0 just above.
            jsonObject.put("OLD_LEVEL", SharedPreference.getInt(context, "EXTRA_LEVEL", 0));
            jsonObject.put("OLD_TIME", System.currentTimeMillis());

            SharedPreference.set(context, "TIME_LEFT_INFORMATION", jsonObject.toString());

        } catch (Exception e) {
        }
    }

}
