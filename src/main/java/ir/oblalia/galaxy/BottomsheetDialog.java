/*
 * Shows a bottom sheet that lets the user make one ringtone the phone's ringtone, notification
 * sound or alarm sound. Each of the three choices has a text label and an image, and both run the
 * same click logic. That logic reads the resource id and title stored in TinyDB under "last_resid"
 * and "last_real_name", then passes them to the static setSong method. setSong copies the raw
 * audio to external storage, registers the copy in MediaStore and makes it the system default for
 * the chosen type. After each click the sheet is dismissed through the static reference held by
 * RingtoneRecyclerAdapter.
 */
package ir.oblalia.galaxy;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.oblalia.galaxy.Utils.Adapters.RingtoneRecyclerAdapter;
import ir.oblalia.galaxy.Utils.AppAssistant;
import ir.oblalia.galaxy.Utils.TinyDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class BottomsheetDialog extends BottomSheetDialogFragment {
    AppAssistant appAssistant;
    TinyDB tinyDB;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.set_dialog_layout, container, false);
        appAssistant = new AppAssistant(getContext());
        tinyDB = new TinyDB(getContext());
        // Each action has a label and an image that get identical handlers, so any change to one
        // handler must be made to both.
        TextView set_ringtone = v.findViewById(R.id.set_ringtone);
        TextView set_elan = v.findViewById(R.id.set_elan);
        TextView set_alarm = v.findViewById(R.id.set_alarm);

        ImageView set_ringtone_img = v.findViewById(R.id.set_ringtone_img);
        ImageView set_elan_img = v.findViewById(R.id.set_elan_img);
        ImageView set_alarm_img = v.findViewById(R.id.set_alarm_img);

        set_ringtone_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keys are read when the user clicks, not when the view is created, so the
                // click uses whatever values are stored at that moment. The toast appears only
                // when setSong returns true.
                if (setSong(getContext(), RingtoneManager.TYPE_RINGTONE, tinyDB.getInt("last_resid"), tinyDB.getString("last_real_name")))
                    AppAssistant.ShowToast(getContext(), "به عنوان آهنگ زنگ انتخاب شد", Toast.LENGTH_LONG);
                // This dismisses the fragment stored in RingtoneRecyclerAdapter rather than
                // calling this instance's dismiss(). It runs whether setSong succeeded or not.
                RingtoneRecyclerAdapter.bottomSheetDialogFragment.dismiss();
            }
        });
        set_elan_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setSong(getContext(), RingtoneManager.TYPE_NOTIFICATION, tinyDB.getInt("last_resid"), tinyDB.getString("last_real_name")))
                    AppAssistant.ShowToast(getContext(), "به عنوان آهنگ اعلانات انتخاب شد", Toast.LENGTH_LONG);
                RingtoneRecyclerAdapter.bottomSheetDialogFragment.dismiss();
            }
        });
        set_alarm_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setSong(getContext(), RingtoneManager.TYPE_ALARM, tinyDB.getInt("last_resid"), tinyDB.getString("last_real_name")))
                    AppAssistant.ShowToast(getContext(), "به عنوان آهنگ هشدار ها انتخاب شد", Toast.LENGTH_LONG);
                RingtoneRecyclerAdapter.bottomSheetDialogFragment.dismiss();
            }
        });

        // Applies the shared app font to the three labels in bold.
        set_ringtone.setTypeface(AppAssistant.FONT, Typeface.BOLD);
        set_elan.setTypeface(AppAssistant.FONT, Typeface.BOLD);
        set_alarm.setTypeface(AppAssistant.FONT, Typeface.BOLD);

        set_ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setSong(getContext(), RingtoneManager.TYPE_RINGTONE, tinyDB.getInt("last_resid"), tinyDB.getString("last_real_name")))
                    AppAssistant.ShowToast(getContext(), "به عنوان آهنگ زنگ انتخاب شد", Toast.LENGTH_LONG);
                RingtoneRecyclerAdapter.bottomSheetDialogFragment.dismiss();
            }
        });

        set_elan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setSong(getContext(), RingtoneManager.TYPE_NOTIFICATION, tinyDB.getInt("last_resid"), tinyDB.getString("last_real_name")))
                    AppAssistant.ShowToast(getContext(), "به عنوان آهنگ اعلانات انتخاب شد", Toast.LENGTH_LONG);
                RingtoneRecyclerAdapter.bottomSheetDialogFragment.dismiss();
            }
        });

        set_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setSong(getContext(), RingtoneManager.TYPE_ALARM, tinyDB.getInt("last_resid"), tinyDB.getString("last_real_name")))
                    AppAssistant.ShowToast(getContext(), "به عنوان آهنگ هشدار ها انتخاب شد", Toast.LENGTH_LONG);
                RingtoneRecyclerAdapter.bottomSheetDialogFragment.dismiss();
            }
        });
        return v;
    }

    @Nullable
    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * Looks up the resource id of a raw file by name and builds an android.resource URI from it.
     * getIdentifier returns 0 when no raw resource has that name, so the URI then ends in "/0".
     */
    private Uri uriFromRaw(String raw_name) {
        int resID;
        resID = getContext().getResources().getIdentifier(raw_name, "raw",
                getContext().getPackageName());
        return Uri.parse("android.resource://" + getContext().getPackageName() + "/" + resID);
    }

    /**
     * Copies raw resource songId to external storage, registers the copy in MediaStore and makes
     * it the default for type: RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. Any
     * other type only inserts the row. Returns false if the copy, the insert or the setting failed.
     */
    public static boolean setSong(Context context, int type, int songId, String ringtoneTitle) {
        Random r = new Random();
        // nextInt(99999) yields 0 to 99998, so the suffix is 1 to 99999. For example, a draw of 41
        // turns the title "Tone" into the file name "Tone42". Repeated picks of the same title
        // therefore usually land in different files.
        int suffix = r.nextInt(99999) + 1;
        String path;
        // Creates the whole folder chain under the external storage root if it is not there yet.
        File mPath = new File(Environment.getExternalStorageDirectory(), "/myRingtonFolder/Audio/");
        if (!mPath.exists()) {
            mPath.mkdirs();
        }
        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myRingtonFolder/Audio/";

        // The file name is the title followed directly by the suffix digits, with no extension.
        // The doubled slash from path + "/" still resolves to the same folder.
        File mFile = new File(path + "/", ringtoneTitle + suffix);
        // Points at the raw resource with id songId inside this app's package, so the resolver can
        // open it as an asset descriptor.
        Uri mUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + songId);

        AssetFileDescriptor mFileDesc = null;
        ContentResolver mResolver = context.getContentResolver();
        try {
            // Sets resources file to descriptor
            mFileDesc = mResolver.openAssetFileDescriptor(mUri, "r");
        } catch (FileNotFoundException e) {
        }
        // If opening the descriptor failed above, mFileDesc is still null here and this throws
        // NullPointerException, which the IOException handler does not catch. Closing the input
        // stream closes the descriptor too.
        try (FileInputStream in = mFileDesc.createInputStream();
             FileOutputStream out = new FileOutputStream(mFile)) {
            // Copies in 1024-byte chunks until read returns -1 at end of stream. Writing only
            // count bytes keeps a short final chunk from adding stale buffer data.
            byte[] buf = new byte[1024];
            int count = -1;
            while ((count = in.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
        } catch (IOException e) {
            // Error while creating file
            return false;
        }
        // TITLE gets the plain title without the random suffix, so that is what the system lists.
        // SIZE is read after the copy, so it is the number of bytes written.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, mFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, ringtoneTitle);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.SIZE, mFile.length());
        values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));

        // At most one of the IS_RINGTONE, IS_NOTIFICATION and IS_ALARM flags is set. Any other
        // type value inserts the row with none of them.
        if (type == RingtoneManager.TYPE_RINGTONE) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        } else if (type == RingtoneManager.TYPE_ALARM) {
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
        }

        // getContentUriForPath picks the internal or external audio table based on where the path
        // lives. Here the path is under external storage.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(mFile.getAbsolutePath());

        // Insert it into the database
        Uri newUri = mResolver.insert(uri, values);
        // A null result means the row was not created. The method then returns false, and the
        // copied file stays on disk.
        if (newUri == null)
            return false;
        // Any Throwable from the setters falls through to the final return false, while the file
        // and the MediaStore row stay in place. For a type other than the three handled here,
        // nothing is set and true is returned.
        try {
            if (type == RingtoneManager.TYPE_RINGTONE) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                // Also writes the system setting directly alongside setActualDefaultRingtoneUri.
                // Both calls need write access to system settings; without it, false is returned.
                Settings.System.putString(mResolver, Settings.System.RINGTONE, newUri.toString());
            } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
                Settings.System.putString(mResolver, Settings.System.NOTIFICATION_SOUND, newUri.toString());
            } else if (type == RingtoneManager.TYPE_ALARM) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
                Settings.System.putString(mResolver, Settings.System.ALARM_ALERT, newUri.toString());
            }
            return true;
        } catch (Throwable t) {
        }
        return false;
    }

    /**
     * Lists the files at the root of the APK assets and copies each one, under the same name, into
     * this app's external files directory. A failure on one file is logged and the loop moves on
     * to the next.
     */
    private void copyAssets() {
        AssetManager assetManager = getContext().getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        for (String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(filename);
                // getExternalFilesDir(null) is the app-specific external folder, so an asset with
                // the same name overwrites the previous copy there.
                File outFile = new File(getContext().getExternalFilesDir(null), filename);
                out = new FileOutputStream(outFile);
                copyFile(in, out);
                // Each stream is closed and then nulled after a successful copy. On an
                // IOException, closing is skipped for that file.
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch (IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            }
        }
    }

    /**
     * Copies everything from in to out in 1024-byte chunks. It leaves both streams open, so the
     * caller must close them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
