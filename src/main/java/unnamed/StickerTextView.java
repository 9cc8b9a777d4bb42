package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One line of text on a slide, in a box placed at (x, y) of its FrameLayout. The box leaves half
 * an icon of room on each side for the border and the zoom/delete controls shown while selected.
 * A hosting Context that is a TextStickerListener hears of it.
 */
public class StickerTextView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextStickerListener listener;
    private Drawable zoomIcon, deleteIcon, border;
    private int iconSize;
    private String text, fontPath = "";
    private float x, y;

    public StickerTextView(Context context, String text) {
        super(context);
        this.text = text;
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
        listener = context instanceof TextStickerListener ? (TextStickerListener) context : null;
        if (listener != null) listener.onStickerAdded();
    }

    public void setControlIcons(int zoomRes, int deleteRes, int borderRes, int sizePx) {
        zoomIcon = getContext().getDrawable(zoomRes);
        deleteIcon = getContext().getDrawable(deleteRes);
        border = getContext().getDrawable(borderRes);
        iconSize = sizePx;
    }

    public void setStickerText(String text) {
        this.text = text;
        if (listener != null) listener.onTextViewChanged(this);
        invalidate();
    }

    public void setStickerColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setStickerTypeface(Typeface typeface, String fontPath) {
        textPaint.setTypeface(typeface);
        this.fontPath = fontPath;
        invalidate();
    }

    public void setStickerPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Sizes the box to the text and places it at the sticker position. */
    public void refreshLayout() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) Math.ceil(textPaint.measureText(text)) + iconSize, (int) Math.ceil(fm.descent - fm.ascent) + iconSize);
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        setLayoutParams(params);
        if (listener != null) listener.onLayoutParamsChanged(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int half = iconSize / 2;
        canvas.drawText(text, half, half - textPaint.getFontMetrics().ascent, textPaint);
        if (!isSelected() || border == null) return;
        border.setBounds(half, half, getWidth() - half, getHeight() - half);
        border.draw(canvas);
        deleteIcon.setBounds(0, 0, iconSize, iconSize);
        deleteIcon.draw(canvas);
        zoomIcon.setBounds(getWidth() - iconSize, getHeight() - iconSize, getWidth(), getHeight());
        zoomIcon.draw(canvas);
    }
}
