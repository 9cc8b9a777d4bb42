/*
 * Supplies Activity_GiftThemeList's pager with one page, a ThemeListFragment2 built from the given
 * context and image loader.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

/** The single page of Activity_GiftThemeList: the gift theme list. */
public class ThemePagerAdapter extends FragmentPagerAdapter {
    Context context;
    ImageLoader imageLoader;

    public ThemePagerAdapter(FragmentManager fm, int pageNumber, Context context, ImageLoader imageLoader) {
        super(fm);
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment for this position is held yet;
        // otherwise it reuses the held one.
        return new ThemeListFragment2(context, imageLoader);
    }

    @Override
    public int getCount() {
        return 1;
    }
}
