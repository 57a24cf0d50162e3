/*
 * Builds the screen that lists the app's bundled ringtones and lets the user set the media volume.
 * On each view creation, onCreateView inflates the layout and empties the shared static ringtone
 * list. It then refills the list with 66 fixed entries in a set order and hands it to a
 * RingtoneRecyclerAdapter shown in a vertical RecyclerView. A DiscreteSeekBar writes its value
 * straight to the system music stream volume. The list and the RecyclerView are static, so other
 * code can reach the most recently built ones.
 */
package ir.oblalia.galaxy;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.oblalia.galaxy.Utils.Adapters.RingtoneRecyclerAdapter;
import ir.oblalia.galaxy.Utils.AppAssistant;
import ir.oblalia.galaxy.Utils.Structs.RingtoneStructure;
import ir.oblalia.galaxy.Utils.TinyDB;

import java.util.ArrayList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class MainFragment extends Fragment {
    /**
     * Shared by every instance of this fragment, and its order is the on-screen order. It is
     * refilled from empty in each onCreateView rather than being kept per view.
     */
    public static List<RingtoneStructure> ringtoneList = new ArrayList<>();
    AppAssistant appAssistant;
    TinyDB tinyDB;
    TextView volume_text;
    DiscreteSeekBar volume_bar;
    /**
     * Static reference that is reassigned on every onCreateView, so it always points at the
     * RecyclerView of the latest inflated layout, even after that view has been destroyed.
     */
    public static RecyclerView main_recyclerview;
    /**
     * Assigned in onCreateView before the seek bar listener is registered, so the listener only
     * runs once this is set.
     */
    private AudioManager audioManager = null;
    private boolean isUserScrolling = false;
    private boolean isListGoingUp = true;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        View view =inflater.inflate(R.layout.main_fragment,container,false);
        appAssistant = new AppAssistant(getContext());
        tinyDB = new TinyDB(getContext());
        // Must run before the adds below. Without it, the static list would keep earlier entries,
        // holding 132 items on the second view creation, 198 on the third, and so on.
        ringtoneList.clear();
        volume_text=view.findViewById(R.id.volume_text);
        // Applies bold style on top of the shared FONT typeface held by AppAssistant.
        volume_text.setTypeface(AppAssistant.FONT, Typeface.BOLD);
        volume_bar=view.findViewById(R.id.volume_bar);
        main_recyclerview=view.findViewById(R.id.main_recyclerview);
        // Each entry takes a running number, a title string, a file name string and an R.raw
        // resource id, which refers to a file bundled under res/raw. The numbers run from 1 to 66
        // in the same order the entries are added below.
        RingtoneStructure data1 = new RingtoneStructure(1,"Best ringtone ever","best_ringtone_ever.mp3",R.raw.best_ringtone_ever);
        RingtoneStructure data2 = new RingtoneStructure(2,"Salsa ringtone","salsaringtone.mp3",R.raw.salsa_rington);
        RingtoneStructure data3 = new RingtoneStructure(3,"Amelie","amelie.mp3",R.raw.amelie);
        RingtoneStructure data4 = new RingtoneStructure(4,"City of stars","city_of_stars.mp3",R.raw.city_of_stars);
        RingtoneStructure data5 = new RingtoneStructure(5,"ringtone 1","ringtone_1.mp3",R.raw.ringtone_1);
        RingtoneStructure data6 = new RingtoneStructure(6,"ringtone 2","ringtone_2.mp3",R.raw.ringtone_2);
        RingtoneStructure data7 = new RingtoneStructure(7,"ringtone 3","ringtone_3.mp3",R.raw.ringtone_3);
        RingtoneStructure data8 = new RingtoneStructure(8,"Aqua","aqua.mp3",R.raw.aqua);
        RingtoneStructure data9 = new RingtoneStructure(9,"Basic bell","basic_bell.mp3",R.raw.basic_bell);
        RingtoneStructure data10 = new RingtoneStructure(10,"Beep beep","beep_beep.mp3",R.raw.beep_beep);
        RingtoneStructure data11 = new RingtoneStructure(11,"Beep once","beep_once.mp3",R.raw.beep_once);
        RingtoneStructure data12 = new RingtoneStructure(12,"Bell boy","bell_boy.mp3",R.raw.bellboy);
        RingtoneStructure data13 = new RingtoneStructure(13,"Blues","blues.mp3",R.raw.blues);
        RingtoneStructure data14 = new RingtoneStructure(14,"Chamber","chamber.mp3",R.raw.chamber);
        RingtoneStructure data15 = new RingtoneStructure(15,"City lights","citylights.mp3",R.raw.city_lights);
        RingtoneStructure data16 = new RingtoneStructure(16,"Coffee","coffee.mp3",R.raw.coffee);
        RingtoneStructure data17 = new RingtoneStructure(17,"Constellation","constellation.mp3",R.raw.constellation);
        RingtoneStructure data18 = new RingtoneStructure(18,"Donkey","donkey.mp3",R.raw.donkey);
        RingtoneStructure data19 = new RingtoneStructure(19,"Friday","friday.mp3",R.raw.friday);
        RingtoneStructure data20 = new RingtoneStructure(20,"Holiday","holiday.mp3",R.raw.holiday);
        RingtoneStructure data21 = new RingtoneStructure(21,"Ice cream","icecream.mp3",R.raw.ice_cream);
        RingtoneStructure data22 = new RingtoneStructure(22,"Lullaby","lullaby.mp3",R.raw.lullaby);
        RingtoneStructure data23 = new RingtoneStructure(23,"Mood","mood.mp3",R.raw.mood);
        RingtoneStructure data24 = new RingtoneStructure(24,"Morning glory","morningglory.mp3",R.raw.morning_glory);
        RingtoneStructure data25 = new RingtoneStructure(25,"One step forward","one_step_forward.mp3",R.raw.one_step_forward);
        RingtoneStructure data26 = new RingtoneStructure(26,"Orange","orange.mp3",R.raw.orange);
        RingtoneStructure data27 = new RingtoneStructure(27,"Over the horizon","over_the_horizon.mp3",R.raw.over_the_horizon);
        RingtoneStructure data28 = new RingtoneStructure(28,"Pianist","pianist.mp3",R.raw.pianist);
        RingtoneStructure data29 = new RingtoneStructure(29,"Rose","rose.mp3",R.raw.rose);
        RingtoneStructure data30 = new RingtoneStructure(30,"Rush","rush.mp3",R.raw.rush);
        RingtoneStructure data31 = new RingtoneStructure(31,"Shimmer","shimmer.mp3",R.raw.shimmer);
        RingtoneStructure data32 = new RingtoneStructure(32,"Skyscraper","skyscraper.mp3",R.raw.skyscraper);
        RingtoneStructure data33 = new RingtoneStructure(33,"Sparkle","sparkle.mp3",R.raw.sparkle);
        RingtoneStructure data34 = new RingtoneStructure(34,"Stairway","stairway.mp3",R.raw.stairway);
        RingtoneStructure data35 = new RingtoneStructure(35,"Sunset","sunset.mp3",R.raw.sunset);
        RingtoneStructure data36 = new RingtoneStructure(36,"Time up","time_up.mp3",R.raw.time_up);
        RingtoneStructure data37 = new RingtoneStructure(37,"Wood","wood.mp3",R.raw.wood);

        // This group continues the numbering from 38 through 66. As above, the R.raw argument is
        // the resource id of each entry's bundled file.
        RingtoneStructure data38 = new RingtoneStructure(38,"Buzz","turkey_28.mp3",R.raw.buzz);
        RingtoneStructure data39 = new RingtoneStructure(39,"Charm","turkey_29.mp3",R.raw.charm);
        RingtoneStructure data40 = new RingtoneStructure(40,"Charming bell","turkey_30.mp3",R.raw.charming_bell);
        RingtoneStructure data41 = new RingtoneStructure(41,"Clue","turkey_31.mp3",R.raw.clue);
        RingtoneStructure data42 = new RingtoneStructure(42,"Conga","turkey_32.mp3",R.raw.conga);
        RingtoneStructure data43 = new RingtoneStructure(43,"Contact","turkey_33.mp3",R.raw.contact);
        RingtoneStructure data44 = new RingtoneStructure(44,"Ding dong","turkey_34.mp3",R.raw.ding_dong);
        RingtoneStructure data45 = new RingtoneStructure(45,"Harpsichord","turkey_35.mp3",R.raw.harpsichord);
        RingtoneStructure data46 = new RingtoneStructure(46,"Hello","turkey_36.mp3",R.raw.hello);
        RingtoneStructure data47 = new RingtoneStructure(47,"Letter","turkey_37.mp3",R.raw.letter);
        RingtoneStructure data48 = new RingtoneStructure(48,"Lucky","turkey_38.mp3",R.raw.lucky);
        RingtoneStructure data49 = new RingtoneStructure(49,"Moonlight","turkey_39.mp3",R.raw.moonlight);
        RingtoneStructure data50 = new RingtoneStructure(50,"One drop","turkey_40.mp3",R.raw.one_drop);
        RingtoneStructure data51 = new RingtoneStructure(51,"Organ","turkey_40.mp3",R.raw.organ);
        RingtoneStructure data52 = new RingtoneStructure(52,"Piano","turkey_40.mp3",R.raw.piano);
        RingtoneStructure data53 = new RingtoneStructure(53,"Pizzicato","turkey_40.mp3",R.raw.pizzicato);
        RingtoneStructure data54 = new RingtoneStructure(54,"Play","turkey_40.mp3",R.raw.play);
        RingtoneStructure data55 = new RingtoneStructure(55,"Ready","turkey_40.mp3",R.raw.ready);
        RingtoneStructure data56 = new RingtoneStructure(56,"Rise","turkey_40.mp3",R.raw.rise);
        RingtoneStructure data57 = new RingtoneStructure(57,"S dew drops","turkey_40.mp3",R.raw.s_dew_drops);
        RingtoneStructure data58 = new RingtoneStructure(58,"S good news","turkey_40.mp3",R.raw.s_good_news);
        RingtoneStructure data59 = new RingtoneStructure(59,"S knock","turkey_40.mp3",R.raw.s_knock);
        RingtoneStructure data60 = new RingtoneStructure(60,"S one time","turkey_40.mp3",R.raw.s_on_time);
        RingtoneStructure data61 = new RingtoneStructure(61,"S opener","turkey_40.mp3",R.raw.s_opener);
        RingtoneStructure data62 = new RingtoneStructure(62,"Skyline","turkey_40.mp3",R.raw.skyline);
        RingtoneStructure data63 = new RingtoneStructure(63,"Smile","turkey_40.mp3",R.raw.smile);
        RingtoneStructure data64 = new RingtoneStructure(64,"Twinkle","turkey_40.mp3",R.raw.twinkle);
        RingtoneStructure data65 = new RingtoneStructure(65,"Whisple","turkey_40.mp3",R.raw.whisper);
        RingtoneStructure data66 = new RingtoneStructure(66,"Zip","turkey_40.mp3",R.raw.zip);

        // Adding in ascending order makes each list index equal to the entry number minus one; for
        // example, data10 lands at index 9 and is the tenth row.
        ringtoneList.add(data1);
        ringtoneList.add(data2);
        ringtoneList.add(data3);
        ringtoneList.add(data4);
        ringtoneList.add(data5);
        ringtoneList.add(data6);
        ringtoneList.add(data7);
        ringtoneList.add(data8);
        ringtoneList.add(data9);
        ringtoneList.add(data10);
        ringtoneList.add(data11);
        ringtoneList.add(data12);
        ringtoneList.add(data13);
        ringtoneList.add(data14);
        ringtoneList.add(data15);
        ringtoneList.add(data16);
        ringtoneList.add(data17);
        ringtoneList.add(data18);
        ringtoneList.add(data19);
        ringtoneList.add(data20);
        ringtoneList.add(data21);
        ringtoneList.add(data22);
        ringtoneList.add(data23);
        ringtoneList.add(data24);
        ringtoneList.add(data25);
        ringtoneList.add(data26);
        ringtoneList.add(data27);
        ringtoneList.add(data28);
        ringtoneList.add(data29);
        ringtoneList.add(data30);
        ringtoneList.add(data31);
        ringtoneList.add(data32);
        ringtoneList.add(data33);
        ringtoneList.add(data34);
        ringtoneList.add(data35);
        ringtoneList.add(data36);
        ringtoneList.add(data37);

        // Entries 38 to 66 follow, bringing the list to 66 items, which is the same count the view
        // cache below is sized for.
        ringtoneList.add(data38);
        ringtoneList.add(data39);
        ringtoneList.add(data40);
        ringtoneList.add(data41);
        ringtoneList.add(data42);
        ringtoneList.add(data43);
        ringtoneList.add(data44);
        ringtoneList.add(data45);
        ringtoneList.add(data46);
        ringtoneList.add(data47);
        ringtoneList.add(data48);
        ringtoneList.add(data49);
        ringtoneList.add(data50);
        ringtoneList.add(data51);
        ringtoneList.add(data52);
        ringtoneList.add(data53);
        ringtoneList.add(data54);
        ringtoneList.add(data55);
        ringtoneList.add(data56);
        ringtoneList.add(data57);
        ringtoneList.add(data58);
        ringtoneList.add(data59);
        ringtoneList.add(data60);
        ringtoneList.add(data61);
        ringtoneList.add(data62);
        ringtoneList.add(data63);
        ringtoneList.add(data64);
        ringtoneList.add(data65);
        ringtoneList.add(data66);
        // Declares that adapter content changes do not alter the RecyclerView's own size, so it
        // can skip re-measuring itself when items change.
        main_recyclerview.setHasFixedSize(true);
        // With a cache of 66, equal to the list length, every row that scrolls off screen can stay
        // bound and need not be rebound when it returns. If entries beyond 66 were added, the
        // extra off-screen rows would go back to normal recycling.
        main_recyclerview.setItemViewCacheSize(66);
        // Turns on the View drawing cache for the RecyclerView itself, not for its individual
        // rows.
        main_recyclerview.setDrawingCacheEnabled(true);
        // The adapter receives the freshly filled static list together with the hosting activity,
        // rather than the fragment's context.
        RingtoneRecyclerAdapter ringtoneRecyclerAdapter = new RingtoneRecyclerAdapter(ringtoneList,getActivity());
        // A default LinearLayoutManager lays rows out vertically from top to bottom, so entry 1
        // appears first and entry 66 last.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        main_recyclerview.setLayoutManager(linearLayoutManager);
        // The layout manager is set before the adapter, so the first layout pass already has both.
        main_recyclerview.setAdapter(ringtoneRecyclerAdapter);

        // getContext() returns the host here because onCreateView runs while the fragment is
        // attached.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        volume_bar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // The slider value is passed unscaled as the STREAM_MUSIC volume index, so each
                // bar step is one device volume step; for example, a value of 7 sets index 7.
                // fromUser is not checked, so changing the progress from code also changes the
                // system volume. Flag 0 shows no volume panel and plays no feedback sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        // The inflated view is returned fully wired, with its adapter, layout manager and volume
        // listener already attached.
        return view;
    }
}
