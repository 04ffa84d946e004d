/*
 * Decides when to ask the user to rate the app and shows the rating dialog. appLaunched counts
 * launches in the "apprater" preferences and records the time of the first launch. It shows the
 * dialog once there have been at least 3 launches and 2 days have passed since that time. Both
 * dialog buttons write through the same editor. "Maintenant" opens the store page and sets
 * dontshowagain, which ends every later check. "Plus Tard" resets the start time, so another 2
 * days must pass.
 */
package oiz.labs.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ContextThemeWrapper;

public class AppRater {
    private static final int DAYS_UNTIL_PROMPT = 2;
    private static final int LAUNCHES_UNTIL_PROMPT = 3;

    public static void appLaunched(final Context context, int resId) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", 0);

        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // 2*24*60*60*1000 is 172,800,000 ms, which fits in an int and is widened when added to
            // the long. Example: a first launch at time t and a third launch at t plus 1 day shows
            // nothing; a launch at t plus 2 days shows the dialog.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                // show returns at once, so the commit below stores the count first. The button
                // handlers commit again later through the same editor.
                showRateDialog(context, editor, resId);
            }
        }

        editor.commit();
    }

    public static void appLaunched(final Context context) {
        appLaunched(context, -1);
    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor, int resId) {
        // A resId of -1 means no theme override; any other value wraps the context in that theme
        // for the dialog.
        Context c = resId == -1 ? context : new ContextThemeWrapper(context, resId);
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("Encouragez-nous !");
        builder.setMessage("Merci de nous encourager en notant cette application.");
        builder.setCancelable(false);
        builder.setPositiveButton("Maintenant", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                // The editor can be null when showRateDialog is called directly; then the choice
                // is not stored and later checks are unaffected.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.cancel();
            }

        });
        builder.setNegativeButton("Plus Tard", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editor != null) {
                    editor.putLong("date_firstlaunch", System.currentTimeMillis());
                    editor.commit();
                }
                dialog.cancel();
            }
        });
        builder.create().show();
    }

}
