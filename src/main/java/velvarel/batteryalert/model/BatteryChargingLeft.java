/*
 * Keeps the charging-time state as one JSON object stored as a string under the
 * TIME_CHARGING_LEFT_INFORMATION preference key. Every method reads that string, parses it,
 * changes some keys and writes the whole object back, so keys a method does not touch keep their
 * old values. getObjectChargingLeft seeds defaults when nothing useful is stored, and the update
 * methods rely on that, since they parse the stored text with an empty-string fallback.
 */
package velvarel.batteryalert.model;

import android.content.Context;

import com.niw.utility.DebugLog;
import com.niw.utility.SharedPreference;

import org.json.JSONObject;

import velvarel.batteryalert.utils.Constants;

public class BatteryChargingLeft {

    /**
     * Writes defaults when the stored text is empty or "{}", then reads storage again so the
     * caller gets the seeded values; if parsing fails the error is logged and an empty object is
     * returned, so callers must handle missing keys.
     */
    public static JSONObject getObjectChargingLeft(Context context) {
        JSONObject jsonObject = null;
        try {
            String text = SharedPreference.get(context, "TIME_CHARGING_LEFT_INFORMATION", "");
            if (text.isEmpty() || text.equalsIgnoreCase("{}")){
                saveDefaultData(context);
            }

            jsonObject = new JSONObject(SharedPreference.get(context,
                    "TIME_CHARGING_LEFT_INFORMATION", ""));
        } catch (Exception e) {
            DebugLog.loge(e);
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }


    /**
     * Overwrites the three per-source charge times, the charged-level total, the speed and the
     * level/time baseline; TYPE and TOTAL_TIME_PASSED keep their stored values. With nothing
     * stored yet, parsing the empty fallback throws and the update is only logged, not saved.
     */
    public static void saveData(Context context,
                                long time_charge_usb, long time_charge_ac, long time_charge_wifi,
                                int total_level_charged, double charging_speed,
                                int old_level, long old_time) {
        try {
            JSONObject jsonObject = new JSONObject(SharedPreference.get(context,
                    "TIME_CHARGING_LEFT_INFORMATION", ""));
            jsonObject.put("TIME_CHARGE_USB", time_charge_usb);
            jsonObject.put("TIME_CHARGE_AC", time_charge_ac);
            jsonObject.put("TIME_CHARGE_WIFI", time_charge_wifi);

            jsonObject.put("TOTAL_LEVEL_HAVE_CHARGED", total_level_charged);
            jsonObject.put("CHARGING_SPEED", charging_speed);
            jsonObject.put("OLD_LEVEL", old_level);
            jsonObject.put("OLD_TIME", old_time);

            SharedPreference.set(context, "TIME_CHARGING_LEFT_INFORMATION", jsonObject.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Starts a new charging session: the charged-level total goes back to 0 and the baseline moves
     * to the given level and time, while the stored speed and charge times are kept.
     */
    public static void refreshNewSession(Context context,
                                         int old_level, long old_time) {
        try {
            JSONObject jsonObject = new JSONObject(SharedPreference.get(context,
                    "TIME_CHARGING_LEFT_INFORMATION", ""));

            jsonObject.put("TOTAL_LEVEL_HAVE_CHARGED", 0);
            jsonObject.put("OLD_LEVEL", old_level);
            jsonObject.put("OLD_TIME", old_time);

            SharedPreference.set(context, "TIME_CHARGING_LEFT_INFORMATION", jsonObject.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Moves only the level/time baseline, leaving totals, speed and charge times as they are.
     */
    public static void saveData(Context context, int old_level, long old_time) {
        try {
            JSONObject jsonObject = new JSONObject(SharedPreference.get(context,
                    "TIME_CHARGING_LEFT_INFORMATION", ""));
            jsonObject.put("OLD_LEVEL", old_level);
            jsonObject.put("OLD_TIME", old_time);

            SharedPreference.set(context, "TIME_CHARGING_LEFT_INFORMATION", jsonObject.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Replaces the whole stored object instead of merging, with speed 40, totals 0, and a baseline
     * of the stored EXTRA_LEVEL (default 0) at the current time.
     */
    public static void saveDefaultData(Context context) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("TYPE", "TIME_CHARGING_LEFT_INFORMATION");
            jsonObject.put("TIME_CHARGE_USB", Constants.timeChargeByUSB);
            jsonObject.put("TIME_CHARGE_AC", Constants.timeChargeByAC);
            jsonObject.put("TIME_CHARGE_WIFI", Constants.timeChargeByWifi);

            jsonObject.put("TOTAL_LEVEL_HAVE_CHARGED", 0);
            jsonObject.put("TOTAL_TIME_PASSED", 0L);
            jsonObject.put("CHARGING_SPEED", 40);
            jsonObject.put("OLD_LEVEL", SharedPreference.getInt(context, "EXTRA_LEVEL", 0));
            jsonObject.put("OLD_TIME", System.currentTimeMillis());

            SharedPreference.set(context, "TIME_CHARGING_LEFT_INFORMATION", jsonObject.toString());

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

}
