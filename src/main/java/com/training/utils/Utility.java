/*
 * Helpers for reading a stream into a string, taking a file name from a path, turning a
 * millisecond timestamp into a relative "time ago" label from string resources, and finding the
 * screen size for the running API level. Date formatters for several locales are shared as static
 * fields.
 */
package com.training.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.training.programs.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Utility {

    /**
     * Durations in milliseconds that generateTime uses to pick its bucket.
     */
    final static int SECOND = 1000;
    final static int MINUTE = 60 * SECOND;
    final static int TWO_MINUTE = 2 * MINUTE;
    final static int HOUR = 60 * MINUTE;
    final static int DAY = 24 * HOUR;
    final static SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM", new Locale("ru"));

    public final static SimpleDateFormat photoFormatter = new SimpleDateFormat("dd.MM.yyyy", new Locale("ru"));
    public final static SimpleDateFormat profileDate = new SimpleDateFormat("dd MMMM yyyy", new Locale("ru"));
    public final static SimpleDateFormat profileDateEn = new SimpleDateFormat("dd MMMM yyyy", new Locale("en"));
    public final static SimpleDateFormat profileDateEs = new SimpleDateFormat("dd MMMM yyyy", new Locale("es"));
    public final static SimpleDateFormat beforePhotoDate = new SimpleDateFormat("dd.MM.yyyy", new Locale("ru"));
    public final static SimpleDateFormat backupName = new SimpleDateFormat("dd.MM.yyyy,HH-mm-ss", new Locale("ru"));

    /**
     * Appends "\n" to every line, including the last, so the output always ends with a newline and
     * "\r\n" endings come back as "\n". Closing the reader also closes stream.
     */
    public static String generateString(InputStream stream) throws IOException {
        BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
        StringBuilder sb = new StringBuilder();
        String cur;
        while ((cur = buffer.readLine()) != null) {
            sb.append(cur + "\n");
        }
        buffer.close();
        return sb.toString();
    }

    /**
     * Returns the part after the last "/": "a/b.txt" gives "b.txt", and since split drops trailing
     * empty strings, "a/b/" gives "b". A path without "/" comes back whole.
     */
    public static String getFileName(String path) {
        String []paths = path.split("/");
        return paths[paths.length - 1];
    }

    /**
     * Two hours in milliseconds (7,200,000), subtracted from the local raw offset when type is 0.
     */
    public static final long SERVER_TIMEZONE_OFFSET = 2 * HOUR;

    public static String generateTime(long time, Context mContext) {
        return generateTime(time, null, 0, mContext);
    }

    public static String generateTimes(long time, long type, Context mContext) {
        return generateTime(time, null, type, mContext);
    }

    /**
     * A type of 0 corrects for the zone difference from the server. For example, with a local raw
     * offset of 3 h and an age of 5 h, lateTime is |5 h − 1 h| = 4 h. Any other type uses the raw
     * age, so a future time goes negative and lands in the "now" branch.
     */
    public static String generateTime(long time, SimpleDateFormat _formatter, long type, Context mContext) {

        // Positive for times in the past.
        long date = System.currentTimeMillis() - time;
        long lateTime = date;

        if (type == 0) {
            long offset = TimeZone.getDefault().getRawOffset() - SERVER_TIMEZONE_OFFSET;
            lateTime = Math.abs(date - offset);
        }

        String result;

        // Buckets by lateTime: under 2 min gives "now", and under an hour gives whole minutes, so
        // 45 min 50 s shows 45. Then come a fixed label for 1 h, counts for 2 to 4 h and for 5 to
        // 11 h, and "yesterday" below 2 days. Anything older shows a date.
        if (lateTime < TWO_MINUTE) {
            result = mContext.getResources().getString(R.string.time_now);
        } else if (lateTime < HOUR) {
            result = lateTime / MINUTE + " " + mContext.getResources().getString(R.string.time_min_ago);
        } else if (lateTime < 2 * HOUR) {
            result = mContext.getResources().getString(R.string.time_one_hour_ago);
        } else if (lateTime < 5 * HOUR) {
            result = lateTime / HOUR + " " + mContext.getResources().getString(R.string.time_two_three_four_hours_ago);
        } else if (lateTime < 12 * HOUR) {
            result = lateTime / HOUR + " " + mContext.getResources().getString(R.string.time_hours_ago);
        } else if (lateTime < 2 * DAY) {
            result = mContext.getResources().getString(R.string.time_yesterday);
        } else {
            Calendar calendar = Calendar.getInstance();
            // Moves today back by the whole days in lateTime, truncated, so 3.5 days gives -3. For
            // a future time under type 0, sign(date) is -1 and the calendar moves forward instead.
            calendar.add(Calendar.DAY_OF_YEAR, (int) (-sign(date) * lateTime / DAY));
            if (_formatter == null)
                result = dateFormat.format(calendar.getTime());
            else
                result = _formatter.format(calendar.getTime());
            // When the second word is longer than 4 characters, it is cut to 3 characters plus a
            // period, and any later words, such as a year, are dropped.
            String[] elems = result.split(" ");
            if (elems.length > 1 && elems[1].length() > 4) {
                elems[1] = elems[1].substring(0, 3);
                result = elems[0] + " " + elems[1] + ".";
            }
        }
        return result;
    }

    /**
     * Returns -1 only for negative values; zero counts as positive.
     */
    private static int sign(long a) {
        if (a != 0 && a <= 0)
            return -1;
        return 1;
    }

    public static Point getDisplaySize(Context context) {
        // API 13 and above use Display.getSize; older versions fall back to the deprecated
        // getWidth and getHeight.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ? getDisplaySizeAFTER13(context) : getDisplaySizeBEFORE13(context);
    }

    @SuppressWarnings("deprecation")
    //will ignore after 13 android
    private static Point getDisplaySizeBEFORE13(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return new Point(display.getWidth(), display.getHeight());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static Point getDisplaySizeAFTER13(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }


}
