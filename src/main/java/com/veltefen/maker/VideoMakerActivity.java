/*
 * Lets the user preview a slideshow of the selected images, set its duration, music, filter, theme
 * and stickers, and export it as an MP4. Preview runs as a chain: loadSlide fetches slide i from
 * the QyzxcTmp folder through the image loader, showFrameBitmap filters it into currentBitmap, and
 * animateImage holds it for secondsPerImage while the next one loads, until loadSlide runs past
 * the last image and showSlide stops the preview. Export goes from the save dialog through
 * createVideo into FrameComposer, which turns each slide, with stickers and theme, into a numbered
 * JPEG one image loader callback at a time. ThumbnailSaveTask and VideoEncodeTask then run in
 * turn, and finishRunnable opens the player screen. State is shared through AppData (selected
 * images, filter index, theme path, slide states), PreferenceManager (audio flag, ratio, frame
 * size) and the static sticker list.
 */
package com.veltefen.maker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.images.editpack.PhotoEditorActivity;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_AudioSelect;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_SelectImage;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_Sticker;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_VideoView;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.imagealbumselection.MainActivity;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.utils.PreferenceManager;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.view.CustomTextView;
import best.free.apps.studio.videomaker.lovevideomacker.video.sticker.SingleFingerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import unnamed.AppData;
import unnamed.DurationMenu;
import unnamed.FilterMenu;
import unnamed.ImageFilter;
import unnamed.MusicMenu;
import unnamed.PreviewPagerAdapter;
import unnamed.SlideState;
import unnamed.StickerItem;
import unnamed.ThemeMenu;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import android.support.v7.app.AppCompatActivity;

public class VideoMakerActivity extends AppCompatActivity {

    /**
     * Read from the "instaidx" intent extra in onCreate, defaulting to 0. Being static, one value
     * is shared by every instance of this activity.
     */
    public static int instaIndex = 0;
    /**
     * Stickers placed on the frame, in the order they were added. onActivityResult gives each one
     * the list size as its tag and index before adding it, so an item's index matches its
     * position. composeFrame reads their positions, sizes and bitmaps to draw them into every
     * exported frame.
     */
    public static ArrayList<StickerItem> stickerViews;
    Toolbar toolbar;
    /**
     * Created in the constructor, which Android runs on the main thread, so runnables posted to
     * it, such as finishRunnable, run there.
     */
    Handler handler;
    /**
     * Posted to handler by finishEncoding, two seconds after the encode task completes.
     */
    Runnable finishRunnable;
    ImageButton playButton;
    ImageButton minimizeButton;
    ImageView previewImage;
    ImageView themeImageView;
    CustomTextView seekTimeText;
    Context appContext;
    FrameLayout previewLayout;
    FrameLayout stickerLayout;
    LinearLayout editMenuLayout;
    LinearLayout subMenuLayout;
    SeekBar seekBar;
    /**
     * Created anew by each startPreview and cancelled by stopPreview, or by its own task once
     * playedProgress reaches the preview length.
     */
    Timer playbackTimer;
    ViewPager pager;
    private InterstitialAd interstitialAd;
    ImageLoader imageLoader = null;

    int frameHeight;
    int frameWidth;
    /**
     * 1-based number of the next frame file FrameComposer writes, so frame_00001.jpg comes first,
     * matching the encoder's -start_number 1.
     */
    int frameIndex;
    /**
     * Index of the slide the preview is showing, or -1 when no preview runs. The animation
     * listeners check it, so setting it to -1 breaks the slide chain.
     */
    int currentSlide;

    /**
     * Bitmap for the next slide to show, set by showFrameBitmap and read by showSlide. It is null
     * after loadSlide passes the last image, and that is how showSlide knows the preview has
     * ended.
     */
    Bitmap currentBitmap;

    MediaPlayer audioPlayer = null;

    ProgressDialog progressDialog;
    /**
     * Lets showMusicMenu load the default track only the first time the music menu opens.
     */
    boolean firstPreview;
    boolean isPlaying;

    /**
     * Full path of the MP4 being made, built by createVideo from framesDir and the chosen name.
     * The encoder writes to it and finishRunnable passes it to the player screen.
     */
    String outputPath;
    /**
     * 1 while a sub-menu (time, music, filter or theme) is shown, otherwise 0. While it is 1,
     * onBackPressed and the minimize button close the sub-menu first.
     */
    int subMenuOpen = 0;
    /**
     * Seconds each slide stays on screen. It drives the preview animation and the encoder's input
     * frame rate, and onCreate starts it at 2.0.
     */
    float secondsPerImage;
    /**
     * Length of the whole slideshow in seconds. It sets the seek bar's range in milliseconds and,
     * rounded, is compared with the remaining audio when encoding.
     */
    float totalSeconds;
    /**
     * Start offset in the audio track, in milliseconds. The preview seeks there before playing,
     * and the encoder skips that many whole seconds of audio.
     */
    int audioPosition;
    /**
     * Track length in milliseconds from the prepared player. encodeVideo subtracts audioPosition
     * from it in place before comparing it with the video length.
     */
    int audioDuration;
    /**
     * The music menu while it is open, so setAudio's prepared callback can pass a new track to it.
     * onBackPressed clears it when it closes the sub-menu.
     */
    MusicMenu audioPanel;

    /**
     * App folder on external storage, set when the save dialog accepts a name. createVideo,
     * saveFrame, ThumbnailSaveTask and VideoEncodeTask all work in it, so it must be set before an
     * export starts.
     */
    String framesDir;

    /**
     * QyzxcTmp folder under the app folder, holding one image per slide named by its 0-based
     * index, e.g. 0.jpg and 1.jpg. Both the preview and FrameComposer read slides from here.
     */
    String framesPath;
    /**
     * Number of slides FrameComposer composes, taken from the selected image count.
     */
    int frameCount;
    /**
     * Milliseconds added to the seek bar on each 100 ms timer tick.
     */
    int progressStep;
    /**
     * Milliseconds of preview played so far, as shown on the seek bar.
     */
    int playedProgress = 0;
    String audioName = null;
    String audioPath = null;

    /**
     * Sets the starting state before onCreate: no slide showing (-1), frame numbering from 1, no
     * audio player and no preview bitmap yet.
     */
    public VideoMakerActivity() {
        this.handler = new Handler();
        this.frameHeight = 0;
        this.frameWidth = 0;
        this.frameIndex = 1;
        this.themeImageView = null;
        this.audioPlayer = null;
        this.firstPreview = true;
        this.isPlaying = false;
        this.subMenuOpen = 0;
        this.currentSlide = -1;
        this.playedProgress = 0;
        this.stickerLayout = null;
        // Ends an export. It closes whichever progress dialog is showing and opens the video
        // player screen with outputPath and the "vmaker" source marker, clearing activities above
        // it. System.exit(0) then ends the process, so all static state here and in AppData starts
        // afresh on the next launch.
        this.finishRunnable = new Runnable() {
            public void run() {
                if (VideoMakerActivity.this.progressDialog != null && VideoMakerActivity.this.progressDialog.isShowing()) {
                    VideoMakerActivity.this.progressDialog.dismiss();
                }
                VideoMakerActivity.this.handler.removeCallbacks(VideoMakerActivity.this.finishRunnable);
                Intent intent = new Intent(VideoMakerActivity.this.appContext, Activity_VideoView.class);
                intent.putExtra("videourl", VideoMakerActivity.this.outputPath);
                intent.putExtra("fromactivity", "vmaker");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                VideoMakerActivity.this.startActivity(intent);
                System.exit(0);
            }
        };
        this.currentBitmap = null;
    }

    static {
        VideoMakerActivity.stickerViews = new ArrayList<StickerItem>();
    }

