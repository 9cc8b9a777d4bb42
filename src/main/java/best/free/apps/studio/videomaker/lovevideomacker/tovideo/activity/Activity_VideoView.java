/*
 * Plays one video file whose path arrives in the "videourl" extra, with play/pause, seeking,
 * sharing and deleting. onCreate loads banner and interstitial ads, binds the views, makes the
 * player area square and attaches the player listeners; once prepared, the video waits paused at
 * 1000 ms. While playing, progressUpdater reposts itself on progressHandler every 100 ms to move
 * the seek bar and elapsed label, and each path that pauses removes it. Leaving goes to
 * MainActivity with CLEAR_TOP and NEW_TASK, either at once or through rate, share or create-more
 * dialogs paced by counters in PreferenceManager. Request codes 98 (share chooser) and 99 (store
 * page) come back through onActivityResult.
 */
package best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.imagealbumselection.MainActivity;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.utils.PreferenceManager;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.view.CustomTextView;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import unnamed.AppData;

/**
 * The seek bar reports to this activity through the SeekBar interface, while the buttons and the
 * player area use the listener fields declared below.
 */
public class Activity_VideoView extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    ImageButton shareButton;
    ImageButton deleteButton;
    VideoView videoView;
    SeekBar seekBar;
    private AdView bannerAd;
    CustomTextView durationText;
    CustomTextView elapsedText;
    String videoPath;
    /**
     * Created during field setup on the main thread, so its runnables run on the UI thread; it
     * queues both progressUpdater and returnToMainRunnable, and each is removed separately.
     */
    Handler progressHandler = new Handler();
    /**
     * Milliseconds from MediaPlayer.getDuration; it also becomes the seek bar maximum, so seek bar
     * progress is in milliseconds too.
     */
    int videoDuration = 0;
    ImageButton playPauseButton;
    /**
     * Replaced in onCreate by the "fromactivity" extra; only the value "vmaker" leads to the
     * prompt dialogs on back.
     */
    String sourceActivity = "";
    Context toastContext;
    private InterstitialAd interstitialAd;
    private DisplayMetrics displayMetrics;
    /**
     * Both this and toastContext are set to the activity itself in onCreate; dialogs and toasts
     * are built on them.
     */
    Context hostContext;

    ImageButton backButton;
    Toolbar toolbar;
    RelativeLayout videoContainer;
    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Playback is paused, the progress loop is removed and the player is suspended before
            // the dialog appears, so nothing polls the player while the user decides.
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                progressHandler.removeCallbacks(progressUpdater);
                videoView.suspend();
            }
            // Captured once here so the OK handler deletes the same path the dialog was opened
            // for.
            final File file = new File(videoPath);
            AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
            builder.setMessage("Are you sure to delete this video?");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // File removal and the MediaStore row removal, matched by the same path, share
                    // one try. A file that stays is reported and the screen stays open.
                    if (file.exists()) {
                        try {
                            // A false return from delete becomes an IOException, so that case
                            // reaches the same catch as a failing content-resolver call.
                            if (!file.delete()) throw new IOException(videoPath);
                            // Removes the media index entry whose DATA column equals the path, so
                            // the deleted file no longer appears in media listings.
                            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.MediaColumns.DATA + "=?", new String[]{videoPath});
                        } catch (Exception e) {
                            Toast.makeText(hostContext, "Video could not be deleted", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            return;
                        }
                    }
                    dialog.dismiss();
                    // The return to MainActivity is queued 2000 ms after OK, also when the file
                    // was already gone.
                    progressHandler.postDelayed(returnToMainRunnable, 2000);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // The attributes are copied and reapplied after show, so the sizing below replaces
            // what the window got when it was shown.
            lp.copyFrom(dialog.getWindow().getAttributes());
            // Screens 720 px wide or more get a fixed 320 dp width; narrower screens fill the
            // width with a side margin given as a fraction of screen width. For example, if
            // dpToPx(8) returns 16 on a 480 px screen, the margin is 16/480, about 0.033.
            if (AppData.getScreenWidth() >= 720)
                lp.width = AppData.dpToPx(320);
            else {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.horizontalMargin = (float) AppData.dpToPx(8) / AppData.getScreenWidth();
            }
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
        }
    };
    View.OnClickListener playPauseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The same listener serves the player area and the overlay button. Pausing brings the
            // button back with the play icon and stops the loop; starting hides the button and
            // queues the loop.
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseButton.setVisibility(View.VISIBLE);
                    playPauseButton.setImageResource(R.drawable.video_play);
                    progressHandler.removeCallbacks(progressUpdater);
                } else {
                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.video_pause);
                    playPauseButton.setVisibility(View.GONE);
                    // Posted once; progressUpdater then reposts itself for as long as the video
                    // keeps playing.
                    progressHandler.postDelayed(progressUpdater, 100);
                }
            }
        }
    };

    View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (videoView != null) {

                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }

            Intent i = new Intent(Intent.ACTION_SEND);
            Uri uri = Uri.parse("file://" + videoPath);
            i.setType("video/*");
            i.putExtra(Intent.EXTRA_STREAM, uri);
            startActivityForResult(Intent.createChooser(i, "Share Video"), 98);
        }
    };

    boolean videoReady = true;
    int screenHeight;
    int screenWidth;
    ProgressDialog progressDialog = null;
    Runnable returnToMainRunnable = new Runnable() {

        @Override
        public void run() {
            // Drops any other queued copy of this runnable, so MainActivity is started only once
            // from this post.
            progressHandler.removeCallbacks(returnToMainRunnable);
            Intent i = new Intent(Activity_VideoView.this, MainActivity.class);
            // CLEAR_TOP with NEW_TASK brings MainActivity forward and clears activities above it;
            // finish then closes this screen explicitly.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            Activity_VideoView.this.finish();
        }
    };
    boolean resumePending = false;
    Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {

            if (videoView != null) {
                // The loop ends on its own: once the player stops playing, no further post is
                // made.
                if (videoView.isPlaying()) {
                    int currentPos = videoView.getCurrentPosition();
                    seekBar.setProgress(currentPos);
                    try {
                        elapsedText.setText(formatDuration(currentPos));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    progressHandler.postDelayed(progressUpdater, 100);
                }
            }
        }
    };

    /**
     * Splits milliseconds into whole minutes and leftover seconds, zero-padded to two digits. For
     * example, 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, so "02:05". Hours are not
     * split out, so 3723000 ms gives "62:03".
     */
    public static String formatDuration(long duration) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration), TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.inst_placement));
        interstitialAd.loadAd();
    }

    private void bindViews() {

        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);

        shareButton = (ImageButton) findViewById(R.id.ivBtnShare);
        shareButton.setOnClickListener(shareClickListener);

        deleteButton = (ImageButton) findViewById(R.id.ivBtnDelete);
        deleteButton.setOnClickListener(deleteClickListener);

        videoContainer = (RelativeLayout) findViewById(R.id.rlScreenView);
        videoContainer.setOnClickListener(playPauseClickListener);

        videoView = (VideoView) findViewById(R.id.vvScreen);
        playPauseButton = (ImageButton) findViewById(R.id.ivBtnPreview);
        playPauseButton.setOnClickListener(playPauseClickListener);

        seekBar = (SeekBar) findViewById(R.id.seekVideo);
        seekBar.setOnSeekBarChangeListener(this);

        elapsedText = (CustomTextView) findViewById(R.id.tvSeekLeft);
        durationText = (CustomTextView) findViewById(R.id.tvSeekRight);
    }

    private void setupVideoPlayer() {
        videoView.setVideoPath(videoPath);
        // The start, seekTo(1000), pause sequence leaves the player paused at the 1-second point,
        // while the seek bar and elapsed label are reset to zero.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                videoView.start();
                videoView.seekTo(1000);
                videoView.pause();
                playPauseButton.setImageResource(R.drawable.video_play);
                seekBar.setProgress(0);
                elapsedText.setText("00:00");
                // The duration becomes the seek bar maximum, so seekTo(progress) in
                // onProgressChanged works in the same millisecond units.
                videoDuration = mp.getDuration();
                seekBar.setMax(videoDuration);
                try {
                    durationText.setText(formatDuration(videoDuration));
                } catch (Exception e) {
                }
                // Set on every successful prepare; only onError clears it, and onBackPressed reads
                // it to choose between the prompts and a direct return.
                videoReady = true;
            }

        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the player's own error dialog is
                // not shown and the completion listener is not called.
                videoReady = false;
                Toast.makeText(toastContext, "Video Player Supporting issue.", Toast.LENGTH_SHORT).show();
                try {
                    progressHandler.removeCallbacks(progressUpdater);
                } catch (Exception e) {
                }
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                // On completion the player returns to the same paused 1000 ms point as after
                // preparing, with the play button shown and the loop stopped.
                videoView.start();
                videoView.seekTo(1000);
                videoView.pause();
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageResource(R.drawable.video_play);
                seekBar.setProgress(0);
                elapsedText.setText("00:00");
                progressHandler.removeCallbacks(progressUpdater);
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v == videoContainer) {
            if (videoView.isPlaying()) {
                playPauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void adjustVideoLayout() {

        // The player area becomes a square as wide as the screen, and the VideoView is stretched
        // to all four edges of that square.
        videoContainer.setLayoutParams(new LinearLayout.LayoutParams(AppData.getScreenWidth(), AppData.getScreenWidth()));
        RelativeLayout.LayoutParams rlparam = new RelativeLayout.LayoutParams(AppData.getScreenWidth(), AppData.getScreenWidth());
        rlparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoView.setLayoutParams(rlparam);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoPath = getIntent().getStringExtra("videourl");
        hostContext = this;

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        sourceActivity = getIntent().getStringExtra("fromactivity");
        setContentView(R.layout.activity_view_share);
        bannerAd = new AdView(this, getString(R.string.banner_placement), AdSize.BANNER_HEIGHT_50);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adView);
        adLayout.addView(bannerAd);
        bannerAd.loadAd();
        toastContext = this;
        toolbar = (Toolbar) findViewById(R.id.maintoolbar);

        // Must precede adjustVideoLayout and setupVideoPlayer, which use videoContainer,
        // videoView, the seek bar and the labels that this call looks up.
        bindViews();

        adjustVideoLayout();
        setupVideoPlayer();

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        loadInterstitialAd();
        if (isNetworkConnected()) {
        }
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Removes a pending return queued after a delete, so MainActivity is not started after
        // this activity is gone.
        progressHandler.removeCallbacks(returnToMainRunnable);
        bannerAd.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Only a video that is playing is paused here and flagged with resumePending; a video the
        // user had paused stays paused after onResume.
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                resumePending = true;
                progressHandler.removeCallbacks(progressUpdater);
                playPauseButton.setImageResource(R.drawable.video_play);
            }
        }
    }

    protected boolean isNetworkConnected() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else
            return ni.isConnected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from the store page (99) starts MainActivity whatever the result code. A share
        // chooser return (98) shows a toast only on RESULT_OK.
        if (requestCode == 99) {
            Intent i = new Intent(Activity_VideoView.this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (requestCode == 98) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(toastContext, "Share Successfully", Toast.LENGTH_SHORT).show();
            } else {
                Log.i("Share", "Unsccessfully ");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (videoView != null) {
            // The flag is cleared before restarting, so only the first resume after an automatic
            // pause restarts playback.
            if (resumePending) {
                resumePending = false;
                videoView.start();
                playPauseButton.setImageResource(R.drawable.video_pause);
                playPauseButton.setVisibility(View.GONE);
                progressHandler.postDelayed(progressUpdater, 100);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Stops playback and the loop before leaving, so no progress update runs during the
        // dialogs or after navigation.
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                seekBar.setProgress(0);
            }
        }

        try {
            progressHandler.removeCallbacks(progressUpdater);
        } catch (Exception e) {
        }

        // From "vmaker", the prompts are offered only while videoReady holds. Any other source,
        // or a video the player reported an error on, goes straight to MainActivity.
        if (!sourceActivity.equals("vmaker") || !videoReady) {
            if (videoView != null) {
                videoView.suspend();
            }
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (videoReady) {
            showRateOrReturn();
        }
    }

    /**
     * Both buttons go to MainActivity, and only YES adds the "createmore" extra set to 1. The
     * dialog keeps the default cancelable setting, so back closes it without navigating.
     */
    private void showCreateMoreDialog() {

        final Dialog dialog = new Dialog(toastContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_light);
        dialog.setContentView(R.layout.dialog_ask_morecreate);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        if (AppData.getScreenWidth() >= 720)
            lp.width = AppData.dpToPx(320);
        else
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);

        CustomTextView textView = (CustomTextView) dialog.findViewById(R.id.tvHeader);
        CustomTextView tvCancel = (CustomTextView) dialog.findViewById(R.id.tvCancel);
        tvCancel.setText("NOT NOW");

        CustomTextView tvSave = (CustomTextView) dialog.findViewById(R.id.tvSave);
        tvSave.setText("YES");

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(Activity_VideoView.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(Activity_VideoView.this, MainActivity.class);
                i.putExtra("createmore", 1);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        dialog.show();
    }

    int defaultWidth = 400;

    private void showShareDialog() {
        // Hard limits checked before showing anything: a rate count above 4 or a not-now count
        // above 6 finishes the screen with no dialog.
        if (PreferenceManager.getRateCount() > 4) {
            finish();
            return;
        }
        if (PreferenceManager.getNotNowCount() > 6) {
            finish();
            return;
        }
        final Dialog dialog = new Dialog(toastContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_light);
        dialog.setContentView(R.layout.dialog_rate_us);
        // Not cancelable, so only the two buttons close it, and each one also counts the choice.
        dialog.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        if (AppData.getScreenWidth() >= 720)
            lp.width = AppData.dpToPx(320);
        else
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);

        CustomTextView textView = (CustomTextView) dialog.findViewById(R.id.tvHeader);
        // Only the header differs from the rate prompt: YES likewise raises the rate count and
        // opens the store page with request code 99, and the cancel button raises the not-now
        // count.
        textView.setText("Share App to Friend ?");
        CustomTextView tvCancel = (CustomTextView) dialog.findViewById(R.id.tvCancel);
        CustomTextView tvSave = (CustomTextView) dialog.findViewById(R.id.tvSave);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.setNotNowCount((PreferenceManager.getNotNowCount() + 1));
                dialog.dismiss();
                Intent i = new Intent(Activity_VideoView.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PreferenceManager.setRateCount((PreferenceManager.getRateCount() + 1));
                // Opens the store page for this package through the market: scheme; code 99 makes
                // onActivityResult start MainActivity once the user returns.
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())), 99);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showRateOrReturn() {

        // The counter is read before it is incremented, so the prompt appears on stored counts 0,
        // 5, 10 and so on. For example, a stored 5 gives cyclePosition 0 and a prompt, and 6 is saved.
        int shareCount = PreferenceManager.getShareCount();
        int cyclePosition = (shareCount % 5);
        PreferenceManager.setShareCount(shareCount + 1);
        if (cyclePosition == 0) {
            // On a prompt cycle, rate counts above 2 or not-now counts above 3 switch to
            // showShareDialog, which has its own higher limits. For example, a rate count of 3
            // shows the share prompt, while 5 finishes at once.
            if (PreferenceManager.getRateCount() > 2) {
                showShareDialog();
                return;
            }

            if (PreferenceManager.getNotNowCount() > 3) {
                showShareDialog();
                return;
            }

            // Unlike the share prompt, this dialog keeps the default cancelable setting, so back
            // closes it and leaves the user on this screen without counting a choice.
            final Dialog dialog = new Dialog(toastContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_light);
            dialog.setContentView(R.layout.dialog_rate_us);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            if (AppData.getScreenWidth() >= 720)
                lp.width = AppData.dpToPx(320);
            else
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            window.setAttributes(lp);

            CustomTextView textView = (CustomTextView) dialog.findViewById(R.id.tvHeader);
            textView.setText("Rate our App?");

            CustomTextView tvCancel = (CustomTextView) dialog.findViewById(R.id.tvCancel);
            tvCancel.setText("NOT NOW");

            CustomTextView tvSave = (CustomTextView) dialog.findViewById(R.id.tvSave);
            tvSave.setText("YES");

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceManager.setNotNowCount((PreferenceManager.getNotNowCount() + 1));
                    dialog.dismiss();
                    Intent i = new Intent(Activity_VideoView.this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            });

            tvSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceManager.setRateCount((PreferenceManager.getRateCount() + 1));
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())), 99);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // Between prompt cycles, a "vmaker" source gets the create-more dialog and any other
            // source returns straight to MainActivity.
            if (sourceActivity.equals("vmaker")) {
                showCreateMoreDialog();
            } else {
                Intent i = new Intent(this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek the player; the setProgress calls made by progressUpdater
        // report fromUser false and are ignored, so those updates never seek.
        if (fromUser) {
            videoView.seekTo(progress);
            try {
                elapsedText.setText(formatDuration(progress));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
