/*
 * Checks the first screen after launch: 66 ringtones, row 0's name, Persian digits in names, and
 * row 0's play and unliked images. It then selects the favourites tab, which must show its empty
 * text with the slider disabled.
 */
package ir.oblalia.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startsOnTheRingtonesWithAnEmptyFavouritesTab() {
        MainActivity activity = Host.start();
        assertEquals(66, MainFragment.main_recyclerview.getAdapter().getItemCount());
        assertEquals("Best ringtone ever", Host.name(MainFragment.main_recyclerview, 0));
        // Row 4's file is ringtone_1, shown with U+06F1 in place of the ASCII digit.
        assertEquals("ringtone \u06F1", Host.name(MainFragment.main_recyclerview, 4));
        assertEquals(Host.PLAY, Host.colour(MainFragment.main_recyclerview, 0, R.id.play_stop_button));
        assertEquals(Host.NOT_LIKED, Host.colour(MainFragment.main_recyclerview, 0, R.id.like_unlike_button));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Settling lets the tab selection reach the pager before the favourites views are checked.
        Host.settle();
        assertEquals(View.VISIBLE, FavouritesFragment.no_favour_text.getVisibility());
        assertFalse(FavouritesFragment.volume_bar.isEnabled());
    }
}
