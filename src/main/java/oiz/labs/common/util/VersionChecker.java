/*
 * Checks whether the Play Store lists a newer version of the running app and, if so, offers to
 * update. checkVersion runs getMarketVersionFast and the installed-version lookup off the main
 * thread in an AsyncTask. It then compares the two with compareVersions on the main thread and
 * shows a non-cancelable dialog only when the store version is greater. If either version is
 * missing, nothing is shown.
 */
package oiz.labs.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionChecker {

	/**
	 * Downloads the app's store page and returns the text after the softwareVersion marker, or
	 * null when the request throws, the response is not 200 OK or the marker is absent.
	 */
	public static String getMarketVersionFast(String appPackageName) {
		HttpURLConnection urlConn = null;
		StringBuilder marketVersionPage = new StringBuilder();
		String marketVersion = null;
		BufferedReader br = null;
		try {
			urlConn = (HttpURLConnection) new URL("https://play.google.com/store/apps/details?id=" + appPackageName)
					.openConnection();
			if (urlConn == null) {
				return null;
			}
			// Only the connect phase is bounded; reads have no timeout set here. The page is only
			// read, so the request is a GET with no body.
			urlConn.setConnectTimeout(5 * 1000);
			urlConn.setUseCaches(false);
			// On any other status the page stays empty, so the marker search below finds nothing
			// and null is returned.
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				br = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				String line;
				while ((line = br.readLine()) != null) {
					marketVersionPage.append(line);
				}
				marketVersionPage.trimToSize();
				br.close();
			}
			urlConn.disconnect();
		}
		catch (Exception e) {
			if (urlConn != null) {
				urlConn.disconnect();
			}
			e.printStackTrace();
			return null;
		}

		String findVariable = "softwareVersion\">";
		// Skipping the length of findVariable makes startIndex land on the version text.
		int offset = findVariable.length();
		int startIndex = marketVersionPage.indexOf(findVariable);
		if (startIndex != -1) {
			startIndex += offset;
			// Takes a 100-character window after the marker and keeps the trimmed text before its
			// first '<'; for softwareVersion"> 2.1.0 </div> the result is 2.1.0.
			String softwareVersionTag = marketVersionPage.substring(startIndex, startIndex + 100);
			marketVersion = softwareVersionTag.substring(0, softwareVersionTag.indexOf("<")).trim();
		}
		return marketVersion;
	}

	/**
	 * Compares dotted versions part by part: two numbers by value, anything else as text, and a
	 * missing part as empty text.
	 */
	static int compareVersions(String a, String b) {
		String[] partsA = a.split("\\."), partsB = b.split("\\.");
		for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
			String x = i < partsA.length ? partsA[i] : "", y = i < partsB.length ? partsB[i] : "";
			// BigInteger keeps long digit runs from overflowing. A missing part is empty text,
			// which is not numeric, so "2.0" against "2" compares "0" with "" as text and "2.0"
			// ranks higher.
			int result = x.matches("\\d+") && y.matches("\\d+") ? new BigInteger(x).compareTo(new BigInteger(y))
					: x.compareTo(y);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	public static void checkVersion(Context context) {
		// -1 means no theme, so the dialog uses the given context as it is.
		checkVersion(context, -1);
	}

	public static void checkVersion(final Context baseContext, final int themeres) {
		AsyncTask<Context, Void, String[]> task = new AsyncTask<Context, Void, String[]>() {

			@Override
			protected String[] doInBackground(Context... params) {
				Context context = params[0];
				PackageManager manager = context.getPackageManager();
				String packageName = context.getPackageName();
				String marketVersion = getMarketVersionFast(packageName);
				String installedVersion = null;
				try {
					PackageInfo info = manager.getPackageInfo(packageName, 0);
					installedVersion = info.versionName;
				}
				catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				// Order matters: onPostExecute reads the installed version from index 0 and the
				// store version from index 1.
				return new String[] { installedVersion, marketVersion };
			}

			@Override
			protected void onPostExecute(String[] result) {
				String marketVersion = result[1];
				String installedVersion = result[0];
				if (marketVersion != null && installedVersion != null) {
					// Compared part by part, so "1.10" is newer than "1.9".
					boolean newVersionAvailable = compareVersions(marketVersion, installedVersion) > 0;
					if (newVersionAvailable) {
						// The theme wrapper only styles the dialog; the update button still uses
						// baseContext.
						Context context = themeres == -1 ? baseContext : new ContextThemeWrapper(baseContext, themeres);
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("Mise à jour disponible");
						builder.setMessage("Une nouvelle version est disponible.\nVoulez-vous mettre à jour ?");
						builder.setCancelable(false);
						builder.setPositiveButton("Maintenant", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Opens the store listing for this app's package, then closes the
								// dialog.
								IntentHelper.goToMarket(baseContext, baseContext.getPackageName());
								dialog.cancel();
							}
						});
						builder.setNegativeButton("Plus Tard", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

						builder.create().show();
					}
				}
			}

		};
		task.execute(baseContext);
	}
}
