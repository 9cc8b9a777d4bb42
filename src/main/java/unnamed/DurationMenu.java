/*
 * Builds the time menu's view around a seek bar. Moving the bar reports the per-photo and total
 * seconds to VideoMakerActivity and updates the label. setDuration lets the activity push saved
 * values back into the bar.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import best.free.apps.studio.videomaker.lovevideomacker.R;

import com.veltefen.maker.VideoMakerActivity;

/** Time menu: 1 to 10 seconds per photo; the total is that times the number of photos. */
public class DurationMenu {
    final VideoMakerActivity activity;
    final View view;
    final TextView durationText;
    final SeekBar seekBar;

    public DurationMenu(VideoMakerActivity activity) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.menu_duration, null);
        durationText = (TextView) view.findViewById(R.id.tv_duration);
        seekBar = (SeekBar) view.findViewById(R.id.sb_duration);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Progress 0 means 1 second. For example, progress 4 gives 5 seconds, and with 12
                // slides the total is 60 seconds.
                float secondsPerImage = progress + 1;
                float totalSeconds = secondsPerImage * AppData.selectedImages.size();
                // The activity hears the new values before the label is redrawn. The raw progress
                // goes along as well.
                DurationMenu.this.activity.updateDuration(secondsPerImage, totalSeconds, progress);
                showDuration(secondsPerImage, totalSeconds);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public View getView() {
        return view;
    }

    public void setDuration(float secondsPerImage, float totalSeconds) {
        showDuration(secondsPerImage, totalSeconds);
        // Rounding picks the bar step: 2.6 seconds becomes progress 2, that is 3 seconds. If this
        // changes the bar's value, the listener fires and recomputes the total from the current
        // slide count.
        seekBar.setProgress(Math.round(secondsPerImage) - 1);
    }

    void showDuration(float secondsPerImage, float totalSeconds) {
        // formatTime is given milliseconds, so 60 seconds is passed as 60000.
        durationText.setText(Math.round(secondsPerImage) + " sec per photo, total "
                + VideoMakerActivity.formatTime(Math.round(totalSeconds * 1000)));
    }
}
