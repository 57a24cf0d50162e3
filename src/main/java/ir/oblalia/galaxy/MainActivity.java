package ir.oblalia.galaxy;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher screen: two tabs over one ViewPager, the ringtones first and the favourites
 * second. The pager keeps both fragments alive, since each list's like button updates the other
 * fragment's views.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final int[] titles = {R.string.tab_ringtones, R.string.tab_favourites};
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 must match titles[0], the ringtones tab. The adapter calls this only
                // when that position's fragment is not already in the fragment manager.
                return position == 0 ? new MainFragment() : new FavouritesFragment();
            }

            @Override
            public int getCount() {
                // The tab count comes from titles, so a third title also needs a third branch in
                // getItem.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }
}
