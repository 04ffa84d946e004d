/*
 * Robolectric tests for the shared library's helpers, running on the JVM. Each test drives one
 * helper through Android shadows and then checks what it produced. The helpers covered are image
 * loading over a loopback HTTP server and from files, the billing exception, app lookup and
 * launch, the network receiver fed by connectivity broadcasts, view lookup, XOR string round
 * trips, font views, the drawer that swallows touch errors, the circular progress bar's pixels,
 * and text-to-speech. The tests share only the Application object; package, network and speech
 * state is set up inside each test.
 */
package oiz.labs.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oiz.labs.common.image.ImageHelper;
import oiz.labs.common.inapputil.IabException;
import oiz.labs.common.util.ATextToSpeechActivity;
import oiz.labs.common.util.IntentHelper;
import oiz.labs.common.util.NetworkReceiverBuilder;
import oiz.labs.common.util.TtsHelper;
import oiz.labs.common.util.ViewHelper;
import oiz.labs.common.util.XOrString;
import oiz.labs.common.widget.DroidSansMonoTextView;
import oiz.labs.common.widget.HackyDrawerLayout;
import oiz.labs.common.widget.SegoeBoldTextView;
import oiz.labs.common.widget.progressbar.CircularProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics mode gives real pixel data, so compress, getPixel and measureText return real
 * results that the assertions can compare.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

    /**
     * The Application object Robolectric creates for each test; it is the Context handed to the
     * helpers and to the package and connectivity shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void imageHelperLoadsFromUrl() throws Exception {
        // A 40 by 20 bitmap filled red, so that after a round trip the width and the far corner
        // pixel (39, 19) can both be checked.
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the decoded pixels stay exactly Color.RED.
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sign.png", exchange -> {
            // Not image/png: the JVM, unlike Android, would hand URL.getContent() an image producer.
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            // The length is known in advance, so the response is sent with a fixed Content-Length
            // before the body is written.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        // The server is stopped in the finally block, so a failing assertion does not leave the
        // port bound.
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sign.png";
            Drawable drawable = ImageHelper.getImage(url, "sign");
            assertEquals(40, drawable.getIntrinsicWidth());
            Bitmap bitmap = ImageHelper.getImageBitmap(url);
            assertEquals(Color.RED, bitmap.getPixel(39, 19));
            // The bounds are 10 by 100. Scaling 40x20 by 0.25 fits the width limit and keeps the
            // 2:1 ratio, which gives 10 by 5.
            Bitmap scaled = ImageHelper.getImageBitmap(url, 10, 100);
            assertEquals(10, scaled.getWidth());
            assertEquals(5, scaled.getHeight());
            // Each load closes its stream: a file read many times leaves no file open.
            java.io.File file = java.io.File.createTempFile("sign", ".bin");
            java.nio.file.Files.write(file.toPath(), png.toByteArray());
            // Counts the process's open descriptors by listing /proc/self/fd. This works only
            // where that Linux directory exists.
            int open = new java.io.File("/proc/self/fd").list().length;
            // Twenty rounds of two loads make 40 opens. Leaking one descriptor per load would go
            // far past the tolerance checked below.
            for (int i = 0; i < 20; i++) {
                assertNotNull(ImageHelper.getImage(file.toURI().toString(), "sign"));
                assertNotNull(ImageHelper.getImageBitmap(file.toURI().toString()));
            }
            // This is the double overload of assertEquals, so the delta of 4 allows a little drift
            // from unrelated descriptors.
            assertEquals(open, new java.io.File("/proc/self/fd").list().length, 4);
            // A bare name with no URL scheme makes both helpers return null instead of throwing.
            assertNull(ImageHelper.getImage("sign.png", "sign"));
            assertNull(ImageHelper.getImageBitmap("sign.png", 10, 10));
        } finally {
            server.stop(0);
        }
        ImageButton button = new ImageButton(app);
        ImageHelper.setImageButtonEnabled(button, false);
        // The filter uses SRC_IN, so only the colour changes between the disabled and enabled
        // states.
        assertEquals(new PorterDuffColorFilter(ImageHelper.DISABLED_COLOR_WHITE, PorterDuff.Mode.SRC_IN), button.getColorFilter());
        ImageHelper.setImageButtonEnabled(button, true);
        assertEquals(new PorterDuffColorFilter(ImageHelper.ENABLED_COLOR_WHITE, PorterDuff.Mode.SRC_IN), button.getColorFilter());
    }

    @Test
    public void iabExceptionCarriesItsResult() {
        Exception cause = new IllegalStateException();
        // The constructor's int becomes the response of the IabResult returned by getResult. The
        // message and cause pass through to the Exception.
        IabException e = new IabException(3, "Billing unavailable", cause);
        assertEquals("Billing unavailable", e.getMessage());
        assertEquals(3, e.getResult().getResponse());
        assertSame(cause, e.getCause());
    }

    @Test
    public void intentHelperFindsAndOpensApps() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        String other = "oiz.labs.ecopeage";
        // Before anything is installed, both lookups report false.
        assertFalse(IntentHelper.appInstalledOrNot(app, other));
        assertFalse(IntentHelper.isIntentAvailable(app, "oiz.labs.ecopeage.PLAY"));
        PackageInfo info = new PackageInfo();
        info.packageName = other;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(other, other + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        filter = new IntentFilter("oiz.labs.ecopeage.PLAY");
        // The custom action also gets the DEFAULT category, which Android requires for an implicit
        // intent to resolve to an activity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        assertTrue(IntentHelper.appInstalledOrNot(app, other));
        assertTrue(IntentHelper.isIntentAvailable(app, "oiz.labs.ecopeage.PLAY"));
        IntentHelper.launchApp(activity, other);
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        IntentHelper.goToMarket(activity, other);
        assertEquals("market://details?id=" + other, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private void network(int type, boolean connected) {
        // Subtype 0, available true, and a connected flag that matches the detailed state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        // Sets the info's private type name by reflection, choosing the name that matches the
        // type.
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        // Replaces any earlier info for the same type, so each call updates that network's state
        // in place.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(type, info);
    }

    private void broadcast(boolean connected) {
        // EXTRA_NO_CONNECTIVITY is the inverse of connected.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        // Idling the main looper runs the receiver before the method returns, so the list is up to
        // date when the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkReceiverTellsChanges() {
        List<String> heard = new ArrayList<>();
        NetworkReceiverBuilder.NetworkListener listener = (status, type) -> heard.add(status + " " + type);
        // Removes the networks the shadow starts with, so only the WIFI and MOBILE infos set below
        // are known.
        shadowOf(app.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        network(ConnectivityManager.TYPE_WIFI, false);
        network(ConnectivityManager.TYPE_MOBILE, true);
        NetworkReceiverBuilder.NetworkReceiver receiver = NetworkReceiverBuilder.build(app);
        receiver.subscribe();
        receiver.addListener(listener);
        broadcast(true);
        network(ConnectivityManager.TYPE_WIFI, true);
        broadcast(true);
        broadcast(true);
        network(ConnectivityManager.TYPE_MOBILE, false);
        broadcast(true);
        network(ConnectivityManager.TYPE_WIFI, false);
        broadcast(false);
        // The five broadcasts and this requestUpdate each add exactly one entry, in call order,
        // which gives the six entries below.
        receiver.requestUpdate(listener);
        assertEquals(List.of("false MOBILE", "true MOBILE", "true WIFI_AND_MOBILE", "true WIFI", "false NONE",
                "false NONE"), heard);
        receiver.removeListener(listener);
        // With the listener removed, this broadcast must add nothing, so the count stays at 6.
        network(ConnectivityManager.TYPE_WIFI, true);
        broadcast(true);
        receiver.unsubscribe();
        assertEquals(6, heard.size());
    }

    @Test
    public void viewHelperAndXOrString() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout parent = new LinearLayout(activity);
        TextView child = new TextView(activity);
        child.setId(7);
        parent.addView(child);
        activity.setContentView(parent);
        TextView found = ViewHelper.findViewById(parent, 7);
        assertSame(child, found);
        assertSame(child, ViewHelper.<TextView>findViewById(activity, 7));
        // Applying the transform twice with the same key gives the input back, accented characters
        // included. The first application must differ from the input.
        String hidden = XOrString.transform("Priorité à droite", 0x5A);
        assertNotEquals("Priorité à droite", hidden);
        assertEquals("Priorité à droite", XOrString.transform(hidden, 0x5A));
    }

    @Test
    public void fontViewsUseTheirAssets() {
        TextView mono = new DroidSansMonoTextView(app);
        TextView bold = new SegoeBoldTextView(app);
        for (TextView view : new TextView[] {mono, bold}) {
            // For both views, "i" and "m" are expected to measure the same within 0.01. The bold
            // flag checked below then tells the two typefaces apart.
            assertEquals(view.getPaint().measureText("i"), view.getPaint().measureText("m"), 0.01f);
        }
        assertFalse(mono.getTypeface().isBold());
        assertTrue(bold.getTypeface().isBold());
    }

    @Test
    public void hackyDrawerLayoutSwallowsTouchErrors() {
        // A pointer going down at an index that the event does not hold.
        MotionEvent bad = MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN
                | (3 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 0);
        // A plain DrawerLayout throws on this event, while the subclass returns false from both
        // touch methods.
        assertThrows(RuntimeException.class, () -> new DrawerLayout(app).onInterceptTouchEvent(bad));
        HackyDrawerLayout drawer = new HackyDrawerLayout(app);
        assertFalse(drawer.onInterceptTouchEvent(bad));
        assertFalse(drawer.onTouchEvent(bad));
    }

    private Bitmap drawProgress(boolean pie) {
        // Max 100, red foreground, blue background, with pie or ring style chosen by the argument.
        CircularProgressBar bar = new CircularProgressBar(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.max, "100").addAttribute(R.attr.foregroundColor, "#FF0000")
                .addAttribute(R.attr.backgroundColor, "#0000FF").addAttribute(R.attr.pieStyle, String.valueOf(pie))
                .build());
        // Without layout the view would have zero size and draw nothing.
        bar.layout(0, 0, 108, 108);
        // A progress of 25 out of 100 fills a quarter of the circle.
        bar.setProgress(25);
        Bitmap out = Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(out));
        return out;
    }

    @Test
    public void circularProgressBarDrawsRingOrPie() {
        for (boolean pie : new boolean[] {false, true}) {
            Bitmap out = drawProgress(pie);
            float density = app.getResources().getDisplayMetrics().density;
            // 7/10 approximates cos 45°. At density 1, r = (54 - 4) * 0.85 = 42.5, truncated to
            // 42, and 42 * 7 / 10 = 29. That gives the points (83, 25), (25, 25) and (25, 83).
            int c = 54, r = (int) ((54 - 4 * density) * 0.85f); // a point in the ring, at 45 degrees
            // The quarter of progress is expected in the top-right quadrant, with background
            // showing elsewhere.
            assertEquals(Color.RED, out.getPixel(c + r * 7 / 10, c - r * 7 / 10));
            assertEquals(Color.BLUE, out.getPixel(c - r * 7 / 10, c - r * 7 / 10));
            assertEquals(Color.BLUE, out.getPixel(c - r * 7 / 10, c + r * 7 / 10));
            // Near the centre, the pie style fills with the foreground colour while the ring
            // leaves it transparent.
            assertEquals(pie ? Color.RED : Color.TRANSPARENT, out.getPixel(c + 8, c - 8));
        }
    }

    /** Stands for the app's activity that speaks. */
    public static class Speaker extends ATextToSpeechActivity {
        /**
         * Turns audio on, then hands over the text. The test then reads what the engine spoke.
         */
        void say(String text) {
            setWithAudio(true);
            setTextToSpeak(text);
        }
    }

    @Test
    public void textToSpeechActivitySpeaksFrench() {
        // No activity yet answers ACTION_CHECK_TTS_DATA, so this first start ends in the
        // incompatibility toast.
        Robolectric.buildActivity(Speaker.class).setup();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Votre système n'est pas compatible"));
        ComponentName check = new ComponentName("oiz.labs.tts", "oiz.labs.tts.Check");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(check);
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(check, filter);
        // A French (France) voice; the shadow gives LANG_COUNTRY_AVAILABLE when the variant differs.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("fr", "FR", "voix"));
        Speaker speaker = Robolectric.buildActivity(Speaker.class).setup().get();
        // The second start requests the voice data check for a result.
        ShadowActivity.IntentForResult request = shadowOf(speaker).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, request.intent.getAction());
        // Delivers CHECK_VOICE_DATA_PASS to the activity as the result of that request.
        shadowOf(speaker).receiveResult(request.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is ready
        // The engine ends up set to Locale.FRANCE, without the added variant.
        assertEquals(Locale.FRANCE, tts.getCurrentLanguage());
        speaker.say("Je n'ai rien vu silence_200_silence C'est fini");
        // The silence tag splits the text into two spoken parts and is not itself in the spoken
        // list. "n'ai" and "C'est" come out respelled.
        assertEquals(List.of("Je nè rien vu ", " Sè fini"), tts.getSpokenTextList());
    }

    @Test
    public void ttsHelperRespellsAndTimesSilences() {
        // "n'ai" is replaced before "n'a", its prefix.
        assertArrayEquals(new String[] {"je nè rien "}, TtsHelper.formatForSpeak("je n'ai rien "));
        String[] parts = TtsHelper.formatForSpeak("Stop silence_300_silence Go");
        // The tag loses its "silence" words, leaving "_300_" as a part of its own between the text
        // around it.
        assertArrayEquals(new String[] {"Stop ", "_300_", " Go"}, parts);
        assertTrue(TtsHelper.isSilence(parts[1]));
        assertFalse(TtsHelper.isSilence(parts[0]));
        assertEquals(300, TtsHelper.getSilenceDuration(parts[1]));
        assertEquals(600, TtsHelper.getSilenceDuration(TtsHelper.TAG_600));
        // A duration the helper does not recognise, such as 700, gives 0.
        assertEquals(0, TtsHelper.getSilenceDuration("_700_"));
    }
}
