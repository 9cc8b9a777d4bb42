/*
 * Builds the theme menu view with two buttons that act on VideoMakerActivity: one clears the theme
 * and rebuilds the preview at once, the other starts the picker and leaves the rest to the
 * activity's result handling.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_ThemeTab;

import com.veltefen.maker.VideoMakerActivity;

/**
 * Theme menu: no overlay, or the theme picker, whose choice becomes AppData.themePath. The picker
 * answers request 98, on which VideoMakerActivity rebuilds its preview pages.
 */
public class ThemeMenu {
    final VideoMakerActivity activity;
    final Context context;
    final View view;

    public ThemeMenu(VideoMakerActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        // Inflated with the separate context argument, which also builds the picker intent, while
        // the activity receives the calls.
        view = LayoutInflater.from(context).inflate(R.layout.menu_theme, null);
        view.findViewById(R.id.btn_theme_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppData.themePath = null;
                // The pager is rebuilt right away, because no other activity is involved in this
                // path.
                ThemeMenu.this.activity.refreshPager();
            }
        });
        view.findViewById(R.id.btn_theme_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeMenu.this.activity.startActivityForResult(new Intent(ThemeMenu.this.context, Activity_ThemeTab.class), 98);
            }
        });
    }

    public View getView() {
        return view;
    }
}
