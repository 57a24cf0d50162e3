/*
 * Walks through the set button's bottom sheet. Tapping a row's set button shows
 * RingtoneRecyclerAdapter's static sheet. Choosing an entry copies that raw file under external
 * storage and inserts it into MediaStore with the matching IS_ flag. The URI the insert returns is
 * then stored in the matching system setting, a toast is shown and the sheet is dismissed.
 * ShadowContentResolver records each insert, which inserted and last read back.
 */
package ir.oblalia.galaxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import ir.oblalia.galaxy.Utils.Adapters.RingtoneRecyclerAdapter;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetRingtoneTest {
    /**
     * Each test gets its own launch, because JUnit creates a new instance per test.
     */
    private final MainActivity activity = Host.start();

    @Test
    public void setsARowAsTheRingtone() throws Exception {
        set(MainFragment.main_recyclerview, 0, R.id.set_ringtone);
        // The title stored is the file name, extension included.
        ContentValues row = inserted("best_ringtone_ever.mp3", R.raw.best_ringtone_ever);
        assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertSetting(Settings.System.RINGTONE);
        assertEquals("به عنوان آهنگ زنگ انتخاب شد", ShadowToast.getTextOfLatestToast());
        // Choosing an entry must dismiss the sheet.
        assertFalse(RingtoneRecyclerAdapter.bottomSheetDialogFragment.isAdded());
    }

    @Test
    public void setsNotificationAndAlarmSounds() throws Exception {
        set(MainFragment.main_recyclerview, 3, R.id.set_elan_img);
        // Main row 3 is "city_of_stars" and row 4 is "ringtone_1".
        assertTrue(inserted("city_of_stars.mp3", R.raw.city_of_stars).getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        assertSetting(Settings.System.NOTIFICATION_SOUND);
        assertEquals("به عنوان آهنگ اعلانات انتخاب شد", ShadowToast.getTextOfLatestToast());
        assertFalse(RingtoneRecyclerAdapter.bottomSheetDialogFragment.isAdded());

        set(MainFragment.main_recyclerview, 4, R.id.set_alarm);
        assertTrue(inserted("ringtone_1.mp3", R.raw.ringtone_1).getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
        assertSetting(Settings.System.ALARM_ALERT);
        assertEquals("به عنوان آهنگ هشدار ها انتخاب شد", ShadowToast.getTextOfLatestToast());
        assertFalse(RingtoneRecyclerAdapter.bottomSheetDialogFragment.isAdded());
    }

    @Test
    public void setsAFavouriteFromTheFavouritesTab() throws Exception {
        // Liking "Amelie" (main row 2) makes it favourites row 0. That tab's entry id differs from
        // the main tab's, yet the same static sheet field is checked.
        Host.tap(MainFragment.main_recyclerview, 2, R.id.like_unlike_button);
        set(FavouritesFragment.favour_recycler, 0, R.id.set_ringtone_img);
        assertTrue(inserted("amelie.mp3", R.raw.amelie).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertSetting(Settings.System.RINGTONE);
        assertFalse(RingtoneRecyclerAdapter.bottomSheetDialogFragment.isAdded());
    }

    @Test
    public void aFailedInsertShowsNoSuccess() {
        // A provider registered under MediaStore's authority takes over its inserts; returning
        // null stands for a failed insert.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        set(MainFragment.main_recyclerview, 0, R.id.set_ringtone);
        // ShadowToast gives null when no toast has been shown at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The ringtone setting must be left unset after the failure.
        assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
    }

    private void set(RecyclerView list, int position, int entry) {
        // Opens the sheet for that row and checks it shows before clicking one of its entries.
        Host.tap(list, position, R.id.set_button);
        assertTrue(RingtoneRecyclerAdapter.bottomSheetDialogFragment.getDialog().isShowing());
        RingtoneRecyclerAdapter.bottomSheetDialogFragment.getView().findViewById(entry).performClick();
        // Settling lets the copy, the insert, the toast and the dismissal run before any
        // assertion.
        Host.settle();
    }

    /** The last MediaStore row inserted, after checking that its file holds the raw file's bytes. */
    private ContentValues inserted(String title, int raw) throws Exception {
        ShadowContentResolver.InsertStatement insert = last();
        ContentValues values = insert.getContentValues();
        File copy = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        // The copy must sit in myRingtonFolder/Audio under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "myRingtonFolder/Audio"), copy.getParentFile());
        // Only the start of the file name is checked against the title.
        assertTrue(copy.getName().startsWith(title));
        assertEquals(title, values.getAsString(MediaStore.MediaColumns.TITLE));
        try (InputStream in = activity.getResources().openRawResource(raw)) {
            // The copy must match the raw resource byte for byte.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        return values;
    }

    private ShadowContentResolver.InsertStatement last() {
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        // Takes the most recent insert; with no insert recorded, the index is -1 and get throws.
        return inserts.get(inserts.size() - 1);
    }

    /** The setting holds the URI that the insert of the copy returned. */
    private void assertSetting(String name) {
        String uri = Settings.System.getString(activity.getContentResolver(), name);
        assertTrue(uri, uri.matches(last().getUri() + "/\\d+"));
    }
}
