/*
 * Stateless helpers the screens call directly, each reading only its arguments and platform values
 * (connectivity, display metrics, Build and BuildConfig fields), so they may be called in any
 * order.
 */
package me.calveren.poems.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import me.calveren.poems.app.BuildConfig;
import android.util.TypedValue;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small helpers shared by the screens.
 */
public class MyUtils {

    /**
     * The format of the server's splash and banner times.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, so the result is false rather than a NullPointerException.
        return info != null && info.isAvailable();
    }

    public static Date parseDate(String text) throws ParseException {
        // A new formatter is made on each call, in the device locale and time zone; text that does
        // not match the whole pattern, such as a date part with no time, throws ParseException.
        return new SimpleDateFormat(DATE_FORMAT).parse(text);
    }

    public static int dpToPx(Context context, int dp) {
        // The result is truncated: 3 dp at density 1.5 is 4.5 px and gives 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static String androidVersionText() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String deviceModelText() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String appVersionText() {
        return BuildConfig.versionName + " (" + BuildConfig.versionCode + ")";
    }
}
