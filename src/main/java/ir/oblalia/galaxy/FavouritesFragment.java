/*
 * Lists the user's favourite ringtones and offers a slider for the media volume. The favourites
 * are stored as a JSON array under "flist" in the default SharedPreferences. onCreateView parses
 * that array with Gson, copies each entry into the static ringtoneStructures list and binds a
 * FavouritesRecyclerAdapter to that list. When the stored text is empty or the parsed list has no
 * items, it shows no_favour_text and disables the volume label and slider instead. The static view
 * fields are reassigned on every onCreateView, so they always point at the most recently inflated
 * layout.
 */
package ir.oblalia.galaxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.oblalia.galaxy.Utils.Adapters.FavouritesRecyclerAdapter;
import ir.oblalia.galaxy.Utils.AppAssistant;
import ir.oblalia.galaxy.Utils.Structs.RingtoneStructure;
import ir.oblalia.galaxy.Utils.TinyDB;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class FavouritesFragment extends Fragment{

    AppAssistant appAssistant;
    TinyDB tinyDB;
    /**
     * This static list is shared with the adapter. It is cleared and refilled in onCreateView
     * whenever favourites exist.
     */
    public static List<RingtoneStructure> ringtoneStructures = new ArrayList<>();
    public static RecyclerView favour_recycler;
    public static TextView no_favour_text, volume_text;
    public static AudioManager audioManager;
    public static DiscreteSeekBar volume_bar;

    public FavouritesFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favourites_fragment, container, false);
        favour_recycler = view.findViewById(R.id.favour_recycler);
        no_favour_text = view.findViewById(R.id.no_favour_text);
        tinyDB = new TinyDB(getContext());
        appAssistant = new AppAssistant(getContext());
        no_favour_text.setTypeface(AppAssistant.FONT);
        volume_bar = view.findViewById(R.id.volume_bar);
        volume_text = view.findViewById(R.id.volume_text);
        volume_text.setTypeface(AppAssistant.FONT, Typeface.BOLD);

        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The anonymous TypeToken subclass keeps the generic List<RingtoneStructure> type, so Gson
        // builds RingtoneStructure items rather than untyped maps.
        Type type = new TypeToken<List<RingtoneStructure>>() {
        }.getType();
        Gson gson = new Gson();
        // Returns "" when the key has never been written, and that leads to the empty-state branch
        // below.
        String jsonviews = appSharedPrefs.getString("flist", "");

        // With nothing stored, no list is built and the volume controls are disabled. The seek bar
        // listener is still attached further down.
        if(jsonviews.equals("") || jsonviews.equals(null)){
            no_favour_text.setVisibility(View.VISIBLE);
            volume_text.setEnabled(false);
            volume_bar.setEnabled(false);

        }else {
            List<RingtoneStructure> favourList = gson.fromJson(jsonviews, type);

            // An empty JSON array gets the same treatment as a missing value.
            if (favourList.size() == 0){
                no_favour_text.setVisibility(View.VISIBLE);
                volume_text.setEnabled(false);
                volume_bar.setEnabled(false);
            }else{
                ringtoneStructures.clear();
                // Builds a new RingtoneStructure from the id, name, real_name and resid of each
                // parsed item, in stored order.
                for (int i = 0; i<favourList.size(); i++){

                    int id = favourList.get(i).getId();
                    String name = favourList.get(i).getName();
                    String real_name = favourList.get(i).getReal_name();
                    int resid = favourList.get(i).getResid();
                    RingtoneStructure struct = new RingtoneStructure(id, name, real_name, resid);

                    ringtoneStructures.add(struct);
                }

                // The list's item views keep a fixed size, up to 20 off-screen item views are
                // cached, and drawing cache is turned on.
                favour_recycler.setHasFixedSize(true);
                favour_recycler.setItemViewCacheSize(20);
                favour_recycler.setDrawingCacheEnabled(true);
                FavouritesRecyclerAdapter adapter = new FavouritesRecyclerAdapter(ringtoneStructures, getActivity());

                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                favour_recycler.setLayoutManager(layoutManager);
                favour_recycler.setAdapter(adapter);

            }
        }

        // Runs in both branches, so audioManager is set before any slider change can reach the
        // listener.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        volume_bar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // The slider value goes straight to STREAM_MUSIC as the volume index, with no
                // scaling. Flags of 0 mean no system volume UI is shown. The value is applied
                // whether or not the change came from the user.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value,0);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        return view;
    }
}
