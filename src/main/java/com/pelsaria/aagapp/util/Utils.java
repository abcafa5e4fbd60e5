/*
 * Static helpers for Android screens: copying a stream, measuring screen width to lock narrow
 * devices to portrait, a one-button alert, a countdown toast built from a stored timestamp, hiding
 * the soft keyboard, and highlighting the current bottom tab. The class keeps no state of its own.
 * The tab highlight reads the shared ConstantData.tab value, and the toast reads a
 * SharedPreferences entry keyed by article and category. checkAndSetOrientation depends on
 * getWidth, and setTabButtonBG grays every tab before it colours one.
 */
package com.pelsaria.aagapp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.pelsaria.aagapp.Logger.L;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class Utils {

    /**
     * Copies until read returns -1 (end of stream) and writes only the count actually read, so a
     * short final chunk is never padded. A read or write error ends the copy and is passed to the
     * caller, and neither stream is closed here, so the caller owns both.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        // The catch hands back the same exception object, so callers see the original IOException;
        // Java's precise rethrow rule lets this compile against the narrower throws clause.
        try {
            final int buffer_size = 1024;
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    public static void checkAndSetOrientation(Activity ctx) {

        // Widths under 640 pixels force portrait, and wider screens keep whatever orientation was
        // already requested; for example 480 locks to portrait and 800 changes nothing.
        if (getWidth(ctx) < 640) {
            ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @SuppressLint("NewApi")
    public static int getWidth(Context mContext) {
        int width = 0;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Display.getSize exists from API 13, the first level above HONEYCOMB_MR1, so older
        // devices fall back to getWidth; both report pixels.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();  // deprecated
        }
        return width;
    }

    public static void displayAlert(Context ctx, String title, String msg) {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(ctx);
        myAlertDialog.setTitle(title);
        myAlertDialog.setMessage(msg);

        // The only button just dismisses the dialog, and show returns at once, so the caller goes
        // on without waiting for the tap.
        myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });

        myAlertDialog.show();
    }

    static void displayTimeRemainingToast(int category_id, int article_id, SharedPreferences sp, Context context, String ad_frequency) {
        // The stored value is read as seconds and scaled to milliseconds; a missing key gives -1,
        // which becomes -1000 ms.
        long ll1 = sp.getLong("ad_frequency_" + article_id + "_" + category_id, -1) * 1000;
        Calendar tCal = Calendar.getInstance();
        tCal.setTimeInMillis(ll1);
        int mDay1 = tCal.get(Calendar.DAY_OF_MONTH);
        int dHr1 = tCal.get(Calendar.HOUR_OF_DAY);
        // Both hours are folded onto a 0 to 11 clock, so the hour difference below is taken modulo
        // 12.
        if (dHr1 >= 12)
            dHr1 = dHr1 - 12;
        int hMin1 = tCal.get(Calendar.MINUTE);
        int mSec1 = tCal.get(Calendar.SECOND);

        long ll2 = System.currentTimeMillis();

        tCal = Calendar.getInstance();
        tCal.setTimeInMillis(ll2);
        int mDay2 = tCal.get(Calendar.DAY_OF_MONTH);
        int dHr2 = tCal.get(Calendar.HOUR_OF_DAY);
        if (dHr2 >= 12)
            dHr2 = dHr2 - 12;
        int hMin2 = tCal.get(Calendar.MINUTE);
        int mSec2 = tCal.get(Calendar.SECOND);

        // Hours, minutes and seconds are subtracted with borrows. For a stored 14:05:10 and a
        // current 13:50:40, hours are 2-1=1 and minutes 5-50=-45, giving 0 hours and 15 minutes;
        // seconds 10-40=-30 then give 14 minutes and 30 seconds.
        int hr = dHr1 - dHr2;
        if (hr < 0)
            hr = hr + 12;
        int min = hMin1 - hMin2;
        if (min < 0) {
            hr--;
            min = min + 60;
        }
        int sec = mSec1 - mSec2;
        if (sec < 0) {
            min--;
            sec = sec + 60;
        }
        String secString;
        if (sec < 10) {
            secString = "0" + sec;
        } else {
            secString = "" + sec;
        }
        String finalTime;
        // The day part is the plain day-of-month difference, so the example above, on the same
        // day, reads 0:0:14:30.
        finalTime = (mDay1 - mDay2) + ":" + hr + ":" + min + ":" + secString;

        L.makeToast(context, ad_frequency + " mins Not Lapsed : " + finalTime + " Secs Remaining");
    }

    public static void hideKeyBoard(Context ctx) {
        try {
            // This needs an Activity with a focused view; a non-Activity context, or no focus,
            // throws inside the try, and the catch turns that into a no-op.
            InputMethodManager inputMethodManager = (InputMethodManager) ctx.getSystemService(ctx.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(((Activity) ctx).getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
        }
    }

    /**
     * Grays all five tab buttons; the Activity's layout must contain each of these ids as a
     * Button, or the cast or the call fails.
     */
    private static void resetTabTextColor(Activity ctx) {

        ((Button) ctx.findViewById(R.id.home)).setTextColor(Color.GRAY);
        ((Button) ctx.findViewById(R.id.search)).setTextColor(Color.GRAY);
        ((Button) ctx.findViewById(R.id.meeting)).setTextColor(Color.GRAY);
        ((Button) ctx.findViewById(R.id.schedule)).setTextColor(Color.GRAY);
        ((Button) ctx.findViewById(R.id.more)).setTextColor(Color.GRAY);

    }

    public static void setTabButtonBG(Activity ctx) {
        resetTabTextColor(ctx);
        int id = 0;
        int top = 0;

        if (ConstantData.tab == ConstantData.tabType.home) {
            id = R.id.home;
            top = R.drawable.home_ico_on;
        } else if (ConstantData.tab == ConstantData.tabType.search) {
            id = R.id.search;
            top = R.drawable.search_ico_on;
        } else if (ConstantData.tab == ConstantData.tabType.meeting) {
            id = R.id.meeting;
            top = R.drawable.meeting_ico_on;
        } else if (ConstantData.tab == ConstantData.tabType.schedule) {
            id = R.id.schedule;
            top = R.drawable.my_schedule_ico_on;
        } else if (ConstantData.tab == ConstantData.tabType.more) {
            id = R.id.more;
            top = R.drawable.more_ico_on;
        }

        ((Button) ctx.findViewById(id)).setBackgroundResource(0);
        // The selected button loses its background resource, takes its "on" icon as the top
        // compound drawable at intrinsic size, and gets white text.
        Drawable topDrawable = ctx.getResources().getDrawable(top);
        ((Button) ctx.findViewById(id)).setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
        ((Button) ctx.findViewById(id)).setTextColor(Color.WHITE);
    }

}