    /**
     * Returns a power of two for BitmapFactory.Options.inSampleSize; reqWidth is the required width and
     * reqHeight the required height. Halves are compared so both decoded sides stay at or above the
     * request. For example, 4000×3000 against 1000×1000 gives 2 (1500 > 1000, then 750 is not),
     * decoding at 2000×1500. An image already within bounds, or with non-positive bounds from a
     * failed decode, gives 1.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;
        int inSampleSize = 1;
        if (outHeight > reqHeight || outWidth > reqWidth) {
            final int halfHeight = outHeight / 2;
            for (int halfWidth = outWidth / 2; halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth; inSampleSize *= 2) {
            }
        }
        return inSampleSize;
    }

    /**
     * Formats milliseconds as minutes and leftover seconds, two digits each. For example, 125000
     * ms gives 2 minutes and 125 − 120 = 5 seconds, "02:05". Fractions of a second are dropped,
     * and 100 minutes or more print three digits.
     */
    public static String formatTime(final long millis) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Shows one slide for secondsPerImage and drives the preview chain. Starting the animation
     * loads slide slideIndex+1; ending it shows slide slideIndex+1.
     */
    private void animateImage(final ImageView imageView, final int slideIndex, final boolean b) {
        // For example, secondsPerImage 2.5 gives 2500 ms on screen before the fade-out starts.
        final int displayMillis = (int) (1000.0f * this.secondsPerImage);
        this.currentSlide = slideIndex;
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        // A zero-length fade-in shows the slide at full opacity at once.
        alphaAnimation.setDuration(0L);
        final AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation2.setInterpolator(new AccelerateInterpolator());
        // The fade-out waits displayMillis and lasts 1 ms, so the set ends about displayMillis
        // after it starts, and the end callback advances the slideshow at that moment.
        alphaAnimation2.setStartOffset(displayMillis);
        alphaAnimation2.setDuration(1L);
        // false lets each animation keep its own interpolator instead of one shared by the set.
        final AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(alphaAnimation2);
        animationSet.setRepeatCount(1);
        imageView.setAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(final Animation animation) {
                // Both callbacks do nothing once stopPreview has set currentSlide to -1, which
                // ends the chain.
                if (VideoMakerActivity.this.currentSlide != -1) {
                    VideoMakerActivity.this.showSlide(slideIndex + 1);
                }
            }

            public void onAnimationRepeat(final Animation animation) {
            }

            // Starting the next load now gives the image loader the whole display time to fill
            // currentBitmap before the end callback shows it.
            public void onAnimationStart(final Animation animation) {
                if (VideoMakerActivity.this.currentSlide != -1) {
                    VideoMakerActivity.this.loadSlide(slideIndex + 1);
                }
            }
        });
    }

    /**
     * Begins an export under videoName. It shows a progress dialog, frees the preview audio
     * player, builds outputPath as framesDir/videoName.mp4 and starts FrameComposer. It needs
     * framesDir, which the save dialog sets. The composer carries on through image loader
     * callbacks, so this dialog is dismissed right after the chain starts, and VideoEncodeTask
     * later shows its own.
     */
    private void createVideo(final String videoName) {
        (this.progressDialog = new ProgressDialog(this.appContext)).setMessage("Creating Love Video ");
        this.progressDialog.getWindow().setBackgroundDrawableResource(android.R.drawable.dialog_holo_light_frame);
        this.progressDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        // The encoder reads audioPath itself, so the player is not needed during export;
        // PreferenceManager's audio flag stays as it was.
        if (this.audioPlayer != null) {
            this.audioPlayer.release();
            this.audioPlayer = null;
        }
        this.outputPath = this.framesDir;
        final File file = new File(this.outputPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // For example, the name "My Story" gives "<app folder>/My Story.mp4".
        this.outputPath = file.getAbsolutePath() + ("/" + videoName + ".mp4");
        new FrameComposer().loadNextFrame();
        this.progressDialog.dismiss();
    }

    /**
     * Deletes children depth-first, then the file itself. It returns false as soon as any deletion
     * fails and leaves the rest in place. A path that does not exist is not a directory, and its
     * delete returns false.
     */
    public static boolean deleteRecursive(final File file) {
        if (file.isDirectory()) {
            final String[] list = file.list();
            for (int length = list.length, i = 0; i < length; ++i) {
                if (!deleteRecursive(new File(file, list[i]))) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Removes the QyzxcTmp slide folder with everything in it. The result is ignored.
     */
    private void deleteTempFrames() {
        deleteRecursive(new File(Environment.getExternalStorageDirectory().getPath() + "/" + this.getResources().getString(R.string.app_folder_name) + "/QyzxcTmp"));
    }

    /**
     * Configures the shared image loader once per activity instance: hash-code names for disk
     * cache files, memory and disk caching, RGB_565 bitmaps (2 bytes per pixel instead of 4 for
     * ARGB_8888) and a 400 ms fade-in when images are shown in views. It must run before
     * initPager, whose adapter receives this loader.
     */
    private void initImageLoader() {
        if (this.imageLoader == null) {
            final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext()).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
            this.imageLoader = ImageLoader.getInstance();
            this.imageLoader.init(config);
        }
    }

    /**
     * Binds the toolbar, preview, seek bar and menu views and attaches the click listeners
     * declared further down. onCreate runs it first because initPager, the menus and stopPreview
     * use these fields.
     */
    private void initViews() {
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        ((ImageButton) this.findViewById(R.id.ivBtnBack)).setOnClickListener(this.backClickListener);
        final ImageButton imageButton = (ImageButton) this.findViewById(R.id.ivBtnNext);
        imageButton.setImageResource(R.drawable.ic_select_photo);
        imageButton.setOnClickListener(this.nextClickListener);
        ((CustomTextView) this.findViewById(R.id.toolbar_title)).setText("Preview (" + AppData.selectedImages.size() + ")");
        this.previewLayout = (FrameLayout) this.findViewById(R.id.fl_preview);
        this.previewImage = (ImageView) this.findViewById(R.id.iv_preview);
        this.themeImageView = (ImageView) this.findViewById(R.id.iv_preview_theme);
        (this.seekBar = (SeekBar) this.findViewById(R.id.seekbar_player)).setOnTouchListener(new View.OnTouchListener() {
            // Consuming every touch makes the seek bar display-only: the user cannot drag it, and
            // only the playback timer moves it.
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                return true;
            }
        });
        this.seekTimeText = (CustomTextView) this.findViewById(R.id.tv_seek_player);
        this.editMenuLayout = (LinearLayout) this.findViewById(R.id.ll_edit_menu);
        this.subMenuLayout = (LinearLayout) this.findViewById(R.id.ll_sub_menu);
        (this.minimizeButton = (ImageButton) this.findViewById(R.id.ivbtn_minimize)).setOnClickListener(this.minimizeClickListener);
        ((ImageButton) this.findViewById(R.id.ivbtn_preview_time)).setOnClickListener(this.timeClickListener);
        ((ImageButton) this.findViewById(R.id.ivbtn_preview_music)).setOnClickListener(this.musicClickListener);
        ((ImageButton) this.findViewById(R.id.ivbtn_preview_filter)).setOnClickListener(this.filterClickListener);
        ((ImageButton) this.findViewById(R.id.ivbtn_preview_theme)).setOnClickListener(this.themeClickListener);
        ((ImageButton) this.findViewById(R.id.ivbtn_preview_sticker)).setOnClickListener(this.stickerClickListener);
        (this.playButton = (ImageButton) this.findViewById(R.id.ivbtn_preview)).setOnClickListener(this.previewClickListener);
        this.stickerLayout = (FrameLayout) this.findViewById(R.id.fl_sticker);
    }

    /**
     * Asks for a video name, prefilled with "Love Video" and the current time, and shows the first
     * selected image as a thumbnail. Save accepts a non-empty name with no MP4 of that name in the
     * app folder. It then either shows the loaded interstitial ad first or starts createVideo at
     * once. At least one image must be selected.
     */
    private void showSaveDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.drawable.dialog_holo_light_frame);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.setContentView(R.layout.dialog_story_caption);
        final WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
        final Window window = dialog.getWindow();
        attributes.copyFrom(window.getAttributes());
        // Screens at least 720 px wide get a fixed 320 dp dialog. Narrower ones match the parent's width with
        // an 8 dp margin.
        if (AppData.getScreenWidth() >= 720) {
            attributes.width = AppData.dpToPx(320);
        } else {
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            // horizontalMargin is a fraction of the screen width: if dpToPx(8) returns 16 on a 640
            // px screen, it is 16 / 640 = 0.025.
            attributes.horizontalMargin = (float) AppData.dpToPx(8) / AppData.getScreenWidth();
        }
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        final EditText editText = (EditText) dialog.findViewById(R.id.edStoryName);
        final Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        // The pattern "MMM dd yyyy HH mm ss" separates the time with spaces rather than colons.
        // The whole text is selected, so typing replaces it.
        editText.setText("Love Video " + new SimpleDateFormat("MMM dd yyyy HH mm ss").format(instance.getTime()));
        editText.selectAll();
        editText.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final ImageView imageView = (ImageView) dialog.findViewById(R.id.ivStoryThumb);
        String thumbnailUri;
        if (AppData.selectedImages.get(0).isLocalFile) {
            thumbnailUri = "file://" + AppData.selectedImages.get(0).path;
        } else {
            thumbnailUri = AppData.selectedImages.get(0).path;
        }
        this.imageLoader.displayImage(thumbnailUri, imageView);
        final CustomTextView customTextView = (CustomTextView) dialog.findViewById(R.id.tvSave);
        ((CustomTextView) dialog.findViewById(R.id.tvCancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                dialog.dismiss();
            }
        });
        customTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                boolean nameAccepted = false;
                final String videoName = String.valueOf(editText.getText());
                // An empty name is rejected with a toast and the dialog stays open. The text is
                // not trimmed, so a name made of spaces passes this check.
                if (videoName.equals("")) {
                    Toast.makeText(VideoMakerActivity.this.appContext, "Please Enter Story Name.", Toast.LENGTH_SHORT).show();
                    editText.setFocusable(true);
                    editText.setSelected(true);
                } else {
                    // framesDir is assigned here and nowhere else in this class, so the export
                    // that follows depends on this line having run.
                    VideoMakerActivity.this.framesDir = Environment.getExternalStorageDirectory().getPath() + "/" + VideoMakerActivity.this.getResources().getString(R.string.app_folder_name);
                    // A name whose MP4 already exists is rejected rather than overwritten.
                    if (new File(VideoMakerActivity.this.framesDir, videoName + ".mp4").exists()) {
                        Toast.makeText(VideoMakerActivity.this.appContext, "Story Name Already Exist.", Toast.LENGTH_SHORT).show();
                        editText.setFocusable(true);
                        editText.setSelected(true);
                    } else {
                        nameAccepted = true;
                    }
                }
                if (nameAccepted) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    dialog.dismiss();
                    // When isAdLoaded() returns true, the video is created only from onInterstitialDismissed,
                    // after initInterstitialAd runs again. If that is never called, no video is made.
                    if (VideoMakerActivity.this.interstitialAd.isAdLoaded()) {
                        VideoMakerActivity.this.interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onError(Ad ad, AdError error) {

                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                VideoMakerActivity.this.initInterstitialAd();
                                VideoMakerActivity.this.createVideo(videoName);
                            }
                        });
                        VideoMakerActivity.this.interstitialAd.show();
                    } else {
                        VideoMakerActivity.this.createVideo(videoName);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Ends playback and restores the editing screen. It shows the toolbar, centres the sticker
     * layer horizontally at frame size, shows the minimize button unless the ratio is landscape,
     * brings back the edit menu, hides the preview layer and rebuilds the pager adapter. Setting
     * currentSlide to -1 stops the animation chain. Pausing rewinds the audio to audioPosition for
     * the next start.
     */
    void stopPreview() {
        this.toolbar.setVisibility(View.VISIBLE);
        this.stickerLayout.setLayoutParams(new FrameLayout.LayoutParams(this.frameWidth, frameHeight, Gravity.CENTER_HORIZONTAL));
        if (!PreferenceManager.getVideoRatio().equals("landscape")) {
            this.minimizeButton.setVisibility(View.VISIBLE);
        }
        this.subMenuLayout.setVisibility(View.GONE);
        this.editMenuLayout.setVisibility(View.VISIBLE);
        this.isPlaying = false;
        this.seekBar.setProgress(this.seekBar.getMax());
        this.previewLayout.setVisibility(View.GONE);
        this.playButton.setBackgroundResource(R.drawable.preview_play);
        this.currentSlide = -1;
        if (this.audioPlayer != null && this.audioPlayer.isPlaying()) {
            this.audioPlayer.pause();
            this.audioPlayer.seekTo(this.audioPosition);
        }
        if (this.playbackTimer != null) {
            this.playbackTimer.cancel();
        }
        this.seekBar.setProgress(0);
        this.pager.setAdapter(new PreviewPagerAdapter(this, this.imageLoader));
        // Only a filtered copy is recycled. Without a filter currentBitmap is, as a rule, the image
        // loader's cached bitmap, which the loader keeps and hands out again.
        if (this.currentBitmap != null && AppData.filterIndex != -1) {
            this.currentBitmap.recycle();
        }
    }

    /**
     * Switches to playback. It hides the toolbar and minimize button, clears the pager's views,
     * points framesPath at QyzxcTmp, centres the sticker layer over the frame and asks for slide
     * 0; showFrameBitmap starts the animation chain when that slide arrives. Audio plays only when
     * a player exists and the audio flag is set. A timer then moves the seek bar in 100 ms steps.
     */
    void startPreview() {
        this.toolbar.setVisibility(View.GONE);
        this.pager.removeAllViews();
        this.minimizeButton.setVisibility(View.GONE);
        this.playButton.setBackgroundResource(R.drawable.preview_stop);
        this.framesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.getResources().getString(R.string.app_folder_name) + "/QyzxcTmp";
        this.stickerLayout.setLayoutParams(new FrameLayout.LayoutParams(this.frameWidth, this.frameHeight, Gravity.CENTER));
        this.loadSlide(0);
        if (this.audioPlayer != null && PreferenceManager.isAudioSelected()) {
            // A player still at position 0 is first moved to the chosen offset; after stopPreview
            // it already sits there.
            if (this.audioPlayer.getCurrentPosition() == 0) {
                this.audioPlayer.seekTo(this.audioPosition);
            }
            this.audioPlayer.start();
        }
        final int totalMillis = Math.round(this.totalSeconds * 1000.0f);
        // For example, 5 slides × 2 s give totalMillis 10000, and 10000 / 100 = 100, so the step
        // is 10000 / 100 = 100 ms and the seek bar keeps pace with real time.
        this.progressStep = totalMillis / (totalMillis / 100);
        this.seekBar.setMax(totalMillis);
        this.playedProgress = 0;
        this.seekBar.setProgress(0);
        this.isPlaying = true;
        this.playbackTimer = new Timer();
        // Advances the seek bar every 100 ms until the preview length is reached.
        this.playbackTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread. The seek bar is updated through
                // runOnUiThread because views may only be touched on the main thread.
                VideoMakerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoMakerActivity.this.playedProgress += VideoMakerActivity.this.progressStep;
                        VideoMakerActivity.this.seekBar.setProgress(VideoMakerActivity.this.playedProgress);
                        // With the 10000 ms example, the hundredth tick reaches 10000 and cancels
                        // the timer.
                        if (VideoMakerActivity.this.playedProgress == totalMillis) {
                            VideoMakerActivity.this.seekBar.setProgress(VideoMakerActivity.this.seekBar.getMax());
                            if (VideoMakerActivity.this.playbackTimer != null) {
                                VideoMakerActivity.this.playbackTimer.cancel();
                            }
                        }
                    }
                });
            }
        }, 100L, 100L);
    }

    // Toggles preview playback.
    public void mClick(final View view) {
        if (this.isPlaying) {
            this.stopPreview();
            this.subMenuLayout.setVisibility(View.GONE);
            this.editMenuLayout.setVisibility(View.VISIBLE);
            this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
        } else {
            this.startPreview();
            this.subMenuLayout.setVisibility(View.GONE);
            this.editMenuLayout.setVisibility(View.GONE);
            this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
        }
    }

    /**
     * Scales to width × height first, then rotates. For angles that are not multiples of 90 the result is
     * larger than width × height, e.g. 100×100 at 45° gives about 142×142, and it is still drawn from the
     * sticker's top-left point.
     */
    public Bitmap rotateAndScale(final Bitmap bitmap, final int rotate, final int width, final int height) {
        final Matrix matrix = new Matrix();
        matrix.postRotate((float) rotate);
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
    }

    /**
     * Stores the per-slide and total lengths, then refreshes the time label and the seek bar's
     * range.
     */
    public void updateDuration(final float secondsPerImage, final float totalSeconds, final int progress) {
        this.secondsPerImage = secondsPerImage;
        this.totalSeconds = totalSeconds;
        // The cast applies to totalSeconds before the multiplication, so 9.6 s shows as 9 × 1000
        // ms, "00:09", while the seek bar max becomes round(9600) = 9600.
        this.seekTimeText.setText(formatTime((long) this.totalSeconds * 1000L));
        this.seekBar.setMax(Math.round(this.totalSeconds * 1000.0f));
    }

    /**
     * Turns a loaded slide into currentBitmap. When the loader gave no bitmap, the slide's file is
     * decoded directly, sampled down toward the frame size. When a filter is chosen, the filtered
     * copy replaces it. Slide 0 also sets up the theme overlay and starts display; for later
     * slides, the running animation's end callback shows currentBitmap.
     */
    void showFrameBitmap(final Bitmap bitmap, final int slideIndex) {
        final String framePath = "file://" + this.framesPath + "/" + slideIndex + ".jpg";
        Bitmap slideBitmap;
        if (bitmap == null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass reads only the dimensions, so calculateInSampleSize can pick a factor
            // before the full decode.
            BitmapFactory.decodeFile(framePath.replace("file://", ""), options);
            options.inSampleSize = calculateInSampleSize(options, this.frameWidth, this.frameHeight);
            options.inJustDecodeBounds = false;
            slideBitmap = BitmapFactory.decodeFile(framePath.replace("file://", ""), options);
        } else {
            slideBitmap = bitmap;
        }
        this.currentBitmap = slideBitmap;
        if (AppData.filterIndex != -1) {
            this.currentBitmap = new ImageFilter(this, slideBitmap).apply(AppData.filterIndex, false);
        }
        // Theme setup runs once per preview, on its first slide. The theme image is decoded with
        // sampling, filtered like the slides when a filter is set, and scaled exactly to
        // frameWidth × frameHeight without bilinear smoothing.
        if (slideIndex == 0) {
            if (AppData.themePath != null) {
                final BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(AppData.themePath.replace("file://", ""), options2);
                options2.inSampleSize = calculateInSampleSize(options2, this.frameWidth, this.frameHeight);
                options2.inJustDecodeBounds = false;
                final Bitmap decodeFile = BitmapFactory.decodeFile(AppData.themePath.replace("file://", ""), options2);
                Bitmap themeBitmap;
                if (AppData.filterIndex != -1) {
                    themeBitmap = Bitmap.createScaledBitmap(new ImageFilter(this.appContext, decodeFile).apply(AppData.filterIndex, false), this.frameWidth, this.frameHeight, false);
                } else {
                    themeBitmap = Bitmap.createScaledBitmap(decodeFile, this.frameWidth, this.frameHeight, false);
                }
                this.themeImageView.setImageBitmap(themeBitmap);
            } else {
                this.themeImageView.setImageBitmap(null);
            }
            this.showSlide(0);
        }
    }

    /**
     * Releases the current player, replaces it with a new one for audioPath and, once that one is
     * prepared, marks audio as selected. That flag makes the preview play the track and
     * VideoEncodeTask add an audio track; a file the player cannot read leaves it unset.
     */
    public void setAudio(final String audioPath, final String audioName) {
        this.audioPath = audioPath;
        this.audioName = audioName;
        if (this.audioPlayer != null) {
            this.audioPlayer.release();
            this.audioPlayer = null;
        }
        this.audioPlayer = new MediaPlayer();
        PreferenceManager.setAudioSelected(false);
        try {
            this.audioPlayer.setDataSource(audioPath);
            this.audioPlayer.prepare();
            PreferenceManager.setAudioSelected(true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e2) {
            e2.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        // When this listener fires, it records the track length, resets the offset to 0 and
        // refreshes an open music panel so the panel shows the new track from its start.
        this.audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(final MediaPlayer mediaPlayer) {
                VideoMakerActivity.this.audioDuration = VideoMakerActivity.this.audioPlayer.getDuration();
                VideoMakerActivity.this.audioPosition = 0;
                if (VideoMakerActivity.this.audioPanel != null) {
                    VideoMakerActivity.this.audioPanel.setAudio(audioPath, audioName, VideoMakerActivity.this.audioPosition, VideoMakerActivity.this.audioDuration);
                }
            }
        });
        // At the end of the track the player rewinds to the chosen offset, so the next start
        // resumes there rather than at the end.
        this.audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(final MediaPlayer mediaPlayer) {
                VideoMakerActivity.this.audioPlayer.seekTo(VideoMakerActivity.this.audioPosition);
            }
        });
    }

    /**
     * Opens the audio picker with request code 97 and forwards the index as "mindex".
     * onActivityResult passes the picker's "audiopath" and "audioname" extras to setAudio.
     */
    public void openAudioSelect(final int i) {
        final Intent intent = new Intent(this, Activity_AudioSelect.class);
        intent.putExtra("mindex", i);
        this.startActivityForResult(intent, 97);
    }

    public void setAudioPosition(final int audioPosition) {
        this.audioPosition = audioPosition;
    }

    /**
     * Opens the photo editor for one slide with request code 99. On return, the pager is rebuilt
     * and moved to the "position" extra the editor sends back.
     */
    public void openPhotoEditor(final int position) {
        final Intent intent = new Intent(this.appContext, PhotoEditorActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("viewsave", 1);
        this.startActivityForResult(intent, 99);
    }

    /**
     * Shows currentBitmap and starts its timed animation. When currentBitmap is null because
     * loadSlide ran past the end, it stops the preview and reopens whichever menu was open before:
     * the sub-menu when subMenuOpen is 1, otherwise the edit menu.
     */
    void showSlide(final int slideIndex) {
        if (this.currentBitmap == null) {
            this.previewLayout.setVisibility(View.GONE);
            this.stopPreview();
            if (this.subMenuOpen == 1) {
                this.subMenuLayout.setVisibility(View.VISIBLE);
            } else {
                this.editMenuLayout.setVisibility(View.VISIBLE);
            }
        } else {
            this.previewLayout.setVisibility(View.VISIBLE);
            this.previewImage.setImageBitmap(this.currentBitmap);
            this.animateImage(this.previewImage, slideIndex, true);
        }
    }

    /**
     * Fetches slide i from framesPath through the image loader and passes it to showFrameBitmap. A
     * failed or cancelled load passes null, so the file is decoded directly there. An index past
     * the last selected image sets currentBitmap to null, which the next showSlide takes as the
     * end.
     */
    void loadSlide(final int i) {
        // The Runnable runs at once on the calling thread; it only groups the code and schedules
        // nothing.
        new Runnable() {
            @Override
            public void run() {
                if (i >= AppData.selectedImages.size()) {
                    VideoMakerActivity.this.currentBitmap = null;
                } else {
                    String url = "file://" + VideoMakerActivity.this.framesPath + "/" + i + ".jpg";
                    imageLoader.loadImage(url, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            VideoMakerActivity.this.showFrameBitmap(bitmap, i);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            VideoMakerActivity.this.showFrameBitmap(null, i);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            VideoMakerActivity.this.showFrameBitmap(null, i);
                        }
                    });
                }
            }
        }.run();
    }

    final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * The toolbar's next button stops any running preview, then opens the save dialog.
     */
    final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPlaying) {
                stopPreview();
            }
            showSaveDialog();
        }
    };

    /**
     * With a sub-menu open, this closes it and returns to the edit menu. Otherwise it toggles the
     * edit menu and shows the maximize icon while that menu is hidden. In landscape the button is
     * hidden after use.
     */
    final View.OnClickListener minimizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPlaying) {
                stopPreview();
            }
            if (subMenuOpen == 1) {
                subMenuOpen = 0;
                subMenuLayout.setVisibility(View.GONE);
                editMenuLayout.setVisibility(View.VISIBLE);
                minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
                if (PreferenceManager.getVideoRatio().equals("landscape")) {
                    minimizeButton.setVisibility(View.GONE);
                }
            } else {
                if (PreferenceManager.getVideoRatio().equals("landscape")) {
                    minimizeButton.setVisibility(View.GONE);
                }
                if (editMenuLayout.getVisibility() == View.GONE) {
                    editMenuLayout.setVisibility(View.VISIBLE);
                    minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
                } else {
                    editMenuLayout.setVisibility(View.GONE);
                    minimizeButton.setImageResource(R.drawable.ic_preview_menumaximize);
                }
            }
        }
    };

    /**
     * The music, filter, theme and time buttons follow one pattern: show the minimize button with
     * a close icon, then open their sub-menu.
     */
    final View.OnClickListener musicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            minimizeButton.setVisibility(View.VISIBLE);
            minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
            showMusicMenu();
        }
    };

    /**
     * Same toggle as mClick and the pager click: either stop and show the edit menu, or start and
     * hide both menus.
     */
    final View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPlaying) {
                stopPreview();
                subMenuLayout.setVisibility(View.GONE);
                editMenuLayout.setVisibility(View.VISIBLE);
                minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
            } else {
                startPreview();
                subMenuLayout.setVisibility(View.GONE);
                editMenuLayout.setVisibility(View.GONE);
                minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
            }
        }
    };

    /**
     * Opens the sticker picker with request code 96; onActivityResult adds the chosen asset.
     */
    final View.OnClickListener stickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivityForResult(new Intent(appContext, Activity_Sticker.class), 96);
        }
    };

    final View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            minimizeButton.setVisibility(View.VISIBLE);
            minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
            showFilterMenu();
        }
    };

    final View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            minimizeButton.setVisibility(View.VISIBLE);
            minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
            showThemeMenu();
        }
    };

    final View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            minimizeButton.setVisibility(View.VISIBLE);
            minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
            showTimeMenu();
        }
    };

    /**
     * Each show...Menu method sets subMenuOpen, hides the edit menu and replaces whatever the
     * sub-menu holds with a freshly built panel.
     */
    void showFilterMenu() {
        subMenuOpen = 1;
        editMenuLayout.setVisibility(View.GONE);
        subMenuLayout.setVisibility(View.VISIBLE);
        subMenuLayout.removeAllViews();
        subMenuLayout.addView(new FilterMenu(this).getView());
    }

    void showThemeMenu() {
        subMenuOpen = 1;
        editMenuLayout.setVisibility(View.GONE);
        subMenuLayout.setVisibility(View.VISIBLE);
        subMenuLayout.removeAllViews();
        subMenuLayout.addView(new ThemeMenu(this, this).getView());
    }

    /**
     * Keeps the new MusicMenu in audioPanel and fills it with the current track when one is set.
     */
    void showMusicMenu() {
        subMenuOpen = 1;
        editMenuLayout.setVisibility(View.GONE);
        subMenuLayout.setVisibility(View.VISIBLE);
        subMenuLayout.removeAllViews();
        audioPanel = new MusicMenu(this);
        View audioView = audioPanel.getView();
        audioView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (audioPath != null) {
            audioPanel.setAudio(audioPath, audioName, audioPosition, audioDuration);
        }
        // On the first opening only, love1.mp3 from the app's music folder, if it exists, is
        // loaded again through setAudio, which replaces the player onCreate made.
        if (firstPreview) {
            firstPreview = false;

            String musicPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/music/love1.mp3";
            File musicFile = new File(musicPath);
            if (musicFile.exists()) {
                setAudio(musicPath, "Love1");
            }

        }
        subMenuLayout.addView(audioView);
    }

    /**
     * The duration panel receives the current values after it is attached.
     */
    void showTimeMenu() {
        subMenuOpen = 1;
        editMenuLayout.setVisibility(View.GONE);
        subMenuLayout.setVisibility(View.VISIBLE);
        final DurationMenu durationMenu = new DurationMenu(this);
        final View timeView = durationMenu.getView();
        timeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        subMenuLayout.removeAllViews();
        subMenuLayout.addView(timeView);
        durationMenu.setDuration(secondsPerImage, totalSeconds);
    }

    /**
     * Rebuilds the pager's adapter so it picks up changed slides. Before initPager has run it does
     * nothing.
     */
    public void refreshPager() {
        if (pager != null) {
            pager.setAdapter(new PreviewPagerAdapter(this, imageLoader));
        }
    }

    /**
     * Dispatches on request code. 99 (photo editor) and 98 rebuild the pager, and 99 also jumps to
     * the returned position. 97 (audio picker) sets the track when the result is OK. 96 (sticker
     * picker) adds a sticker when the result is OK.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 99) {
            if (this.pager != null) {
                this.pager.setAdapter(new PreviewPagerAdapter(this, this.imageLoader));
                this.pager.setCurrentItem(intent.getIntExtra("position", 0));
            }
        } else if (requestCode == 98) {
            if (this.pager != null) {
                this.pager.setAdapter(new PreviewPagerAdapter(this, this.imageLoader));
            }
        } else if (requestCode == 97) {
            if (resultCode == RESULT_OK) {
                this.setAudio(intent.getStringExtra("audiopath"), intent.getStringExtra("audioname"));
            }
        } else if (requestCode == 96 && resultCode == RESULT_OK) {
            try (final InputStream stickerStream = this.getAssets().open(intent.getStringExtra("sticker").replace("assets://", ""))) {
                final Bitmap decodeStream = BitmapFactory.decodeStream(stickerStream);
                // inflate with a parent attaches the new view to stickerLayout and returns
                // stickerLayout itself, so the new sticker is its last child.
                final FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.raw_image_sticker, this.stickerLayout);
                final SingleFingerView singleFingerView = (SingleFingerView) frameLayout.getChildAt(-1 + frameLayout.getChildCount());
                // For example, with two stickers already added, the new one is tagged "2" and
                // stored at index 2.
                singleFingerView.setTag(VideoMakerActivity.stickerViews.size() + "");
                singleFingerView.setViewTag(VideoMakerActivity.stickerViews.size() + "");
                VideoMakerActivity.stickerViews.add(new StickerItem(singleFingerView, VideoMakerActivity.stickerViews.size()));
                singleFingerView.setDrawable(new BitmapDrawable(decodeStream));
                // After this loop and the select call below, only the newest sticker is selected.
                for (int i = 0; i < VideoMakerActivity.stickerViews.size(); ++i) {
                    VideoMakerActivity.stickerViews.get(i).stickerView.deselect();
                }
                singleFingerView.select();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Drops the chosen track by clearing its path, name and offset.
     */
    public void clearAudio() {
        this.audioPath = null;
        this.audioName = null;
        this.audioPosition = 0;
        // Releasing the player and clearing the flag makes the next encode produce a video
        // without audio.
        if (this.audioPlayer != null) {
            this.audioPlayer.release();
        }
        this.audioPlayer = null;
        PreferenceManager.setAudioSelected(false);
    }

    /**
     * Back steps out one level at a time. A running preview is stopped first, then an open
     * sub-menu is closed. Only when neither applies does the user leave for image selection.
     */
    public void onBackPressed() {
        if (this.isPlaying) {
            this.stopPreview();
            this.subMenuLayout.setVisibility(View.GONE);
            this.subMenuLayout.removeAllViews();
            this.editMenuLayout.setVisibility(View.VISIBLE);
            if (PreferenceManager.getVideoRatio().equals("landscape")) {
                this.minimizeButton.setVisibility(View.GONE);
            }
            this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
        } else if (this.subMenuOpen == 1) {
            this.hideSubMenu();
            if (PreferenceManager.getVideoRatio().equals("landscape")) {
                this.minimizeButton.setVisibility(View.GONE);
            }
            this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
            this.subMenuOpen = 0;
            if (this.audioPanel != null) {
                this.audioPanel = null;
            }
        } else {
            // Leaving discards the theme choice and the QyzxcTmp slide images, then returns to
            // Activity_SelectImage and clears the activities above it.
            AppData.themePath = null;
            this.deleteTempFrames();
            final Intent intent = new Intent(this, Activity_SelectImage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        }
    }

    /**
     * Sets up the screen in dependency order: views, ad, image loader, then the pager, which needs
     * the views and the loader. It then picks defaults: the n_love_1.png theme and the love1.mp3
     * track from the app folder when those files exist, and 2 s per slide.
     */
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_create_movie);
        this.instaIndex = this.getIntent().getIntExtra("instaidx", 0);
        this.appContext = this;
        this.initViews();
        this.initInterstitialAd();
        this.initImageLoader();
        this.initPager();
        if (PreferenceManager.getVideoRatio().equals("landscape")) {
            this.minimizeButton.setVisibility(View.GONE);
        }
        final String themeFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.getResources().getString(R.string.app_folder_name) + "/Themes/n_love_1.png";
        if (new File(themeFile).exists()) {
            AppData.themePath = "file://" + themeFile;
        }
        // For example, 5 selected images give 2.0 × 5 = 10 s, shown as "00:10".
        this.totalSeconds = (this.secondsPerImage = 2.0f) * AppData.selectedImages.size();
        this.updateDuration(this.secondsPerImage, this.totalSeconds, 0);
        // The flag outlives a screen the user left; this one has no track until one is set.
        PreferenceManager.setAudioSelected(false);
        final String musicPath = Environment.getExternalStorageDirectory().getPath() + "/" + this.getResources().getString(R.string.app_folder_name) + "/music/love1.mp3";
        if (new File(musicPath).exists()) {
            this.setAudio(musicPath, "Love1");
        }
    }

    /**
     * Stops pending image loads and drops the loader's memory cache to free its bitmaps.
     */
    protected void onDestroy() {
        if (this.imageLoader != null) {
            this.imageLoader.stop();
            this.imageLoader.stop();
            this.imageLoader.clearMemoryCache();
        }
        super.onDestroy();
    }

    /**
     * Leaving the screen stops a running preview, which cancels the timer and pauses the audio.
     */
    protected void onPause() {
        super.onPause();
        if (this.isPlaying) {
            this.stopPreview();
        }
    }

    /**
     * On each return to the screen, this rebuilds slide states if they are empty, sends the user
     * to album selection when no images are selected, and rebuilds the pager so edits made
     * elsewhere appear.
     */
    protected void onResume() {
        super.onResume();
        if (AppData.slideStates.size() <= 0) {
            this.initSlideData();
        }
        if (AppData.selectedImages.size() <= 0) {
            final Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        }
        if (this.pager != null) {
            this.pager.setAdapter(new PreviewPagerAdapter(this, this.imageLoader));
        }
    }

    void hideSubMenu() {
        this.subMenuLayout.removeAllViews();
        this.editMenuLayout.setVisibility(View.VISIBLE);
        this.subMenuLayout.setVisibility(View.GONE);
    }

    /**
     * Sizes the pager, the preview layer and the sticker layer to the square frame from
     * PreferenceManager. Tapping the pager toggles the preview like the play button does.
     */
    void initPager() {
        this.pager = (ViewPager) this.findViewById(R.id.pager);
        // The frame is square: both sides come from getSquareSize.
        this.frameWidth = PreferenceManager.getSquareSize();
        this.frameHeight = PreferenceManager.getSquareSize();
        this.pager.setLayoutParams(new FrameLayout.LayoutParams(this.frameWidth, this.frameHeight, Gravity.CENTER_HORIZONTAL));
        this.pager.setAdapter(new PreviewPagerAdapter(this, this.imageLoader));
        this.pager.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                if (VideoMakerActivity.this.isPlaying) {
                    VideoMakerActivity.this.stopPreview();
                    VideoMakerActivity.this.subMenuLayout.setVisibility(View.GONE);
                    VideoMakerActivity.this.editMenuLayout.setVisibility(View.VISIBLE);
                    VideoMakerActivity.this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
                } else {
                    VideoMakerActivity.this.startPreview();
                    VideoMakerActivity.this.subMenuLayout.setVisibility(View.GONE);
                    VideoMakerActivity.this.editMenuLayout.setVisibility(View.GONE);
                    VideoMakerActivity.this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
                }
            }
        });
        // Turns a tap without movement into a click on the pager.
        this.pager.setOnTouchListener(new View.OnTouchListener() {
            // Tracks whether the finger moved since ACTION_DOWN, so a swipe between slides does
            // not also count as a tap.
            private boolean moved;

            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    this.moved = false;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    this.moved = true;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && !this.moved) {
                    view.performClick();
                }
                // Returning false leaves the event to the ViewPager, so swiping still works.
                return false;
            }
        });
        this.previewLayout.setVisibility(View.VISIBLE);
        this.previewLayout.setLayoutParams(new FrameLayout.LayoutParams(this.frameWidth, this.frameHeight, Gravity.CENTER));
        this.previewLayout.setVisibility(View.GONE);
        this.stickerLayout.setLayoutParams(new FrameLayout.LayoutParams(this.frameWidth, this.frameHeight, Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Creates a fresh SlideState for each selected image, with no source or result, zero offsets
     * and size 256, in the same order as AppData.selectedImages.
     */
    void initSlideData() {
        AppData.slideStates = new ArrayList<SlideState>();
        int i = 0;
        final int size = AppData.selectedImages.size();
        while (i < size) {
            final SlideState slideState = new SlideState();
            slideState.source = null;
            slideState.result = null;
            slideState.offsetX = 0;
            slideState.offsetY = 0;
            slideState.size = 256;
            AppData.slideStates.add(slideState);
            ++i;
        }
    }

    // Renders every slide with its stickers and theme into numbered JPEG frames.
    public class FrameComposer {

        /**
         * frameBitmap holds the frame just composed, or null when the slide could not be read.
         * backgroundBitmap is the theme scaled to frame size and drawn over each frame, or null
         * without a theme.
         */
        Bitmap frameBitmap = null, backgroundBitmap = null;

        /**
         * Resets the shared counters so the export starts at slide 0 and frame number 1. It then
         * prepares the theme once for all frames: decoded with sampling, filtered when a filter is
         * set, and scaled to frameWidth × frameHeight.
         */
        public FrameComposer() {
            VideoMakerActivity.this.frameCount = AppData.selectedImages.size();
            VideoMakerActivity.this.frameIndex = 1;

            VideoMakerActivity.this.frameProgress = 0;
            VideoMakerActivity.this.framesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + VideoMakerActivity.this.getResources().getString(R.string.app_folder_name) + "/QyzxcTmp";
            if (AppData.themePath != null) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(AppData.themePath.replace("file://", ""), options);
                options.inSampleSize = calculateInSampleSize(options, VideoMakerActivity.this.frameWidth, VideoMakerActivity.this.frameHeight);
                options.inJustDecodeBounds = false;
                this.backgroundBitmap = BitmapFactory.decodeFile(AppData.themePath.replace("file://", ""), options);

                if (AppData.filterIndex != -1) {
                    this.backgroundBitmap = Bitmap.createScaledBitmap(new ImageFilter(VideoMakerActivity.this.appContext, this.backgroundBitmap).apply(AppData.filterIndex, false), VideoMakerActivity.this.frameWidth, VideoMakerActivity.this.frameHeight, false);
                    // The return skips the unfiltered scaling below, which would otherwise replace
                    // the filtered theme.
                    return;
                }

                this.backgroundBitmap = Bitmap.createScaledBitmap(this.backgroundBitmap, VideoMakerActivity.this.frameWidth, VideoMakerActivity.this.frameHeight, false);
            }
        }

        /**
         * Writes frameBitmap as the next numbered JPEG in framesDir, then moves on: to the next
         * slide through loadNextFrame while frameProgress is below frameCount, otherwise to
         * ThumbnailSaveTask. A null frameBitmap or a failed write still advances to the next
         * slide, so one bad slide does not stop the export. This method and composeFrame call each
         * other through image loader callbacks rather than through a loop.
         */
        private void saveFrame() {
            if (this.frameBitmap == null) {
                VideoMakerActivity.this.frameProgress += 1;
                if (VideoMakerActivity.this.frameProgress < VideoMakerActivity.this.frameCount) {
                    this.loadNextFrame();
                } else {
                    new ThumbnailSaveTask().execute(new Void[0]);
                }
            } else {
                final File file = new File(VideoMakerActivity.this.framesDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // For example, frameIndex 3 gives frame_00003.jpg. Locale.US keeps the digits
                // ASCII whatever the device language. frameIndex is incremented before the write
                // is tried.
                final File frameFile = new File(file, "frame_" + String.format(Locale.US, "%05d", new Object[]{VideoMakerActivity.this.frameIndex}) + ".jpg");
                ++VideoMakerActivity.this.frameIndex;
                try {
                    final FileOutputStream fileOutputStream = new FileOutputStream(frameFile);
                    try {
                        // JPEG quality 70 of 100.
                        this.frameBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        fileOutputStream.close();
                        ++VideoMakerActivity.this.frameProgress;
                        if (VideoMakerActivity.this.frameProgress < VideoMakerActivity.this.frameCount) {
                            this.loadNextFrame();
                        } else {
                            new ThumbnailSaveTask().execute(new Void[0]);
                        }
                        return;
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                    ++VideoMakerActivity.this.frameProgress;
                    if (VideoMakerActivity.this.frameProgress < VideoMakerActivity.this.frameCount) {
                        this.loadNextFrame();
                    } else {
                        new ThumbnailSaveTask().execute(new Void[0]);
                    }
                    return;
                }
                ++VideoMakerActivity.this.frameProgress;
                if (VideoMakerActivity.this.frameProgress < VideoMakerActivity.this.frameCount) {
                    this.loadNextFrame();
                } else {
                    new ThumbnailSaveTask().execute(new Void[0]);
                }
            }
        }


        /**
         * Loads the slide at frameProgress, the shared cursor that saveFrame advances.
         */
        void loadNextFrame() {
            loadFrame(VideoMakerActivity.this.frameProgress);
        }

        /**
         * Asks the image loader for slide i in QyzxcTmp and passes the result to composeFrame.
         * Failure and cancellation pass null, so composeFrame falls back to decoding the file.
         */
        public void loadFrame(final int i) {
            VideoMakerActivity.this.imageLoader.loadImage("file://" + VideoMakerActivity.this.framesPath + "/" + i + ".jpg", new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(final String s, final View view) {
                }

                @Override
                public void onLoadingComplete(final String s, final View view, final Bitmap bitmap) {
                    composeFrame(bitmap, i);
                }

                @Override
                public void onLoadingFailed(final String s, final View view, final FailReason failReason) {
                    composeFrame(null, i);
                }

                @Override
                public void onLoadingCancelled(final String s, final View view) {
                    composeFrame(null, i);
                }
            });
        }

        /**
         * Builds one output frame of frameWidth × frameHeight, then hands it to saveFrame. The
         * slide goes at the top-left corner unscaled, each sticker is drawn over it in list order,
         * and the theme goes over everything.
         */
        public void composeFrame(Bitmap bitmap, int i) {
            final String framePath = "file://" + framesPath + "/" + i + ".jpg";
            if (bitmap == null) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(framePath.replace("file://", ""), options);
                options.inSampleSize = calculateInSampleSize(options, frameWidth, frameHeight);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(framePath.replace("file://", ""), options);

            }
            // The filter is applied to the slide before composition; stickers are drawn
            // unfiltered.
            if (AppData.filterIndex != -1) {
                bitmap = new ImageFilter(VideoMakerActivity.this.appContext, bitmap).apply(AppData.filterIndex, false);
            }
            // A slide that cannot be read leaves no frame, so saveFrame skips it instead of
            // writing the previous slide's frame again.
            this.frameBitmap = null;
            if (bitmap != null) {
                this.frameBitmap = Bitmap.createBitmap(VideoMakerActivity.this.frameWidth, VideoMakerActivity.this.frameHeight, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(this.frameBitmap);
                // The slide is drawn at its own size. A slide smaller than the frame leaves the
                // rest of the new bitmap transparent, and a larger one is cropped at the right and
                // bottom edges.
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                if (VideoMakerActivity.stickerViews.size() != 0) {
                    for (int j = 0; j < VideoMakerActivity.stickerViews.size(); ++j) {
                        final SingleFingerView stickerView = VideoMakerActivity.stickerViews.get(j).stickerView;
                        // Position, size and rotation are read from the on-screen sticker views at
                        // the moment each frame is composed.
                        final int x = (int) stickerView.getImageX();
                        final int y = (int) stickerView.getImageY();
                        final int imageWidth = stickerView.getImageWidth();
                        final int imageHeight = stickerView.getImageHeight();
                        final int rotation = (int) stickerView.getRotation();
                        final BitmapDrawable bitmapDrawable = stickerView.getBitmapDrawable();
                        if (bitmapDrawable.getBitmap() != null) {
                            canvas.drawBitmap(VideoMakerActivity.this.rotateAndScale(bitmapDrawable.getBitmap(), rotation, imageWidth, imageHeight), x, y, null);
                        }
                    }
                }
                // The theme goes last, so its opaque parts cover both the slide and the stickers.
                if (this.backgroundBitmap != null) {
                    canvas.drawBitmap(this.backgroundBitmap, 0.0f, 0.0f, null);
                }
            }
            this.saveFrame();
        }

        // Copies the first frame to frame_00000.jpg, then starts encoding.
        class ThumbnailSaveTask extends AsyncTask {
            /**
             * Runs off the main thread. It returns true even when the copy fails; only an
             * exception outside the inner handlers gives false. finishThumbnail receives the
             * result but does not branch on it.
             */
            protected Boolean saveThumbnail(final Void... array) {
                try {
                    final File file = new File(VideoMakerActivity.this.framesDir);
                    File thumbnailFile = null;
                    if (file.exists()) {
                        thumbnailFile = new File(file, "frame_" + String.format(Locale.US, "%05d", new Object[]{0}) + ".jpg");
                    }
                    try {
                        final FileOutputStream fileOutputStream = new FileOutputStream(thumbnailFile);
                        try {
                            // frame_00000.jpg becomes a re-encoded copy of frame_00001.jpg; the
                            // encoder starts at frame_00001, so the first slide is not encoded twice.
                            BitmapFactory.decodeFile(VideoMakerActivity.this.framesDir + "/frame_00001.jpg").compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            fileOutputStream.close();
                        }
                        return true;
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                        return true;
                    }
                } catch (Exception ex3) {
                    return false;
                }
            }

            /**
             * Runs on the main thread after the copy. It clears slide states, recycles the last
             * preview bitmap, stops the image loader and clears its memory cache, freeing memory
             * before VideoEncodeTask starts.
             */
            protected void finishThumbnail(final Boolean result) {
                super.onPostExecute(result);
                AppData.slideStates.clear();
                if (VideoMakerActivity.this.currentBitmap != null) {
                    VideoMakerActivity.this.currentBitmap.recycle();
                }
                if (VideoMakerActivity.this.imageLoader != null) {
                    VideoMakerActivity.this.imageLoader.stop();
                    VideoMakerActivity.this.imageLoader.clearMemoryCache();
                }
                new VideoEncodeTask().execute(new Void[0]);
            }

            /**
             * The AsyncTask is raw-typed, so these overrides take Object and cast it to reach the
             * typed methods.
             */
            protected void onPostExecute(final Object o) {
                this.finishThumbnail((Boolean) o);
            }

            protected Object doInBackground(final Object[] array) {
                return this.saveThumbnail((Void[]) array);
            }
        }
    }

    // Encodes the saved frames, with the chosen audio if any, into the output MP4.
    class VideoEncodeTask extends AsyncTask {
        /**
         * Arguments for BirthVideoMaker.makeBirthVid, built in encodeVideo.
         */
        String[] ffmpegArgs;

        public VideoEncodeTask() {
            this.ffmpegArgs = null;
        }

        /**
         * Picks one of three argument lists in ffmpeg command-line style. With the audio flag
         * unset, there is no audio. When the remaining track is shorter than the video, audio is
         * added without -shortest; otherwise it is added with -shortest, so the output ends with
         * the video. All three read frames from frame_00001 at 1/secondsPerImage frames per
         * second, encode H.264 in yuv420p at 2 output fps and write outputPath. The method returns
         * true once the chosen call has completed.
         */
        protected Boolean encodeVideo(final Void... array) {
            new BirthVideoMaker();
            if (PreferenceManager.isAudioSelected()) {
                // For example, totalSeconds 9.6 rounds to 10, giving 10000 ms.
                final int videoMillis = Math.round(VideoMakerActivity.this.totalSeconds) * 1000;
                // The remaining length is stored back into the field, so each run subtracts the
                // offset again. For example, a 180000 ms track from offset 30000 leaves 150000,
                // which is at least 10000, so -shortest is used.
                VideoMakerActivity.this.audioDuration -= VideoMakerActivity.this.audioPosition;
                if (VideoMakerActivity.this.audioDuration < videoMillis) {
                    // "1/" + 2.0f gives "1/2.0". -ss receives whole seconds, so an offset of 30500
                    // ms starts the audio at 30 s.
                    this.ffmpegArgs = new String[]{"ve", "-y", "-r", "1/" + VideoMakerActivity.this.secondsPerImage, "-start_number", "1", "-i", VideoMakerActivity.this.framesDir + "/frame_%5d.jpg", "-ss", String.valueOf(VideoMakerActivity.this.audioPosition / 1000), "-i", VideoMakerActivity.this.audioPath, "-map", "0:0", "-map", "1:0", "-vcodec", "libx264", "-acodec", "aac", "-r", "2", "-pix_fmt", "yuv420p", "-strict", "experimental", "-preset", "ultrafast", VideoMakerActivity.this.outputPath};
                    BirthVideoMaker.makeBirthVid(this.ffmpegArgs);
                } else {
                    this.ffmpegArgs = new String[]{"ve", "-y", "-r", "1/" + VideoMakerActivity.this.secondsPerImage, "-start_number", "1", "-i", VideoMakerActivity.this.framesDir + "/frame_%5d.jpg", "-ss", String.valueOf(VideoMakerActivity.this.audioPosition / 1000), "-i", VideoMakerActivity.this.audioPath, "-map", "0:0", "-map", "1:0", "-vcodec", "libx264", "-acodec", "aac", "-r", "2", "-pix_fmt", "yuv420p", "-strict", "experimental", "-shortest", "-preset", "ultrafast", VideoMakerActivity.this.outputPath};
                    BirthVideoMaker.makeBirthVid(this.ffmpegArgs);
                }
            } else {
                this.ffmpegArgs = new String[]{"ve", "-y", "-r", "1/" + VideoMakerActivity.this.secondsPerImage, "-start_number", "1", "-i", VideoMakerActivity.this.framesDir + "/frame_%5d.jpg", "-vcodec", "libx264", "-r", "2", "-pix_fmt", "yuv420p", "-preset", "ultrafast", VideoMakerActivity.this.outputPath};
                BirthVideoMaker.makeBirthVid(this.ffmpegArgs);
            }
            return true;
        }

        /**
         * Runs on the main thread after encoding. It deletes frame images from framesDir, removes
         * the QyzxcTmp folder and resets the save state. It then asks the media scanner to index
         * the new MP4 so galleries list it, and schedules finishRunnable after 2000 ms.
         */
        protected void finishEncoding(final Boolean result) {
            super.onPostExecute(result);
            // This removes every top-level .jpg and .png in the app folder, which includes the
            // numbered frames and the frame_00000 copy.
            VideoMakerActivity.this.deleteImageFiles(VideoMakerActivity.this.framesDir);
            VideoMakerActivity.this.deleteTempFrames();
            PreferenceManager.setSaveState(0);
            MediaScannerConnection.scanFile(VideoMakerActivity.this.appContext, new String[]{VideoMakerActivity.this.outputPath}, new String[]{"mp4"}, null);
            VideoMakerActivity.this.handler.postDelayed(VideoMakerActivity.this.finishRunnable, 2000L);
        }

        protected void onPostExecute(final Object o) {
            this.finishEncoding((Boolean) o);
        }

        /**
         * Shows the export's progress dialog before the background work starts; finishRunnable
         * dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            (VideoMakerActivity.this.progressDialog = new ProgressDialog(VideoMakerActivity.this.appContext)).setMessage("Creating Love Video ");
            VideoMakerActivity.this.progressDialog.getWindow().setBackgroundDrawableResource(android.R.drawable.dialog_holo_light_frame);
            VideoMakerActivity.this.progressDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            VideoMakerActivity.this.progressDialog.setCancelable(false);
            VideoMakerActivity.this.progressDialog.show();
        }

        protected Object doInBackground(final Object[] array) {
            return this.encodeVideo((Void[]) array);
        }
    }

    /**
     * Creates a new InterstitialAd for the placement string and calls loadAd(). Runs in onCreate and
     * again from onInterstitialDismissed before the video is made.
     */
    private void initInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this, getString(R.string.inst_placement));
        this.interstitialAd.loadAd();
    }

    /**
     * Deletes only direct children ending in .jpg or .png; subfolders, other files and failed
     * deletions are left as they are. A missing folder or an unreadable listing does nothing.
     */
    private void deleteImageFiles(final String dirPath) {
        final File file = new File(dirPath);
        if (file.exists()) {
            final File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (int length = listFiles.length, i = 0; i < length; ++i) {
                    final File child = listFiles[i];
                    if (child.getName().endsWith(".jpg") || child.getName().endsWith(".png")) {
                        child.delete();
                    }
                }
            }
        }
    }

    /**
     * 0-based index of the slide FrameComposer is working on. Its constructor resets it, and
     * saveFrame advances it after each slide.
     */
    int frameProgress;

}
