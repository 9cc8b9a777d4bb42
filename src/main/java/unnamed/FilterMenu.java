/*
 * Builds a scrollable row with a "None" button followed by one button per ImageFilter.NAMES entry.
 * A tap stores that filter index in AppData.filterIndex, recolours the buttons, and asks
 * VideoMakerActivity to redraw its pages.
 */
package unnamed;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import best.free.apps.studio.videomaker.lovevideomacker.R;

import com.veltefen.maker.VideoMakerActivity;

/** Filter menu: "None" and one button per ImageFilter; the chosen one is AppData.filterIndex. */
public class FilterMenu {
    final VideoMakerActivity activity;
    final HorizontalScrollView view;
    final LinearLayout row;

    public FilterMenu(VideoMakerActivity activity) {
        this.activity = activity;
        view = new HorizontalScrollView(activity);
        row = new LinearLayout(activity);
        view.addView(row);
        // Starting at -1 puts "None" first. Child i of the row therefore stands for filter i - 1,
        // and showSelection relies on that offset.
        for (int i = -1; i < ImageFilter.NAMES.length; i++) {
            final int filterIndex = i;
            Button button = new Button(activity);
            button.setText(i == -1 ? "None" : ImageFilter.NAMES[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppData.filterIndex = filterIndex;
                    showSelection();
                    FilterMenu.this.activity.refreshPager();
                }
            });
            row.addView(button);
        }
        // This marks whichever filter was already chosen when the menu is built.
        showSelection();
    }

    public View getView() {
        return view;
    }

    void showSelection() {
        // With filterIndex 2 (Invert), child 3 gets the primary colour. With -1, child 0 ("None")
        // does.
        for (int i = 0; i < row.getChildCount(); i++) {
            ((Button) row.getChildAt(i)).setTextColor(i - 1 == AppData.filterIndex
                    ? ContextCompat.getColor(activity, R.color.primary_color) : Color.BLACK);
        }
    }
}
