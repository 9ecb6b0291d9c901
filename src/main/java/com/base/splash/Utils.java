/*
 * Helpers for the splash screen: converting dp to pixels, and a private preferences file that
 * keeps the first-run date under "fsd" and a timestamp under "rvll". The date and timestamp
 * helpers write a value only when it is missing (or when saving it explicitly), and if the first
 * attempt throws they retry with a plain write.
 */
package com.base.splash;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: 70dp at a
     * density of 1.75 gives 122.5 + 0.5 = 123.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    protected static String getCurrentDate() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. It gives
        // year/month/day with zero-padded month and day in the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

        return dateFormat.format(new Date(System.currentTimeMillis()));

    }

    protected static void recordFirstDate(Context context) {
        String currentDate = getCurrentDate();
        try {
            SharedPreferences settings = context.getSharedPreferences("c_u_c_d", Context.MODE_PRIVATE);
            // Only the first successful call stores a date; the fallback in the catch block writes
            // unconditionally.
            if (!settings.contains("fsd")) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("fsd", currentDate);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();

            try {
                SharedPreferences.Editor editor = context.getSharedPreferences("c_u_c_d", Context.MODE_PRIVATE).edit();
                editor.putString("fsd", currentDate);
                editor.commit();
            } catch (Exception e1) {
            }
        }
    }

    /**
     * The result only shows whether no exception was thrown; the boolean returned by commit is not
     * checked.
     */
    protected static boolean saveTimestamp(Context context, long ts) {
        boolean result = false;
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("c_u_c_d", Context.MODE_PRIVATE).edit();
            editor.putLong("rvll", ts);
            editor.commit();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the stored value, writing the current time in seconds first if the key is missing.
     * If that throws, it writes and returns the current seconds; if the retry also throws, it
     * returns 0.
     */
    protected static long loadTimestamp(Context context) {
        long result = System.currentTimeMillis() / 1000;
        try {
            SharedPreferences settings = context.getSharedPreferences("c_u_c_d", Context.MODE_PRIVATE);
            if (!settings.contains("rvll")) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("rvll", result);
                editor.commit();
            }
            result = settings.getLong("rvll", result);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                SharedPreferences.Editor editor = context.getSharedPreferences("c_u_c_d", Context.MODE_PRIVATE).edit();
                editor.putLong("rvll", result);
                editor.commit();
            } catch (Exception e1) {
                result = 0;
            }
        }

        return result;
    }

}
