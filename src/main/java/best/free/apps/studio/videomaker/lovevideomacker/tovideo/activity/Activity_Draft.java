/*
 * Shows the user's drafts by placing an ImageFolderFragment in the frame container under a centred
 * toolbar title. onCreate first configures the shared ImageLoader singleton, because the fragment
 * is built with it, then adds the fragment and sets up the toolbar. Back simply closes the screen
 * and the next button is hidden.
 */
package best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.view.CustomTextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.support.v4.app.FragmentTransaction;
import unnamed.ImageFolderFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import android.support.v7.app.AppCompatActivity;

public class Activity_Draft extends AppCompatActivity {

    CustomTextView toolbarTitle;
    ImageLoader imageLoader;
    ImageButton backButton, nextButton;
    /**
     * Routes the toolbar back button through the system back handling.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Configures the process-wide ImageLoader singleton with memory and disk caching, RGB_565
     * bitmaps and a 400 ms fade-in.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);
        initImageLoader();
        // The loader must be set up before this point, because the fragment receives it through
        // its constructor.
        ImageFolderFragment fragment = new ImageFolderFragment(this, imageLoader);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.framefragment, fragment);
        transaction.commit();
        toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("My Drafts");
        // The cast needs the title's parent to be a Toolbar; centring the title's gravity keeps it
        // in the middle of the toolbar.
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) toolbarTitle.getLayoutParams();
        params.gravity = Gravity.CENTER;
        toolbarTitle.setLayoutParams(params);
        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);
        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        // Drafts are only browsed here, so there is no forward step.
        nextButton.setVisibility(View.GONE);
    }
}
