/*
 * Tests the three prompts Menu's start can show: an offer to install a companion app, a request to
 * rate the app, and an update notice. Each test launches Menu several times over one Robolectric
 * clock. Launch counts and dates carry from one launch to the next within a test. The clock is
 * advanced by whole days to reach the date-based conditions. launch reports a dialog title only
 * when that launch showed a new dialog, and click acts on the last dialog and returns any activity
 * it started.
 */
package oiz.labs.quiz.signalisation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import store.StorePage;

/** The three prompts that Menu's start shows. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "oiz.labs.common.util") // AppRater then reads the device's clock
public class PromptsTest {

    /**
     * Set by the last launch. click reads both fields, so a test must launch before it clicks.
     */
    private Menu menu;
    private AlertDialog dialog;

    /** Starts Menu once more, as far as its destruction; gives the title of the dialog it showed. */
    private String launch() {
        // The latest dialog survives across launches. Comparing with the one seen before tells
        // whether this launch showed a new dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ActivityController<Menu> controller = Robolectric.buildActivity(Menu.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        menu = controller.get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        String title = dialog == before ? null : shadowOf(dialog).getTitle().toString();
        controller.pause().stop().destroy();
        return title;
    }

    private Intent click(int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the button started no activity.
        return shadowOf(menu).getNextStartedActivity();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @After
    public void takeStorePageAway() {
        // Removes the version entry, so the next lookup for the package gets a 404.
        StorePage.setVersion("oiz.labs.quiz.signalisation", null);
    }

    @Test
    public void companionAppIsProposedFromTheSecondStart() {
        assertNull(launch());
        // No prompt on the first start; the offer appears on the second.
        assertEquals("Extension disponible", launch());
        Intent store = click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=oiz.labs.codedelaroute", store.getDataString());
        install("oiz.labs.codedelaroute");
        // Once the companion package is installed, the offer stops.
        assertNull(launch());
    }

    @Test
    public void rateIsAskedFromTheThirdStartTwoDaysOn() {
        // Installing the companion first keeps its offer out of the way.
        install("oiz.labs.codedelaroute");
        assertNull(launch());
        assertNull(launch());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        assertNull(launch());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        // The rating prompt appears only when both conditions hold: the fourth start, two days
        // after the first.
        assertEquals("Encouragez-nous !", launch());
        // Declining starts no activity, and the next start asks nothing.
        assertNull(click(DialogInterface.BUTTON_NEGATIVE));
        assertNull(launch());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(2));
        // Two days after declining, the prompt appears again.
        assertEquals("Encouragez-nous !", launch());
        assertEquals("market://details?id=oiz.labs.quiz.signalisation", click(DialogInterface.BUTTON_POSITIVE).getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(2));
        // After accepting, the prompt does not come back even two days later.
        assertNull(launch());
    }

    @Test
    public void newerStoreVersionIsProposed() {
        // Routes https requests to StorePage, which serves the version set below.
        StorePage.install();
        // Runs AsyncTask work on the calling thread, so the version check finishes inside launch.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StorePage.setVersion("oiz.labs.quiz.signalisation", "2.1");
        assertNull(launch());
        StorePage.setVersion("oiz.labs.quiz.signalisation", "2.2");
        assertEquals("Mise à jour disponible", launch());
        Intent store = click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=oiz.labs.quiz.signalisation", store.getDataString());
        // Parts are compared as numbers.
        StorePage.setVersion("oiz.labs.quiz.signalisation", "10.0");
        // Compared as text, "10" would sort before "2". A prompt for 10.0 shows the numeric
        // comparison.
        assertEquals("Mise à jour disponible", launch());
    }
}
