package best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import best.free.apps.studio.videomaker.lovevideomacker.R;

import unnamed.AudioPagerAdapter;
import unnamed.BaseActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Hosts the AudioPagerAdapter pages. The "mindex" extra decides the toolbar menu and is passed on
 * to the adapter.
 */
public class Activity_AudioSelect extends BaseActivity {

    ViewPager viewPager;
    Context context;
    Toolbar toolbar;
    AudioPagerAdapter pagerAdapter;
    ImageButton backButton;
    /**
     * Passed to AudioPagerAdapter as its tab index. Nothing in this class changes it.
     */
    int tabIndex = 1;

    /**
     * Called when the activity is starting.  This is where most initialization
     * should go: calling {@link #setContentView(int)} to inflate the
     * activity's UI, using {@link #findViewById} to programmatically interact
     * with widgets in the UI.
     * <p>
     * <p>You can call {@link #finish} from within this function, in
     * which case onDestroy() will be immediately called without any of the rest
     * of the activity lifecycle ({@link #onStart}, {@link #onResume},
     * {@link #onPause}, etc) executing.
     * <p>
     * <p><em>Derived classes must call through to the super class's
     * implementation of this method.  If they do not, an exception will be
     * thrown.</em></p>
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in {@link #onSaveInstanceState}.  <b><i>Note: Otherwise it is null.</i></b>
     * @see #onStart
     * @see #onSaveInstanceState
     * @see #onRestoreInstanceState
     * @see #onPostCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_music_list);

        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The search view is styled again on every click of the search item. Each click
                // also sets a new query listener, which returns false.
                if (item.getItemId() == R.id.action_search) {
                    SearchView searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));

                    SearchView.SearchAutoComplete editText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
                    editText.setHintTextColor(Color.WHITE);
                    editText.setTextColor(Color.WHITE);
                    View searchPlate = (View)searchView.findViewById(R.id.search_plate);
                    searchPlate.setBackgroundColor(getResources().getColor(R.color.primary_color));

                    searchView.setQueryHint("Search Music");

                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("searchmusic").putExtra("message", newText));
                            return false;
                        }
                    });
                }
                // Returns true for every menu item, so every click counts as handled.
                return true;
            }
        });

        initBackButton();

        int mindex = getIntent().getIntExtra("mindex", 0);

        // A nonzero mindex inflates select_music after clearing the menu. With 0 the
        // menu is only cleared.
        if (mindex != 0) {
            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }
            toolbar.inflateMenu(R.menu.select_music);
        } else{
            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }
        }

        setupViewPager(mindex);
    }

    /**
     * The final call you receive before your activity is destroyed. This can
     * happen either because the activity is finishing (someone called
     * {@link #finish} on it, or because the system is temporarily destroying
     * this instance of the activity to save space. You can distinguish
     * between these two scenarios with the {@link #isFinishing} method.
     *
     * <p><em>Derived classes must call through to the super class's
     * implementation of this method.  If they do not, an exception will be
     * thrown.</em></p>
     *
     * @see #onPause
     * @see #onStop
     * @see #finish
     * @see #isFinishing
     */
    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }


    private void setupViewPager(int mindex) {
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        pagerAdapter = new AudioPagerAdapter(getSupportFragmentManager(), tabIndex, context, mindex);
        viewPager.setAdapter(pagerAdapter);
        // Always opens on the first page, whatever mindex is.
        viewPager.setCurrentItem(0);
    }

    private void initBackButton() {
        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Called when the activity has detected the user's press of the back
     * key. Cancels the selection and finishes the activity.
     */
    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED to a caller that used startActivityForResult, and
        // finishes without calling super.
        setResult(RESULT_CANCELED);
        finish();
    }
}
