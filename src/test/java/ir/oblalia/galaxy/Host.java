package ir.oblalia.galaxy;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part that a device does for the app: it tells Robolectric's media player that each
 * raw file is a sound of DURATION_MS, starts MainActivity as the launcher does and lets Glide's
 * loads land. The colours are those of the placeholder images.
 */
class Host {
    static final int DURATION_MS = 5000;
    static final int PLAY = 0xFF2EA043, STOP = 0xFFD32F2F, LIKED = 0xFFE91E63, NOT_LIKED = 0xFF9E9E9E;

    static MainActivity start() {
        // Every source reports DURATION_MS of length and a preparation delay of 0, so playback
        // starts at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
        // setup() takes the activity through create, start, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Glide decodes on its own threads: idles the main looper until the condition holds. */
    static void until(BooleanSupplier condition) {
        // At most 1000 rounds of about 5 ms each. If the condition never holds, this returns
        // silently and the caller's assertion fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            settle();
        }
    }

    static void settle() {
        try {
            // The sleep lets Glide's threads post their result before the main looper runs it.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row that the list shows now at that position. */
    static View row(RecyclerView list, int position) {
        // Scroll first: findViewHolderForAdapterPosition gives null for a row that is not laid
        // out.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static ImageView image(RecyclerView list, int position, int id) {
        return row(list, position).findViewById(id);
    }

    /** Taps that view of the row, as a user would, and lets the app answer. */
    static void tap(RecyclerView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        settle();
    }

    static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.ringtone_name)).getText().toString();
    }

    /** Waits for the image that Glide shows in that row's view, and gives its centre's colour. */
    static int colour(RecyclerView list, int position, int id) {
        until(() -> image(list, position, id).getDrawable() != null);
        Drawable shown = image(list, position, id).getDrawable();
        if (shown instanceof TransitionDrawable) {
            // Glide's cross-fade holds the old and the new image. Layer 1 is the new one.
            shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        Rect bounds = shown.copyBounds();
        int size = shown.getIntrinsicWidth();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The image is drawn at its intrinsic size, and the old bounds are put back so the view's
        // layout is unchanged.
        shown.setBounds(0, 0, size, size);
        shown.draw(new Canvas(bitmap));
        shown.setBounds(bounds);
        return bitmap.getPixel(size / 2, size / 2);
    }
}
