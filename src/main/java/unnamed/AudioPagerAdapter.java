/*
 * Supplies two pages: the app's song list at position 0 and the device's audio picker at every
 * other position.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** The two pages of Activity_AudioSelect: the app's songs, then the device's audio. */
public class AudioPagerAdapter extends FragmentPagerAdapter {
    Context context;

    public AudioPagerAdapter(FragmentManager fm, int tabIndex, Context context, int mindex) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new MusicListFragment(context);
        }
        // Any position other than 0 gives the device-audio page.
        return new AudioPickerFragment(context);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Page titles follow the same split as getItem.
        return position == 0 ? "Love Songs" : "My Music";
    }
}
