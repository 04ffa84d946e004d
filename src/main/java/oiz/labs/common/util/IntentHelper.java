package oiz.labs.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ContextThemeWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntentHelper {
    public static final String LOCAL_URI_ECOPEAGE = "oiz.labs.ecopeage";
    public static final String LOCAL_URI_SIGNALISATION = "oiz.labs.quiz.signalisation";
    public static final String LOCAL_URI_CODEDELAROUTE = "oiz.labs.codedelaroute";
    public static final Uri MARKET_URI_SIGNALISATION = Uri.parse("market://details?id=" + LOCAL_URI_SIGNALISATION);
    public static final Uri MARKET_URI_ECOPEAGE = Uri.parse("market://details?id=" + LOCAL_URI_ECOPEAGE);
    public static final Uri MARKET_URI_CODEDELAROUTE = Uri.parse("market://details?id=" + LOCAL_URI_CODEDELAROUTE);
    /**
     * Filled once in the static block below; only these three package names have an entry.
     */
    private static final Map<String, Uri> LOCAL_TO_MARKET_URI = new HashMap<>();

    static {
        LOCAL_TO_MARKET_URI.put(LOCAL_URI_ECOPEAGE, MARKET_URI_ECOPEAGE);
        LOCAL_TO_MARKET_URI.put(LOCAL_URI_SIGNALISATION, MARKET_URI_SIGNALISATION);
        LOCAL_TO_MARKET_URI.put(LOCAL_URI_CODEDELAROUTE, MARKET_URI_CODEDELAROUTE);
    }

    private static final int LAUNCHES_UNTIL_PROMPT = 2;

    public static boolean appInstalledOrNot(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            // The returned PackageInfo is not used. Only whether the call succeeds or throws
            // NameNotFoundException decides the answer.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static void launchApp(Context context, String uriLocal) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(uriLocal);
        context.startActivity(intent);
    }

    public static void goToMarket(Context context, Uri uriMarket) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uriMarket);
        context.startActivity(intent);
    }

    public static void goToMarket(Context context, String uriLocal) {
        goToMarket(context, Uri.parse("market://details?id=" + uriLocal));
    }

    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY limits the result to activities that accept the default category,
        // which are the ones a plain startActivity with this action can reach.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static void proposeAppInstallation(final Context context, final String uriLocal) {
        proposeAppInstallation(context, uriLocal, -1);
    }


    public static void proposeAppInstallation(final Context context, final String uriLocal, int resId) {
        SharedPreferences prefs = context.getSharedPreferences("intent_helper", 0);

        SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        // The count is committed before the install check, so it grows on every call, even when
        // the package is already installed.
        editor.commit();

        // Propose only when the app is missing and after enough launches
        if (!appInstalledOrNot(context, uriLocal) && launch_count >= LAUNCHES_UNTIL_PROMPT) {
            Context c = resId == -1 ? context : new ContextThemeWrapper(context, resId);
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setTitle("Extension disponible");
            builder.setMessage("Une extension est disponible.\nVoulez-vous l'installer ?");
            builder.setCancelable(false);
            builder.setPositiveButton("Maintenant", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The store URI is looked up in the map rather than built from uriLocal, so
                    // only the three mapped package names resolve to a page.
                    goToMarket(context, LOCAL_TO_MARKET_URI.get(uriLocal));
                    dialog.cancel();
                }

            });
            builder.setNegativeButton("Plus Tard", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    }
}
