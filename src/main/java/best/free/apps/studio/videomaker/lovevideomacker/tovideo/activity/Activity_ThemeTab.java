/*
 * Shows a tabbed ViewPager backed by TabPagerAdapter, with the screen kept on while the activity
 * is open. onCreate calls initView, which sets the layout and sets up the shared ImageLoader
 * before setupViewPager hands that loader to the adapter. The adapter always starts on the first
 * page. Back always finishes with RESULT_CANCELED, and onDestroy stops the loader and empties its
 * memory cache.
 */
package best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.view.CustomTextView;

import unnamed.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import unnamed.TabPagerAdapter;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class Activity_ThemeTab extends BaseActivity {
    static String defaultText = "";
    TabPagerAdapter pagerAdapter;
    ImageLoader imageLoader;
    Context context;
    Toolbar toolbar;
    /**
     * Passed unchanged to TabPagerAdapter; nothing in this class changes it from 1.
     */
    int adapterType = 1;
    CustomTextView headerText;
    ViewPager viewPager;
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Activity_ThemeTab.this.onBackPressed();
        }
    };

    private void initView() {
        setContentView(R.layout.activity_audio_list);
        this.context = this;
        // The field starts null on each new instance, so the loader is set up on every creation;
        // onDestroy nulls it again.
        if (this.imageLoader == null) {
            initImageLoader();
        }
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        findHeader();
        setupViewPager();
    }

    private void findHeader() {
        this.headerText = (CustomTextView) findViewById(R.id.tvHeader);
    }

    private void setupViewPager() {
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Must run after initImageLoader, because the adapter receives the this.imageLoader
        // reference as it stands at this point.
        this.pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this.adapterType, this.context, this.imageLoader);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCurrentItem(0);
    }

    @Override
    protected void onDestroy() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
        // stop halts pending load tasks and clearMemoryCache releases bitmaps held in memory;
        // files already in the disk cache stay.
        if (this.imageLoader != null) {
            this.imageLoader.stop();
            this.imageLoader.clearMemoryCache();
            this.imageLoader = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Whatever the tabs did, a caller waiting for a result gets RESULT_CANCELED through this
        // path.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
    }

    private void initImageLoader() {
        // Disk cache files are named by the URI's hash code, and every image is cached in memory
        // and on disk. RGB_565 uses 2 bytes per pixel instead of 4, and each image fades in over
        // 400 ms.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
        // getInstance returns one process-wide loader, so every screen shares this instance and
        // the configuration it was first set up with.
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(config);
    }
}
