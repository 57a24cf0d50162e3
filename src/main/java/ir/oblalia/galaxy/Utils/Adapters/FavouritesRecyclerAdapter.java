/*
 * Binds a list of favourite ringtones to RecyclerView rows, each with play/stop, like/unlike and
 * set controls. Playback goes through one static MediaPlayer m that every row and adapter instance
 * shares, so starting a ringtone in any row replaces whatever was playing. Like state is kept per
 * ringtone id in TinyDB as "like" or "unlike". The favourites list itself is stored as Gson JSON
 * under the "flist" key in the default SharedPreferences. Unliking a row removes it from the
 * static DataList and rebuilds the main fragment's adapter; when the list empties, the favourites
 * fragment's empty-state text shows and its volume controls are disabled.
 */
package ir.oblalia.galaxy.Utils.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.oblalia.galaxy.BottomsheetDialog;
import ir.oblalia.galaxy.FavouritesFragment;
import ir.oblalia.galaxy.MainFragment;
import ir.oblalia.galaxy.R;
import ir.oblalia.galaxy.Utils.AppAssistant;
import ir.oblalia.galaxy.Utils.Structs.RingtoneStructure;
import ir.oblalia.galaxy.Utils.TinyDB;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FavouritesRecyclerAdapter extends RecyclerView.Adapter<FavouritesRecyclerAdapter.MyViewHolder> {
    private static final int FADE_DURATION = 1000;
    /**
     * Static, so all instances share one list; each constructor overwrites it, and the like
     * handler removes rows from this same list.
     */
    public static List<RingtoneStructure> DataList;
    public static MediaPlayer m, m2;
    MyViewHolder lastHolder;
    Context mainActivity;
    boolean is_played;
    TinyDB tinyDB;
    AppAssistant appAssistant;
    /**
     * Refreshed from each bound row's view; click handlers, Glide calls and the preference methods
     * use whichever context the last bind stored.
     */
    Context context;

    /**
     * Takes datalist as the shared DataList and starts with a fresh, idle player in m.
     */
    public FavouritesRecyclerAdapter(List<RingtoneStructure> datalist, Context mainActivity) {
        this.DataList = datalist;
        this.mainActivity = mainActivity;
        // A new player is assigned to the shared static field. The player an earlier adapter left
        // there is released first, as no row can reach it afterwards.
        if (m != null)
            m.release();
        m = new MediaPlayer();
        this.tinyDB = new TinyDB(mainActivity);
        this.appAssistant = new AppAssistant(mainActivity);
        is_played = false;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ringtone_recycler_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        context = holder.set_button.getContext();
        // Reads by the holder's adapter position rather than the position argument.
        final RingtoneStructure data = DataList.get(holder.getAdapterPosition());

        // Clears any icon left from the row's previous item before Glide sets the play icon.
        holder.play_stop_button.setImageDrawable(null);

        lastHolder = holder;
        final int id = data.getId();
        final String name = data.getName();
        final String real_name = data.getReal_name();
        final int resid = data.getResid();

        holder.ringtone_name.setText(AppAssistant.toPersianNumber(name));
        holder.ringtone_name.setTypeface(AppAssistant.FONT);

        // Every bind resets the button to play; the click handlers rebind other rows to rely on
        // this.
        Glide.with(context)
                .load(R.drawable.playy)
                .into(holder.play_stop_button);

        // Only the exact stored value "like" counts as liked; any other value shows the not-liked
        // icon.
        if (tinyDB.getString(String.valueOf(id)).equals("like")) {
            Glide.with(context)
                    .load(R.drawable.likedd)
                    .into(holder.like_unlike_button);
        } else
            Glide.with(context)
                    .load(R.drawable.notlikedd)
                    .into(holder.like_unlike_button);


        holder.play_stop_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rebinds every other row so each shows play again, since m may be playing another
                // row's ringtone; this row is skipped so its own icon is set below.
                for (int i = 0; i < getItemCount(); i++) {
                    if (i != holder.getAdapterPosition())
                        notifyItemChanged(i);
                }

                // isPlaying reflects the shared player. So if another row's ringtone is playing,
                // tapping this row stops it and shows play here instead of starting this row's
                // ringtone.
                if (m.isPlaying()) {
                    stopMusic(name);
                    Glide.with(context)
                            .load(R.drawable.playy)
                            .into(holder.play_stop_button);

                } else {
                    try {
                        // playMusic replaces m, so the completion listener must be set after it,
                        // on the new player.
                        playMusic(real_name, name, resid);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Glide.with(context)
                            .load(R.drawable.stoop)
                            .into(holder.play_stop_button);

                    // On natural end the player is reset and this row's button returns to play.
                    m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            m.reset();
                            Glide.with(context)
                                    .load(R.drawable.playy)
                                    .into(holder.play_stop_button);

                        }
                    });
                }

            }
        });

        // Tapping the name behaves exactly like the play/stop button.
        holder.ringtone_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < getItemCount(); i++) {
                    if (i != holder.getAdapterPosition())
                        notifyItemChanged(i);
                }

                if (m.isPlaying()) {
                    stopMusic(name);
                    Glide.with(context)
                            .load(R.drawable.playy)
                            .into(holder.play_stop_button);

                } else {
                    try {
                        playMusic(real_name, name, resid);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Glide.with(context)
                            .load(R.drawable.stoop)
                            .into(holder.play_stop_button);
                    m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            m.reset();
                            Glide.with(context)
                                    .load(R.drawable.playy)
                                    .into(holder.play_stop_button);

                        }
                    });
                }
            }
        });

        holder.like_unlike_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the stored value: "like" becomes "unlike" and the row is removed;
                // anything else becomes "like" and the ringtone is added to "flist".
                if (tinyDB.getString(String.valueOf(id)).equals("like")) {
                    tinyDB.putString(String.valueOf(id), "unlike");

                    Glide.with(context)
                            .load(R.drawable.notlikedd)
                            .into(holder.like_unlike_button);

                    // Updates the stored JSON before the in-memory list shrinks.
                    removeFromFavourites(id, name, real_name, resid);

                    // The holder's current position is used, not the one captured at bind time,
                    // so earlier removals that are not laid out yet are counted.
                    final int current = holder.getAdapterPosition();
                    DataList.remove(current);
                    notifyItemRemoved(current);
                    // Rows after the removed one are rebound.
                    notifyItemRangeChanged(current, DataList.size());

                    // A new adapter over MainFragment's ringtone list is installed so those rows
                    // rebind with the changed like state.
                    final RingtoneRecyclerAdapter ringtoneRecyclerAdapter = new RingtoneRecyclerAdapter(MainFragment.ringtoneList, context);
                    MainFragment.main_recyclerview.setAdapter(ringtoneRecyclerAdapter);
                    ringtoneRecyclerAdapter.notifyDataSetChanged();

                    if (DataList.size() == 0) {
                        FavouritesFragment.no_favour_text.setVisibility(View.VISIBLE);
                        FavouritesFragment.volume_text.setEnabled(false);
                        FavouritesFragment.volume_bar.setEnabled(false);
                    }

                } else {
                    tinyDB.putString(String.valueOf(id), "like");

                    Glide.with(context)
                            .load(R.drawable.likedd)
                            .into(holder.like_unlike_button);

                    // Duplicates are skipped by id, so liking a ringtone already in "flist" leaves
                    // one entry for it.
                    addToFavourites(id, name, real_name, resid);

                }
            }
        });

        holder.set_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the chosen ringtone under fixed "last_*" keys; the bottom sheet is
                // created with no arguments, so these keys are the only data this handler passes
                // along.
                tinyDB.putString("last_real_name", real_name);
                tinyDB.putString("last_name", name);
                tinyDB.putString("last_id", String.valueOf(id));
                tinyDB.putInt("last_resid", resid);

                // The dialog is kept in RingtoneRecyclerAdapter's static field; mainActivity must
                // be a FragmentActivity, or the cast throws ClassCastException.
                RingtoneRecyclerAdapter.bottomSheetDialogFragment = new BottomsheetDialog();
                RingtoneRecyclerAdapter.bottomSheetDialogFragment.show(((FragmentActivity) mainActivity).getSupportFragmentManager(), RingtoneRecyclerAdapter.bottomSheetDialogFragment.getTag());

            }
        });

    }

    /**
     * This plays the raw resource resid. filename and showname are not used. The old player is
     * stopped and released before a new one replaces it.
     */
    void playMusic(String filename, String showname, int resid) throws IOException {
        m.stop();
        m.release();


        // MediaPlayer.create returns an already prepared player, so start can follow directly.
        m = MediaPlayer.create(context, resid);
        // Full volume on both channels.
        m.setVolume(1f, 1f);
        m.start();
        is_played = true;
    }

    void stopMusic(String showname) {
        // reset returns m to the idle state without releasing it.
        m.stop();
        m.reset();
    }

    /**
     * Linear scan by id; returns true on the first match and false for an empty list.
     */
    boolean contains(List<RingtoneStructure> list, int id) {
        for (RingtoneStructure item : list) {
            if (item.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the stored list, appends the ringtone unless its id is present, writes it back and
     * shows a long toast. Example: with [3] stored, adding 5 gives [3, 5]; adding 3 again rewrites
     * [3].
     */
    void addToFavourites(int id, String name, String real_name, int resid) {

        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The TypeToken carries the generic List<RingtoneStructure> type, so Gson builds
        // RingtoneStructure items rather than maps.
        Type type = new TypeToken<List<RingtoneStructure>>() {
        }.getType();
        Gson gson = new Gson();
        String jsonviews = appSharedPrefs.getString("flist", "");
        // An empty string is the default when "flist" was never written, so a new one-item list is
        // started.
        if (jsonviews.equals("") || jsonviews.equals(null)) {
            List<RingtoneStructure> viewedList = new ArrayList<>();
            RingtoneStructure data = new RingtoneStructure(id, name, real_name, resid);
            viewedList.add(data);
            SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
            String json = gson.toJson(viewedList);
            prefsEditor.putString("flist", json);
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            List<RingtoneStructure> viewslist = gson.fromJson(jsonviews, type);
            RingtoneStructure data = new RingtoneStructure(id, name, real_name, resid);

            if (!contains(viewslist, id)) {
                viewslist.add(data);
            }
            SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
            String json = gson.toJson(viewslist);
            prefsEditor.putString("flist", json);
            prefsEditor.commit();
            prefsEditor.apply();
        }
        AppAssistant.ShowToast(context, "\u0628\u0647 \u0639\u0644\u0627\u0642\u0647 \u0645\u0646\u062f\u06cc \u0647\u0627 \u0627\u0636\u0627\u0641\u0647 \u0634\u062f", Toast.LENGTH_LONG);
    }

    /**
     * Removes only the first entry whose id matches, then writes the list back and shows a long
     * toast. Example: [3, 5, 3] with id 3 becomes [5, 3].
     */
    void removeFromFavourites(int id, String name, String realname, int resid) {

        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Type type = new TypeToken<List<RingtoneStructure>>() {
        }.getType();
        Gson gson = new Gson();
        String jsonviews = appSharedPrefs.getString("flist", "");
        List<RingtoneStructure> viewslist = gson.fromJson(jsonviews, type);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();

        for (int i = 0; i < viewslist.size(); i++) {
            if (viewslist.get(i).getId() == id) {
                viewslist.remove(i);
                break;
            }
        }
        String json = gson.toJson(viewslist);
        prefsEditor.putString("flist", json);
        prefsEditor.commit();
        prefsEditor.apply();

        AppAssistant.ShowToast(context, "\u0627\u0632 \u0639\u0644\u0627\u0642\u0647 \u0645\u0646\u062f\u06cc \u0647\u0627 \u062d\u0630\u0641 \u0634\u062f", Toast.LENGTH_LONG);
    }

    /**
     * Grows the view from zero to full size about its centre over FADE_DURATION milliseconds.
     */
    private void setScaleAnimation(View view) {
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    private boolean hasImage(@NonNull ImageView view) {
        Drawable drawable = view.getDrawable();
        boolean hasImage = (drawable != null);

        // A BitmapDrawable counts only while it holds a bitmap; any other non-null drawable counts
        // as an image.
        if (hasImage && (drawable instanceof BitmapDrawable)) {
            hasImage = ((BitmapDrawable) drawable).getBitmap() != null;
        }
        return hasImage;
    }

    /**
     * Drops every non-digit before parsing, so "a1b2" gives 12; a string with no digits leaves ""
     * and parseInt throws NumberFormatException.
     */
    public int getInt(String s) {
        return Integer.parseInt(s.replaceAll("[\\D]", ""));
    }

    @Override
    public int getItemCount() {
        // Counts the shared static list, so removals made by the like handler are reflected.
        return DataList.size();
    }

    /**
     * Holds the row's views, looked up once when the row layout is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView ringtone_name;
        public RelativeLayout relativelayout;
        public ImageView play_stop_button, like_unlike_button, set_button;

        public MyViewHolder(View view) {
            super(view);
            ringtone_name = view.findViewById(R.id.ringtone_name);
            play_stop_button = view.findViewById(R.id.play_stop_button);
            like_unlike_button = view.findViewById(R.id.like_unlike_button);
            set_button = view.findViewById(R.id.set_button);
        }
    }
}
