/*
 * Shows a list of ringtones in a RecyclerView where each row can play or stop its raw audio
 * resource, toggle a like flag and open a bottom sheet for setting it. All rows share one static
 * MediaPlayer in m, and isplaying_resid records which resource it last started, so a tap on one
 * row stops whatever is playing before starting its own sound. Likes are kept in two places: a
 * per-id "like" or "unlike" string in TinyDB decides the heart icon, while a Gson-serialized list
 * under the key "flist" in the default SharedPreferences holds the favourites themselves. After
 * each like toggle the adapter rebuilds FavouritesFragment's static list and recycler from
 * "flist".
 */
package ir.oblalia.galaxy.Utils.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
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
import ir.oblalia.galaxy.R;
import ir.oblalia.galaxy.Utils.AppAssistant;
import ir.oblalia.galaxy.Utils.Structs.RingtoneStructure;
import ir.oblalia.galaxy.Utils.TinyDB;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class RingtoneRecyclerAdapter extends RecyclerView.Adapter<RingtoneRecyclerAdapter.MyViewHolder> {


    /**
     * The player every row drives. Being static, it is shared by all instances of this adapter,
     * and playMusic swaps in a new object, so always read it through this field rather than
     * keeping a reference.
     */
    public static MediaPlayer m, m2;
    /**
     * The bottom sheet shown most recently, assigned in the set button's listener just before it
     * is shown.
     */
    public static BottomSheetDialogFragment bottomSheetDialogFragment;
    List<RingtoneStructure> DataList;
    /**
     * mainActivity is the constructor's Context and is cast to FragmentActivity when the sheet is
     * shown, so it must be one. context is taken again from each bound row and used for playback,
     * Glide and preferences; it stays null until the first bind.
     */
    Context mainActivity, context;
    /**
     * Set to false here and to true by playMusic.
     */
    boolean is_played;
    TinyDB tinyDB;
    AppAssistant appAssistant;



    //add the global variable
    private static final int FADE_DURATION = 1000; //in milliseconds

    /**
     * Resource id of the ringtone last started. It is not cleared on stop, so the click handlers
     * pair it with m.isPlaying() to tell "stop this one" from "switch to this one".
     */
    int isplaying_resid;


    /**
     * Overwritten on every bind, so it ends up holding whichever row was bound last.
     */
    MyViewHolder lastHolder;


    /**
     * Keeps the given list itself, so getItemCount and binding read its current contents.
     */
    public RingtoneRecyclerAdapter(List<RingtoneStructure> datalist, Context mainActivity) {

        this.DataList = datalist;
        this.mainActivity = mainActivity;
        // This replaces whatever player an earlier adapter left in the shared field, after
        // releasing it, as no row can reach it afterwards.
        if (m != null)
            m.release();
        m = new MediaPlayer();
        this.tinyDB = new TinyDB(mainActivity);
        this.appAssistant = new AppAssistant(mainActivity);
        this.is_played = false;

    }


    @NonNull
    @Override
    public RingtoneRecyclerAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.ringtone_recycler_layout, parent, false);

        return new RingtoneRecyclerAdapter.MyViewHolder(itemView);
    }

    /**
     * Returns the default value, so all rows share one view type.
     */
    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }

    /**
     * Returns the default, so rows have no stable ids.
     */
    @Override
    public long getItemId(int position) {

        return super.getItemId(position);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView ringtone_name;
        public ImageView like_unlike_button, play_stop_button, set_button;
        public RelativeLayout relativelayout;

        /**
         * Looks the row's views up once per inflated layout so binds reuse them.
         */
        public MyViewHolder(View view) {
            super(view);

            ringtone_name = view.findViewById(R.id.ringtone_name);
            play_stop_button = view.findViewById(R.id.play_stop_button);
            like_unlike_button = view.findViewById(R.id.like_unlike_button);
            set_button = view.findViewById(R.id.set_button);



        }
    }


    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // Refreshed on each bind, and the listeners below use this shared field rather than a
        // per-row copy.
        context = holder.set_button.getContext();
        final RingtoneStructure data = DataList.get(holder.getAdapterPosition());

        // Clears the icon first so a recycled row does not briefly show the previous row's stop
        // icon while Glide loads.
        holder.play_stop_button.setImageDrawable(null);

        this.lastHolder = holder;

        final int id = data.getId();
        final String name = data.getName();
        final String real_name = data.getReal_name();
        final int resid = data.getResid();


        holder.ringtone_name.setText(AppAssistant.toPersianNumber(name));
        holder.ringtone_name.setTypeface(AppAssistant.FONT);

        Glide.with(context).load(R.drawable.playy).into(holder.play_stop_button);


        // The key is the id as a string. A stored "like" shows the filled heart, and any other
        // value shows the empty one.
        if (tinyDB.getString(String.valueOf(id)).equals("like")) {
            Glide.with(context).load(R.drawable.likedd).into(holder.like_unlike_button);
        } else {
            Glide.with(context).load(R.drawable.notlikedd).into(holder.like_unlike_button);

        }


        // Tapping the name behaves the same as tapping the play button.
        holder.ringtone_name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Rebinding every other row reloads their play icon, so only the tapped row can
                // show the stop icon.
                for (int i = 0; i < getItemCount(); i++) {
                    if (i != holder.getAdapterPosition())
                        notifyItemChanged(i);
                }

                // Example: while A plays with isplaying_resid equal to A's resource, tapping A
                // stops it. Tapping B instead takes the else branch, which stops A and then starts
                // B.
                if (m.isPlaying() && isplaying_resid == resid) {
                    stopMusic(name);
                    Glide.with(context).load(R.drawable.playy)
                            .into(holder.play_stop_button);

                } else {
                    if (m.isPlaying()) {
                        stopMusic(name);
                        Glide.with(context).load(R.drawable.playy)
                                .into(holder.play_stop_button);
                    }
                    // isplaying_resid changes only if playMusic returns without throwing, yet the
                    // icon switches to stop either way.
                    try {
                        playMusic(real_name, name, resid);
                        isplaying_resid = resid;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Glide.with(context).load(R.drawable.stopp)
                            .into(holder.play_stop_button);
                    // This has to come after playMusic, which replaces m. A listener set earlier
                    // would sit on the released player and never fire.
                    m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Reset returns the player to idle, so isPlaying is false and the next
                            // tap on this row starts the sound again.
                            m.reset();
                            Glide.with(context).load(R.drawable.playy)
                                    .into(holder.play_stop_button);

                        }
                    });
                }

            }
        });

        // Duplicates the name listener's logic, so any change must be made in both places.
        holder.play_stop_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                for (int i = 0; i < getItemCount(); i++) {
                    if (i != holder.getAdapterPosition())
                        notifyItemChanged(i);
                }

                if (m.isPlaying() && isplaying_resid == resid) {
                    stopMusic(name);
                    Glide.with(context).load(R.drawable.playy)
                            .into(holder.play_stop_button);

                } else {
                    if (m.isPlaying()) {
                        stopMusic(name);
                        Glide.with(context).load(R.drawable.playy)
                                .into(holder.play_stop_button);
                    }
                    try {
                        playMusic(real_name, name, resid);
                        isplaying_resid = resid;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Glide.with(context).load(R.drawable.stopp)
                            .into(holder.play_stop_button);
                    m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            m.reset();
                            Glide.with(context).load(R.drawable.playy)
                                    .into(holder.play_stop_button);

                        }
                    });
                }
            }

        });

        holder.like_unlike_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Order matters: the TinyDB flag and icon change first, then "flist" is updated,
                // and only then is the favourites screen rebuilt from the freshly written list.
                if (tinyDB.getString(String.valueOf(id)).equals("like")) {

                    tinyDB.putString(String.valueOf(id), "unlike");
                    Glide.with(context).load(R.drawable.notlikedd).into(holder.like_unlike_button);
                    removeFromFavourites(id, name, real_name, resid);

                    // Relies on FavouritesFragment's static list and views having been set up
                    // already.
                    FavouritesFragment.ringtoneStructures.clear();

                    SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                    Type type = new TypeToken<List<RingtoneStructure>>() {
                    }.getType();
                    Gson gson = new Gson();

                    String jsonviews = appSharedPrefs.getString("flist", "");


                    // An empty string is the default passed to getString, meaning nothing has been
                    // stored yet, so the empty-state text shows and the volume controls are
                    // disabled.
                    if (jsonviews.equals("") || jsonviews.equals(null)) {

                        //na darim
                        FavouritesFragment.no_favour_text.setVisibility(View.VISIBLE);
                        FavouritesFragment.volume_text.setEnabled(false);
                        FavouritesFragment.volume_bar.setEnabled(false);


                    } else {

                        // Each entry is copied into a new RingtoneStructure and handed to a new
                        // adapter, replacing whatever the favourites recycler showed before.
                        List<RingtoneStructure> favourList = gson.fromJson(jsonviews, type);

                        // An empty list means favourites were stored once and have all been
                        // removed since, so the empty state shows as well.
                        if (favourList.size() == 0) {

                            //ham darim hamasho pak kardim
                            FavouritesFragment.no_favour_text.setVisibility(View.VISIBLE);
                            FavouritesFragment.volume_text.setEnabled(false);
                            FavouritesFragment.volume_bar.setEnabled(false);


                        } else {


                            for (int i = 0; i < favourList.size(); i++) {
                                int favid = favourList.get(i).getId();
                                String favname = favourList.get(i).getName();
                                String favrealname = favourList.get(i).getReal_name();
                                int favresid = favourList.get(i).getResid();

                                RingtoneStructure ringtoneStructure = new RingtoneStructure(favid, favname, favrealname, favresid);
                                FavouritesFragment.ringtoneStructures.add(ringtoneStructure);
                            }

                            FavouritesFragment.favour_recycler.setHasFixedSize(true);
                            FavouritesFragment.favour_recycler.setItemViewCacheSize(20);
                            FavouritesFragment.favour_recycler.setDrawingCacheEnabled(true);

                            // A fresh adapter and layout manager are built each time instead of
                            // notifying the old adapter of the change.
                            FavouritesRecyclerAdapter adapter = new FavouritesRecyclerAdapter(FavouritesFragment.ringtoneStructures, context);
                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
                            FavouritesFragment.favour_recycler.setLayoutManager(layoutManager);
                            FavouritesFragment.favour_recycler.setAdapter(adapter);


                        }

                    }


                } else {

                    tinyDB.putString(String.valueOf(id), "like");
                    Glide.with(context).load(R.drawable.likedd).into(holder.like_unlike_button);
                    addToFavourites(id, name, real_name, resid);

                    FavouritesFragment.ringtoneStructures.clear();

                    SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                    Type type = new TypeToken<List<RingtoneStructure>>() {
                    }.getType();
                    Gson gson = new Gson();

                    String jsonviews = appSharedPrefs.getString("flist", "");


                    // addToFavourites has just written a list holding this id, so the non-empty
                    // branch below is the one taken in practice.
                    if (jsonviews.equals("") || jsonviews.equals(null)) {

                        //na darim


                    } else {

                        List<RingtoneStructure> favourList = gson.fromJson(jsonviews, type);

                        if (favourList.size() == 0) {

                            //ham darim hamasho pak kardim

                        } else {

                            // Hides the empty-state text and re-enables the volume controls, since
                            // at least one favourite now exists.
                            FavouritesFragment.no_favour_text.setVisibility(View.GONE);
                            FavouritesFragment.volume_bar.setEnabled(true);
                            FavouritesFragment.volume_text.setEnabled(true);

                            for (int i = 0; i < favourList.size(); i++) {
                                int favid = favourList.get(i).getId();
                                String favname = favourList.get(i).getName();
                                String favrealname = favourList.get(i).getReal_name();
                                int favresid = favourList.get(i).getResid();

                                RingtoneStructure ringtoneStructure = new RingtoneStructure(favid, favname, favrealname, favresid);
                                FavouritesFragment.ringtoneStructures.add(ringtoneStructure);
                            }

                            FavouritesFragment.favour_recycler.setHasFixedSize(true);
                            FavouritesFragment.favour_recycler.setItemViewCacheSize(20);
                            FavouritesFragment.favour_recycler.setDrawingCacheEnabled(true);

                            FavouritesRecyclerAdapter adapter = new FavouritesRecyclerAdapter(FavouritesFragment.ringtoneStructures, context);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                            FavouritesFragment.favour_recycler.setLayoutManager(layoutManager);
                            FavouritesFragment.favour_recycler.setAdapter(adapter);


                        }

                    }


                }


            }
        });


        holder.set_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Saves the row's fields under the "last_" keys, the id as a string and resid as
                // an int, before the sheet opens.
                tinyDB.putString("last_real_name", real_name);
                tinyDB.putString("last_name", name);
                tinyDB.putString("last_id", String.valueOf(id));
                tinyDB.putInt("last_resid", resid);

                bottomSheetDialogFragment = new BottomsheetDialog();
                // The cast fails unless mainActivity is a FragmentActivity. getTag is read before
                // show, when the fragment has no tag yet.
                bottomSheetDialogFragment.show(((FragmentActivity) mainActivity).getSupportFragmentManager(), bottomSheetDialogFragment.getTag());


            }
        });


    }

    /**
     * A new player is created from the raw resource each time, after the old one is released.
     * Volume 1,1 is full level on both channels.
     */
    void playMusic(String filename, String showname, int resid) throws IOException {

        // Releasing first frees the old player's native resources. From here on, m refers to a
        // different object.
        m.release();
        // MediaPlayer.create returns null when the resource cannot be prepared, and the calls
        // below would then throw.
        m = MediaPlayer.create(context, resid);

        m.setVolume(1, 1);
        m.start();

        is_played = true;


    }

    /**
     * Stop then reset leaves the same player idle with isPlaying false; the object is released
     * later, by playMusic.
     */
    void stopMusic(String showname) {
        m.stop();
        m.reset();
    }


    @Override
    public int getItemCount() {
        return DataList.size();
    }


    /**
     * Removes every non-digit before parsing, so "a1b2" gives 12. A string with no digits, or with
     * more digits than an int can hold, throws NumberFormatException.
     */
    public int getInt(String sInt) {
        return Integer.parseInt(sInt.replaceAll("[\\D]", ""));
    }


    /**
     * Matches on id alone, and an empty list gives false.
     */
    boolean contains(List<RingtoneStructure> list, final int id) {
        return list.stream().filter(o -> o.getId() == id).findFirst().isPresent();
    }

    /**
     * Reads "flist", appends the entry unless its id is already there, writes the list back and
     * shows a long toast.
     */
    void addToFavourites(int id, String name, String real_name, int resid) {

        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Type type = new TypeToken<List<RingtoneStructure>>() {
        }.getType();
        Gson gson = new Gson();

        String jsonviews = appSharedPrefs.getString("flist", "");


        // The empty default means the key was never written, so the list is started with this
        // single entry.
        if (jsonviews.equals("") || jsonviews.equals(null)) {

            // first time we put something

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
            // Deduplicates by id only: a second like for the same id leaves the stored entry, with
            // its old name and resource, as it was.
            if (!contains(viewslist, id)) {
                viewslist.add(data);
            }

            SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
            String json = gson.toJson(viewslist);
            prefsEditor.putString("flist", json);
            prefsEditor.commit();
            prefsEditor.apply();

        }


        AppAssistant.ShowToast(context, "به علاقه مندی ها اضافه شد", Toast.LENGTH_LONG);


    }

    /**
     * Expects "flist" to hold a JSON list. It is called only from the unlike branch, which runs
     * when TinyDB marks the id as liked.
     */
    void removeFromFavourites(int id, String name, String real_name, int resid) {
        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Type type = new TypeToken<List<RingtoneStructure>>() {
        }.getType();
        Gson gson = new Gson();

        String jsonviews = appSharedPrefs.getString("flist", "");

        List<RingtoneStructure> viewslist = gson.fromJson(jsonviews, type);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();


        // Removes the first entry with a matching id and stops there, so index shifts after the
        // removal do not matter. If no entry matches, the list is written back unchanged.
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

        AppAssistant.ShowToast(context, "از علاقه مندی ها حذف شد", Toast.LENGTH_LONG);


    }

    /**
     * Grows the view from zero to full size around its centre over FADE_DURATION, which is 1000
     * ms.
     */
    private void setScaleAnimation(View view) {
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }

    /**
     * A null drawable gives false. A BitmapDrawable also needs a non-null bitmap, while any other
     * drawable type counts as an image.
     */
    private boolean hasImage(@NonNull ImageView view) {
        Drawable drawable = view.getDrawable();
        boolean hasImage = (drawable != null);

        if (hasImage && (drawable instanceof BitmapDrawable)) {
            hasImage = ((BitmapDrawable) drawable).getBitmap() != null;
        }

        return hasImage;
    }


}
