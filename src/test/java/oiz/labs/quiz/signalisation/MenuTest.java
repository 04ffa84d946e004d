package oiz.labs.quiz.signalisation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private Menu start() {
        Menu menu = Robolectric.setupActivity(Menu.class);
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    private String text(Menu m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    /** The page the pager shows now: the child laid out at its scroll position. */
    private android.view.View shown(Menu m) {
        ViewPager pager = m.findViewById(R.id.viewpager);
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
        assertEquals(4, families.getAdapter().getCount());
        assertEquals("Danger", families.getAdapter().getItem(0));
        assertEquals("Obligation", families.getAdapter().getItem(3));
        assertEquals(0, families.getCheckedItemPosition());
        GridView grid = (GridView) shown(m);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("0 sur 2", text(m, R.id.question_index_tv));
        assertTrue(m.findViewById(R.id.next_button).isEnabled());
        assertFalse(m.findViewById(R.id.previous_button).isEnabled());
        assertFalse(m.findViewById(R.id.home_button).isEnabled());
        assertEquals(m.getString(R.string.tip_1), ShadowToast.getTextOfLatestToast());
    }
}
