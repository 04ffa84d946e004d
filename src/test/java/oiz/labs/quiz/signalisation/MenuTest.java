/*
 * Robolectric tests of the quiz's Menu activity. They cover the drawer of sign families, the pager
 * whose page 0 is a thumbnail grid and whose later pages are sign sheets, the next, previous and
 * home buttons with their "n sur m" counter, search via ACTION_SEARCH intents, sharing, the back
 * key and quit dialog, and the ad banner. Every test calls start first, and the @After method
 * tears down the same controller. The helpers click or send keys and then idle the main looper, so
 * posted work finishes before each assertion.
 */
package oiz.labs.quiz.signalisation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private ActivityController<Menu> controller;

    private Menu start() {
        controller = Robolectric.buildActivity(Menu.class).setup();
        // Runs work posted during setup, such as the tip toast, before the test looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @After
    public void destroy() {
        controller.pause().stop().destroy();
    }

    private String text(Menu m, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    /** The page the pager shows now: the child laid out at its scroll position. */
    private android.view.View shown(Menu m) {
        ViewPager pager = m.findViewById(R.id.viewpager);
        // The pager keeps neighbouring pages as children. Only the shown page starts exactly at
        // the pager's horizontal scroll.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void startShowsFirstFamily() {
        Menu m = start();
        assertEquals("Panneaux de signalisation", ((Toolbar) m.findViewById(R.id.toolbar)).getTitle());
        assertTrue(((DrawerLayout) m.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        ListView families = m.findViewById(R.id.left_drawer);
        String[] order = {"Danger", "Intersection et priorité", "Interdiction", "Obligation"};
        // Exactly four families, in this order.
        assertEquals(order.length, families.getAdapter().getCount());
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], families.getAdapter().getItem(i));
        }
        assertEquals(0, families.getCheckedItemPosition());
        GridView grid = (GridView) shown(m);
        // The first family has two signs. The counter reads "0 sur 2", where 0 is the grid and 1
        // and 2 are the sheets.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("0 sur 2", text(m, R.id.question_index_tv));
        // On the grid, only next is enabled.
        assertTrue(m.findViewById(R.id.next_button).isEnabled());
        assertFalse(m.findViewById(R.id.previous_button).isEnabled());
        assertFalse(m.findViewById(R.id.home_button).isEnabled());
        assertEquals(m.getString(R.string.tip_1), ShadowToast.getTextOfLatestToast());
    }

    private void pickFamily(Menu m, int pos) {
        ListView families = m.findViewById(R.id.left_drawer);
        // The clicked position is passed as both the position and the id.
        families.performItemClick(families.getChildAt(pos), pos, pos);
        for (int i = 0; i < 20; i++) { // the drawer slides closed as it is drawn
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // Each of the 20 steps advances the clock 50 ms, one second in all. computeScroll then
            // moves the drawer the way a draw would.
            m.findViewById(R.id.drawer_layout).computeScroll();
        }
    }

    private void tap(Menu m, int thumbnail) {
        ((GridView) shown(m)).performItemClick(null, thumbnail, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int resId(android.graphics.drawable.Drawable d) {
        // The resource id the shadow recorded when the drawable was created. It lets sheets and
        // tabs be identified by image.
        return shadowOf(d).getCreatedFromResId();
    }

    private int shownIcon(Menu m) {
        return resId(((ImageView) shown(m).findViewById(R.id.panneau)).getDrawable());
    }

    private void press(Menu m, int button) {
        m.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickingAFamilyShowsIt() {
        Menu m = start();
        pickFamily(m, 2);
        ListView families = m.findViewById(R.id.left_drawer);
        // The third family is now the checked one, and the drawer has closed.
        assertEquals(2, families.getCheckedItemPosition());
        assertFalse(((DrawerLayout) m.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertEquals("0 sur 2", text(m, R.id.question_index_tv));
        tap(m, 0);
        // The first thumbnail of that family opens a sheet showing drawable b1.
        assertEquals(R.drawable.b1, shownIcon(m));
    }

    @Test
    public void thumbnailOpensItsSheetAndTabsSwitchText() {
        Menu m = start();
        tap(m, 1);
        // Thumbnail 1 opens page 2, one past its grid index, because page 0 is the grid.
        assertEquals("2 sur 2", text(m, R.id.question_index_tv));
        android.view.View sheet = shown(m);
        assertEquals(R.drawable.a13b, resId(((ImageView) sheet.findViewById(R.id.panneau)).getDrawable()));
        assertTrue(((TextView) sheet.findViewById(R.id.shown_tv)).getText().toString()
                .startsWith("Annonce un passage pour piétons"));
        int[] tabs = {R.id.tab_family, R.id.tab_subfamily, R.id.tab_name, R.id.tab_description};
        String[] shownText = {"Danger", "Usagers vulnérables", "A13b - Passage pour piétons",
                m.getResources().getStringArray(R.array.descriptions)[1]};
        for (int i = 0; i < tabs.length; i++) {
            sheet.findViewById(tabs[i]).performClick();
            assertEquals(shownText[i], ((TextView) sheet.findViewById(R.id.shown_tv)).getText().toString());
            // After each click, only the clicked tab has the selected background. The other three
            // show the unselected one.
            for (int tab : tabs) {
                assertEquals(tab == tabs[i] ? R.drawable.tab_white_selected : R.drawable.tab_white_not_selected,
                        resId(sheet.findViewById(tab).getBackground()));
            }
        }
    }

    @Test
    public void buttonsMoveThroughPages() {
        Menu m = start();
        ViewPager pager = m.findViewById(R.id.viewpager);
        press(m, R.id.next_button);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("1 sur 2", text(m, R.id.question_index_tv));
        assertTrue(m.findViewById(R.id.previous_button).isEnabled());
        press(m, R.id.next_button);
        assertEquals(2, pager.getCurrentItem());
        // Page 2 is the last of "x sur 2", so next turns off there.
        assertFalse(m.findViewById(R.id.next_button).isEnabled());
        press(m, R.id.previous_button);
        assertEquals(1, pager.getCurrentItem());
        press(m, R.id.home_button);
        assertEquals(0, pager.getCurrentItem());
        // Home returns to page 0 and, as on a fresh grid, is disabled again.
        assertFalse(m.findViewById(R.id.home_button).isEnabled());
        // A family picked from a sheet starts again on its grid: next goes to its first sheet.
        tap(m, 1);
        pickFamily(m, 3);
        press(m, R.id.next_button);
        assertEquals(1, pager.getCurrentItem());
    }

    private void search(String query) {
        // newIntent delivers the search to the running activity instead of starting a new one.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchMatchesWordsWithoutCaseOrAccents() {
        Menu m = start();
        Toolbar toolbar = m.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.search).getActionView() instanceof SearchView);
        // The query without an accent finds three signs, and the family selection in the drawer is
        // cleared.
        search("priorite");
        assertEquals("0 sur 3", text(m, R.id.question_index_tv));
        assertEquals(AdapterView.INVALID_POSITION, ((ListView) m.findViewById(R.id.left_drawer)).getCheckedItemPosition());
        // Capitals and a double space still give a two-sign result.
        search("STOP  vitesse");
        assertEquals("0 sur 2", text(m, R.id.question_index_tv));
        tap(m, 1);
        assertEquals(R.drawable.b14, shownIcon(m));
        for (String nothing : new String[] {"zzz", "   "}) {
            // Clearing toasts ensures the checked toast comes from this search.
            ShadowToast.reset();
            search(nothing);
            assertEquals("Aucun résultat trouvé", ShadowToast.getTextOfLatestToast());
            // A query with no match, or one that is only spaces, keeps the previous results and
            // the open sheet.
            assertEquals("2 sur 2", text(m, R.id.question_index_tv));
        }
        // From the last sheet: each matching sign once, and the bar as on a grid.
        search("passage pietons");
        assertEquals("0 sur 3", text(m, R.id.question_index_tv));
        assertTrue(m.findViewById(R.id.next_button).isEnabled());
        assertFalse(m.findViewById(R.id.previous_button).isEnabled());
        assertFalse(m.findViewById(R.id.home_button).isEnabled());
        press(m, R.id.next_button);
        assertEquals("1 sur 3", text(m, R.id.question_index_tv));
        // A one-sign result gives "0 sur 1".
        search("50");
        assertEquals("0 sur 1", text(m, R.id.question_index_tv));
    }

    @Test
    public void shareSendsTheStoreLink() {
        Menu m = start();
        ((Toolbar) m.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.share, 0);
        Intent chooser = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent, a plain-text message containing the store
        // link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=oiz.labs.quiz.signalisation"));
    }

    private void back(Menu m) {
        // Calls onKeyDown directly with a back key press, then idles.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backReturnsToGridThenAsksToQuit() {
        Menu m = start();
        tap(m, 0);
        back(m);
        assertEquals(0, ((ViewPager) m.findViewById(R.id.viewpager)).getCurrentItem());
        // From a sheet, back only returns to the grid. No dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        back(m);
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(m.getString(R.string.alert2), shadowOf(quit).getMessage());
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button closes the dialog and leaves the activity running.
        assertFalse(quit.isShowing() || m.isFinishing());
        back(m);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button finishes the activity.
        assertTrue(m.isFinishing());
    }

    @Test
    public void bannerIsAddedWithAdaptiveSize() {
        Menu m = start();
        RelativeLayout container = m.findViewById(R.id.ad_layout);
        AdView ad = (AdView) container.getChildAt(0);
        float density = m.getResources().getDisplayMetrics().density;
        // If the container has not been measured yet, the screen width in pixels is used instead.
        int width = container.getWidth() > 0 ? container.getWidth() : m.getResources().getDisplayMetrics().widthPixels;
        // The banner width is that width in dp. For example, 320 px at density 1 gives 320.
        assertEquals((int) (width / density), ad.getAdSize().getWidth());
        assertTrue(ad.getAdSize().getHeight() > 0);
        // The ad request has already started.
        assertTrue(ad.isLoading());
    }
}
