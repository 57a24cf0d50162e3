/*
 * Checks previews from the ringtones tab. A tap plays the row's raw file through
 * RingtoneRecyclerAdapter.m and shows the stop image; a second tap stops it, and another row
 * switches to that row's file. When playback ends, the play image returns, and the slider sets the
 * music stream volume.
 */
package ir.oblalia.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.oblalia.galaxy.Utils.Adapters.RingtoneRecyclerAdapter;

import java.time.Duration;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own freshly launched
     * activity.
     */
    private final MainActivity activity = Host.start();
    private final RecyclerView list = MainFragment.main_recyclerview;

    @Test
    public void playsARowAndShowsStop() {
        Host.tap(list, 0, R.id.play_stop_button);
        assertTrue(RingtoneRecyclerAdapter.m.isPlaying());
        assertEquals(R.raw.best_ringtone_ever, shadowOf(RingtoneRecyclerAdapter.m).getSourceResId());
        assertEquals(Host.STOP, Host.colour(list, 0, R.id.play_stop_button));
    }

    @Test
    public void sameRowStopsAnotherRowSwitchesAndTheEndShowsPlay() {
        Host.tap(list, 2, R.id.play_stop_button);
        Host.tap(list, 2, R.id.play_stop_button);
        assertFalse(RingtoneRecyclerAdapter.m.isPlaying());
        assertEquals(Host.PLAY, Host.colour(list, 2, R.id.play_stop_button));

        Host.tap(list, 2, R.id.play_stop_button);
        // Tapping a row's name also starts its preview, and switching rows must reset the previous
        // row's button.
        Host.tap(list, 3, R.id.ringtone_name);
        assertTrue(RingtoneRecyclerAdapter.m.isPlaying());
        assertEquals(R.raw.city_of_stars, shadowOf(RingtoneRecyclerAdapter.m).getSourceResId());
        assertEquals(Host.STOP, Host.colour(list, 3, R.id.play_stop_button));
        assertEquals(Host.PLAY, Host.colour(list, 2, R.id.play_stop_button));

        // Host.start makes every source last DURATION_MS, so idling 5100 ms lets the shadow player
        // complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.DURATION_MS + 100));
        assertFalse(RingtoneRecyclerAdapter.m.isPlaying());
        assertEquals(Host.PLAY, Host.colour(list, 3, R.id.play_stop_button));
    }

    @Test
    public void volumeSliderSetsTheMusicStream() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The slider sits in the same layout as the list, found through the list's parent.
        DiscreteSeekBar bar = ((View) list.getParent()).findViewById(R.id.volume_bar);
        // Maximum progress should give the stream's maximum, and progress 4 gives index 4, so
        // progress maps to volume one to one.
        bar.setProgress(bar.getMax());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        bar.setProgress(4);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
