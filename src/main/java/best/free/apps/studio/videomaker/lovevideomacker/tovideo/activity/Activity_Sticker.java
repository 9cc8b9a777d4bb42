/*
 * Lets the user pick a sticker image from six asset folders and returns its path to the caller.
 * Each category button lists its asset folder into stickerPaths, pushes that list to a
 * three-column StickerAdapter grid, and highlights the button. Next returns the adapter's
 * selection, or stickerPaths at the static selectedSticker index, as the "sticker" extra with
 * RESULT_OK. With neither set, it returns RESULT_CANCELED. The on-screen back button cancels, and
 * the hardware back key is ignored.
 */
package best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import best.free.apps.studio.videomaker.lovevideomacker.R;

import java.io.IOException;
import java.util.ArrayList;

import unnamed.StickerAdapter;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import android.support.v7.app.AppCompatActivity;

public class Activity_Sticker extends AppCompatActivity {

    ImageButton backButton;
    ImageButton nextButton;
    ImageButton balloonButton;
    ImageButton cakeButton;
    ImageButton flowerButton;
    ImageButton heartButton;
    ImageButton loveButton;
    ImageButton textButton;

    RecyclerView recyclerView;
    StickerAdapter stickerAdapter;
    ArrayList<String> stickerPaths = new ArrayList<>();

    ImageLoader imageLoader;

    /**
     * Read by Next only when the adapter reports no selection, and reset to -1 after use.
     */
    public static int selectedSticker = -1;      //Keep track of selected sticker

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            setResult(RESULT_CANCELED);
            finish();

        }
    };

    View.OnClickListener balloonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Each category listener follows the same order: load the folder, set all buttons to
            // normal, then highlight the tapped one.
            loadStickers(stickerNames[0]);
            resetStickerButtons();
            balloonButton.setImageResource(R.drawable.balloon_presed);

        }
    };

    View.OnClickListener cakeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            loadStickers(stickerNames[1]);
            resetStickerButtons();
            cakeButton.setImageResource(R.drawable.cake_presed);

        }
    };

    View.OnClickListener flowerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            loadStickers(stickerNames[2]);
            resetStickerButtons();
            flowerButton.setImageResource(R.drawable.flower_presed);

        }
    };

    View.OnClickListener heartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            loadStickers(stickerNames[3]);
            resetStickerButtons();
            heartButton.setImageResource(R.drawable.heart_presed);

        }
    };

    View.OnClickListener loveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            loadStickers(stickerNames[4]);
            resetStickerButtons();
            loveButton.setImageResource(R.drawable.love_presed);

        }
    };

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            String sticker = stickerAdapter.getSelectedSticker();  //If selected then path will not be empty, else empty

            if(sticker.equals("")){

                sticker = "assets://love/love" + (selectedSticker + 1) + ".png";

                if (selectedSticker == -1) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                } else {
                    // Uses the index in the current category; for example, 2 picks the third path.
                    // It must be smaller than stickerPaths.size().
                    sticker = stickerPaths.get(selectedSticker);
                    // Reset so the next visit starts with no selection.
                    selectedSticker = -1;
                }

            }

            Intent intent = new Intent();
            // The caller reads the chosen asset path from the "sticker" extra.
            intent.putExtra("sticker", sticker);
            setResult(RESULT_OK, intent);
            finish();

        }
    };

    View.OnClickListener textClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            loadStickers(stickerNames[5]);
            resetStickerButtons();
            textButton.setImageResource(R.drawable.text_presed);

        }
    };

    public void initButtons() {

        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);

        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        nextButton.setOnClickListener(nextClickListener);

        balloonButton = (ImageButton) findViewById(R.id.ivbtn_balloon);
        balloonButton.setOnClickListener(balloonClickListener);

        cakeButton = (ImageButton) findViewById(R.id.ivbtn_cake);
        cakeButton.setOnClickListener(cakeClickListener);

        flowerButton = (ImageButton) findViewById(R.id.ivbtn_flower);
        flowerButton.setOnClickListener(flowerClickListener);

        heartButton = (ImageButton) findViewById(R.id.ivbtn_heart);
        heartButton.setOnClickListener(heartClickListener);

        loveButton = (ImageButton) findViewById(R.id.ivbtn_love);
        loveButton.setOnClickListener(loveClickListener);

        textButton = (ImageButton) findViewById(R.id.ivbtn_text);
        textButton.setOnClickListener(textClickListener);

    }


    /**
     * Returns all six category buttons to their normal images before one is highlighted.
     */
    void resetStickerButtons() {
        balloonButton.setImageResource(R.drawable.balloon_normal);
        cakeButton.setImageResource(R.drawable.cake_normal);
        flowerButton.setImageResource(R.drawable.flower_normal);
        heartButton.setImageResource(R.drawable.heart_normal);
        loveButton.setImageResource(R.drawable.love_normal);
        textButton.setImageResource(R.drawable.text_normal);
    }

    private void initImageLoader() {

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).defaultDisplayImageOptions(options).build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

    }

    private void loadStickers(String category) {

        stickerPaths.clear();

        String[] imageList = null;

        try {
            imageList = getAssets().list(category);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (String file : imageList) {
            stickerPaths.add("assets://" + category + "/" + file);
        }

        // onCreate creates the adapter before the first load, so the first category reaches the
        // grid too.
        if (stickerAdapter != null) {
            stickerAdapter.setStickers(stickerPaths);
        }

    }

    private void initRecyclerView() {

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Shows stickers in three columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        stickerAdapter = new StickerAdapter(this, imageLoader);
        recyclerView.setAdapter(stickerAdapter);

    }

    /**
     * The order must match the listener indices 0 to 5: balloon, cake, flower, heart, love, text.
     */
    String[] stickerNames = new String[]{"balloon", "cake", "flower", "heart", "love", "text"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initRecyclerView, which passes imageLoader to the adapter.
        initImageLoader();

        setContentView(R.layout.activity_sticker);

        initButtons();

        initRecyclerView();

        // Opens on the balloon category.
        loadStickers(stickerNames[0]);

    }

    /**
     * Empty, so the hardware back key does nothing; only the back and next buttons close the
     * screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (imageLoader != null) {
            imageLoader.stop();
            // Stops pending loads and empties the shared loader's disk cache when the screen
            // closes.
            imageLoader.clearDiskCache();
        }

    }
}
