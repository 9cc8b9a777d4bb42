package best.free.apps.studio.videomaker.lovevideomacker.tovideo.imagealbumselection;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_AlbumList;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_Draft;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_GiftAppsList;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_GiftThemeList;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_Settings;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import unnamed.VideoListFragment;

/**
 * The launcher: the saved videos of the app folder (VideoListFragment) and an entry for every
 * screen nothing else starts. "createmore" = 1 (sent by Activity_VideoView) starts a new video.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    View newVideoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(Color.WHITE);

        newVideoButton = findViewById(R.id.btnNewVideo);
        newVideoButton.setOnClickListener(this);
        findViewById(R.id.btnDrafts).setOnClickListener(this);
        findViewById(R.id.btnGiftThemes).setOnClickListener(this);
        findViewById(R.id.btnGiftApps).setOnClickListener(this);
        findViewById(R.id.btnSettings).setOnClickListener(this);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // No disk cache: the app rewrites its own files under the same names (a reopened draft's
        // slides in tmp/, the video frames in QyzxcTmp/), and a cached copy would show the old ones.
        imageLoader.init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build())
                .build());
        // Always a fresh fragment, built with this activity and the shared loader.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flVideoList, new VideoListFragment(this, imageLoader))
                .commit();

        if (savedInstanceState == null) handleCreateMore(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleCreateMore(intent);
    }

    private void handleCreateMore(Intent intent) {
        if (intent.getIntExtra("createmore", 0) == 1) {
            // Posted, so the views are laid out and the reveal starts from a real location.
            newVideoButton.post(new Runnable() {
                @Override
                public void run() {
                    createNewVideo();
                }
            });
        }
    }

    /** Called by VideoListFragment when its empty view is tapped. */
    public void createNewVideo() {
        View emptyView = findViewById(R.id.noVideo);
        startNewVideo(emptyView != null && emptyView.isShown() ? emptyView : newVideoButton);
    }

    private void startNewVideo(View from) {
        int[] location = new int[2];
        from.getLocationOnScreen(location);
        location[0] += from.getWidth() / 2;
        Activity_AlbumList.launch(location, this, 0);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnNewVideo) {
            startNewVideo(v);
        } else if (id == R.id.btnDrafts) {
            startActivity(new Intent(this, Activity_Draft.class));
        } else if (id == R.id.btnGiftThemes) {
            startActivity(new Intent(this, Activity_GiftThemeList.class).putExtra("ifFromDrawer", true));
        } else if (id == R.id.btnGiftApps) {
            startActivity(new Intent(this, Activity_GiftAppsList.class));
        } else if (id == R.id.btnSettings) {
            startActivity(new Intent(this, Activity_Settings.class));
        }
    }
}
