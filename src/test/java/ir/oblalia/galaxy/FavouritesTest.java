/*
 * Drives the like buttons of both tabs through Robolectric and checks the toasts, the button
 * images' colours, the ids saved under "flist", the favourites tab's empty text and volume slider,
 * and preview playback in that tab. Each test starts the activity with Host.start, which lets the
 * main looper run until the app has answered. Some tests first seed favourites with store, so the
 * saved list is in place before launch. storedIds reduces the saved JSON to its ids in order, so
 * one assertion covers both the contents and the order.
 */
package ir.oblalia.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;

import ir.oblalia.galaxy.Utils.Adapters.FavouritesRecyclerAdapter;
import ir.oblalia.galaxy.Utils.Structs.RingtoneStructure;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics mode makes drawables really paint into a Bitmap, which Host.colour needs to read
 * a pixel's colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesTest {
    /**
     * Compared verbatim with ShadowToast's latest toast, so these must match the app's texts
     * character for character.
     */
    private static final String ADDED = "به علاقه مندی ها اضافه شد", REMOVED = "از علاقه مندی ها حذف شد";

    @Test
    public void likeAndUnlikeFromTheRingtonesTab() {
        Host.start();
        RecyclerView main = MainFragment.main_recyclerview;
        // Main row 0 is "Best ringtone ever", whose id is 1, so one tap should save "[1]".
        Host.tap(main, 0, R.id.like_unlike_button);
        assertEquals(ADDED, ShadowToast.getTextOfLatestToast());
        assertEquals(Host.LIKED, Host.colour(main, 0, R.id.like_unlike_button));
        assertEquals("[1]", storedIds());
        // The favourites tab is checked without being selected, so the like must reach that
        // fragment's views directly.
        assertEquals(View.GONE, FavouritesFragment.no_favour_text.getVisibility());
        assertTrue(FavouritesFragment.volume_bar.isEnabled());
        assertEquals("Best ringtone ever", Host.name(FavouritesFragment.favour_recycler, 0));

        // A second tap on the same row toggles the like back off.
        Host.tap(main, 0, R.id.like_unlike_button);
        assertEquals(REMOVED, ShadowToast.getTextOfLatestToast());
        assertEquals(Host.NOT_LIKED, Host.colour(main, 0, R.id.like_unlike_button));
        assertEquals("[]", storedIds());
        assertEquals(View.VISIBLE, FavouritesFragment.no_favour_text.getVisibility());
        assertFalse(FavouritesFragment.volume_bar.isEnabled());
        // No child views means the removed row is no longer laid out.
        assertEquals(0, FavouritesFragment.favour_recycler.getChildCount());
    }

    @Test
    public void aSecondLikeIsAppendedAndUnlikingOneRebuildsTheTab() {
        Host.start();
        RecyclerView main = MainFragment.main_recyclerview;
        // Main rows 0 and 2 hold ids 1 and 3, the second being "Amelie".
        Host.tap(main, 0, R.id.like_unlike_button);
        Host.tap(main, 2, R.id.like_unlike_button);
        // The new like is appended, giving "[1,3]" rather than "[3,1]".
        assertEquals("[1,3]", storedIds());
        assertEquals("Amelie", Host.name(FavouritesFragment.favour_recycler, 1));

        // Unliking id 1 should shift "Amelie" to position 0 and leave exactly one row.
        Host.tap(main, 0, R.id.like_unlike_button);
        assertEquals("[3]", storedIds());
        assertEquals(1, FavouritesFragment.favour_recycler.getAdapter().getItemCount());
        assertEquals("Amelie", Host.name(FavouritesFragment.favour_recycler, 0));
        assertEquals(View.GONE, FavouritesFragment.no_favour_text.getVisibility());
    }

    @Test
    public void storedFavouritesShowInTheirOrderAndUnlikeFromTheFavouritesTab() {
        // Seeded in the order 3 then 1, so the tab must keep the saved order and not sort by id.
        store(new RingtoneStructure(3, "Amelie", "amelie.mp3", R.raw.amelie),
                new RingtoneStructure(1, "Best ringtone ever", "best_ringtone_ever.mp3", R.raw.best_ringtone_ever));
        Host.start();
        RecyclerView favourites = FavouritesFragment.favour_recycler;
        assertEquals("Amelie", Host.name(favourites, 0));
        assertEquals("Best ringtone ever", Host.name(favourites, 1));
        assertEquals(Host.LIKED, Host.colour(favourites, 0, R.id.like_unlike_button));
        assertTrue(FavouritesFragment.volume_bar.isEnabled());

        Host.tap(favourites, 0, R.id.like_unlike_button);
        assertEquals(REMOVED, ShadowToast.getTextOfLatestToast());
        assertEquals("[1]", storedIds());
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Best ringtone ever", Host.name(favourites, 0));
        // Unliking "Amelie" in the favourites tab must also grey main row 2, while main row 0
        // stays liked.
        assertEquals(Host.NOT_LIKED, Host.colour(MainFragment.main_recyclerview, 2, R.id.like_unlike_button));
        assertEquals(Host.LIKED, Host.colour(MainFragment.main_recyclerview, 0, R.id.like_unlike_button));

        Host.tap(favourites, 0, R.id.like_unlike_button);
        assertEquals("[]", storedIds());
        assertEquals(View.VISIBLE, FavouritesFragment.no_favour_text.getVisibility());
        assertFalse(FavouritesFragment.volume_bar.isEnabled());
        assertEquals(Host.NOT_LIKED, Host.colour(MainFragment.main_recyclerview, 0, R.id.like_unlike_button));
    }

    @Test
    public void unlikingTwoRowsBeforeTheListIsLaidOutAgainRemovesThoseTwo() {
        store(new RingtoneStructure(3, "Amelie", "amelie.mp3", R.raw.amelie),
                new RingtoneStructure(1, "Best ringtone ever", "best_ringtone_ever.mp3", R.raw.best_ringtone_ever),
                new RingtoneStructure(5, "ringtone 1", "ringtone_1.mp3", R.raw.ringtone_1));
        Host.start();
        RecyclerView favourites = FavouritesFragment.favour_recycler;
        // Both button views are fetched before either click.
        View first = Host.row(favourites, 0).findViewById(R.id.like_unlike_button);
        View second = Host.row(favourites, 1).findViewById(R.id.like_unlike_button);
        first.performClick();
        second.performClick();
        // Settling only after both clicks means the second click lands while the list still shows
        // the old rows; "[5]" shows the clicked rows (ids 3 and 1) go, not whatever sits at
        // position 1 after the first removal.
        Host.settle();
        assertEquals("[5]", storedIds());
        assertEquals(1, favourites.getAdapter().getItemCount());
        // Saved as "ringtone 1", but shown with the Persian digit U+06F1.
        assertEquals("ringtone ۱", Host.name(favourites, 0));
    }

    @Test
    public void previewInTheFavouritesTab() {
        store(new RingtoneStructure(5, "ringtone 1", "ringtone_1.mp3", R.raw.ringtone_1),
                new RingtoneStructure(3, "Amelie", "amelie.mp3", R.raw.amelie));
        Host.start();
        Host.tap(FavouritesFragment.favour_recycler, 0, R.id.play_stop_button);
        // FavouritesRecyclerAdapter.m is the static player that the favourites tab previews with.
        assertTrue(FavouritesRecyclerAdapter.m.isPlaying());
        // The first player is kept so that the end of the test can check what became of it.
        MediaPlayer first = FavouritesRecyclerAdapter.m;
        assertEquals(R.raw.ringtone_1, shadowOf(FavouritesRecyclerAdapter.m).getSourceResId());
        assertEquals(Host.STOP, Host.colour(FavouritesFragment.favour_recycler, 0, R.id.play_stop_button));

        Host.tap(FavouritesFragment.favour_recycler, 0, R.id.play_stop_button);
        assertFalse(FavouritesRecyclerAdapter.m.isPlaying());
        assertEquals(Host.PLAY, Host.colour(FavouritesFragment.favour_recycler, 0, R.id.play_stop_button));

        Host.tap(FavouritesFragment.favour_recycler, 1, R.id.play_stop_button);
        assertEquals(R.raw.amelie, shadowOf(FavouritesRecyclerAdapter.m).getSourceResId());
        // END is the shadow player's state after release, so switching rows must release the
        // earlier player, not just stop it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void theFavouritesSliderSetsTheVolumeAfterAFirstLike() {
        MainActivity activity = Host.start();
        // One like enables the favourites slider, which stays disabled while the list is empty.
        Host.tap(MainFragment.main_recyclerview, 1, R.id.like_unlike_button);
        // setProgress reports fromUser as false, so volume 6 results only if the slider's listener
        // acts on programmatic changes too.
        FavouritesFragment.volume_bar.setProgress(6);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private static void store(RingtoneStructure... favourites) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Serialises the structures with Gson, the same form that storedIds parses back.
        editor.putString("flist", new Gson().toJson(Arrays.asList(favourites)));
        for (RingtoneStructure favourite : favourites) {
            // Besides the list, each id gets a key of its own holding "like", so the seeded rows
            // show as liked.
            editor.putString(String.valueOf(favourite.getId()), "like");
        }
        // commit writes synchronously, so the values are saved before the activity is launched.
        editor.commit();
    }

    private static String storedIds() {
        String flist = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("flist", "");
        // For example, [{"id":3,"name":"Amelie",...},{"id":1,...}] becomes "[3,1]". An empty list
        // stays "[]", and an absent key stays "".
        return flist.replaceAll("\\{\"id\":(\\d+)[^}]*\\}", "$1");
    }
}
