/*
 * Builds the music menu view and forwards its controls to VideoMakerActivity: the seek bar sets
 * the audio start, the choose button opens the audio picker, and remove clears the audio and
 * resets the bar. setAudio fills the view in once a track has been picked.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import best.free.apps.studio.videomaker.lovevideomacker.R;

import com.veltefen.maker.VideoMakerActivity;

/** Music menu: the chosen track, its start position, and buttons to choose or remove it. */
public class MusicMenu {
    final VideoMakerActivity activity;
    final View view;
    final TextView nameText;
    final SeekBar startBar;

    public MusicMenu(VideoMakerActivity activity) {
        this.activity = activity;
        // No parent is given, so the view's layout params are left to whoever adds it.
        view = LayoutInflater.from(activity).inflate(R.layout.menu_music, null);
        nameText = (TextView) view.findViewById(R.id.tv_music_name);
        startBar = (SeekBar) view.findViewById(R.id.sb_music_start);
        startBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // There is no fromUser check, so setProgress calls from setAudio and from the
                // remove button also reach setAudioPosition whenever they change the value.
                MusicMenu.this.activity.setAudioPosition(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        view.findViewById(R.id.btn_music_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-zero mindex gives the picker its search menu.
                MusicMenu.this.activity.openAudioSelect(1);
            }
        });
        view.findViewById(R.id.btn_music_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicMenu.this.activity.clearAudio();
                nameText.setText("No music");
                startBar.setProgress(0);
                startBar.setEnabled(false);
            }
        });
    }

    public View getView() {
        return view;
    }

    /** position and duration are in milliseconds. */
    public void setAudio(String path, String name, int position, int duration) {
        nameText.setText(name);
        // The max is set first because setProgress clamps to the current max: with an old max of
        // 0, a position of 5000 would land at 0.
        startBar.setMax(duration);
        startBar.setProgress(position);
        startBar.setEnabled(true);
    }
}
