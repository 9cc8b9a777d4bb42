package unnamed;

import android.view.View;
import android.widget.FrameLayout;

/** Events of a StickerTextView, delivered to the activity that hosts it. */
public interface TextStickerListener {
    void onStickerAdded();

    void onStickerRemoved();

    void onPanelClosed();

    void onTextViewChanged(StickerTextView view);

    void onLayoutParamsChanged(FrameLayout.LayoutParams params);

    boolean onEditModeChanged(boolean editMode);

    void onTapListener(View view);
}
