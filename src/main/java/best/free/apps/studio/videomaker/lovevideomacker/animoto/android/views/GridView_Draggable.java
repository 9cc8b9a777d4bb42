/*
 * Measuring sets tileSize from the width, and layout uses it to place each child in its cell and
 * to derive scrollRange; cellAt and the touch handling rely on both. A touch goes down with
 * pressed set to the cell under it and startDrag posted for the long-press timeout. Moving past
 * touchSlop first cancels that and scrolls instead. A lifted tile (dragged) follows the finger
 * until up or cancel hands it to drop.
 */
package best.free.apps.studio.videomaker.lovevideomacker.animoto.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import unnamed.OnRearrangeListener;

/**
 * Lays its children out as square tiles, three to a row, and scrolls vertically when they do not
 * fit. A long press on a tile lifts it; dropping it on another cell tells the OnRearrangeListener
 * (children still in the old order) and then moves the child to that index.
 */
public class GridView_Draggable extends ViewGroup {
    private static final int COLUMNS = 3;
    private OnRearrangeListener onRearrangeListener;
    private final int touchSlop;
    /**
     * pressed and dragged are child indices, -1 for none; dragged is set only by startDrag and
     * cleared by drop, so it also marks a lift in progress.
     */
    private int tileSize, scrollRange, pressed = -1, dragged = -1;
    private float downX, downY, lastY;
    private boolean scrolling;
    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            dragged = pressed;
            // Keeps an enclosing parent from taking over the gesture while the tile is carried.
            getParent().requestDisallowInterceptTouchEvent(true);
            View tile = getChildAt(dragged);
            tile.setTranslationZ(tileSize / 10f);
            tile.setScaleX(1.1f);
            tile.setScaleY(1.1f);
        }
    };

    public GridView_Draggable(Context context) {
        this(context, null);
    }

    public GridView_Draggable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridView_Draggable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        onRearrangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A width of 1080 gives 360 px tiles; any remainder of a width not divisible by three
        // stays empty at the right.
        tileSize = width / COLUMNS;
        int spec = MeasureSpec.makeMeasureSpec(tileSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(spec, spec);
        setMeasuredDimension(width, resolveSize(rows() * tileSize, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int x = (i % COLUMNS) * tileSize, y = (i / COLUMNS) * tileSize;
            getChildAt(i).layout(x, y, x + tileSize, y + tileSize);
        }
        // With three rows of 360 px in an 800 px view the range is 280; content shorter than the
        // view gives 0. The scroll is pulled back if the range shrank.
        scrollRange = Math.max(0, rows() * tileSize - (b - t));
        if (getScrollY() > scrollRange) scrollTo(0, scrollRange);
    }

    private int rows() {
        // Rounds up: seven children need (7 + 2) / 3 = 3 rows.
        return (getChildCount() + COLUMNS - 1) / COLUMNS;
    }

    private int cellAt(float x, float y) {
        int col = Math.max(0, Math.min(COLUMNS - 1, (int) (x / tileSize)));
        // Adds the scroll offset to turn a view y into a content y: at scroll 280, x 500 and y 100
        // give column 1, row floor(380 / 360) = 1, cell 4. The row is not capped, so the index can
        // lie past the last child and callers check it.
        int row = Math.max(0, (int) Math.floor((y + getScrollY()) / tileSize));
        return row * COLUMNS + col;
    }

    /** Reached only by touches that no tile consumed (the tiles' corner taps are theirs). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = lastY = y;
                scrolling = false;
                // tileSize is 0 before the first measure, and a touch in the empty part of the
                // last row or below it presses nothing.
                pressed = tileSize > 0 && cellAt(x, y) < getChildCount() ? cellAt(x, y) : -1;
                if (pressed >= 0) postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    getChildAt(dragged).setTranslationX(x - downX);
                    getChildAt(dragged).setTranslationY(y - downY);
                } else if (scrolling || Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    removeCallbacks(startDrag);
                    scrolling = true;
                    // A finger moving up (lastY > y) raises scrollY; the result is clamped to
                    // 0..scrollRange.
                    scrollTo(0, Math.max(0, Math.min(scrollRange, getScrollY() + (int) (lastY - y))));
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                if (dragged >= 0) {
                    // A drop past the last tile lands on the last index; a cancel passes dragged
                    // itself, which drop treats as no move.
                    drop(event.getActionMasked() == MotionEvent.ACTION_UP ? Math.min(cellAt(x, y), getChildCount() - 1) : dragged);
                }
                break;
        }
        return true;
    }

    private void drop(int target) {
        int from = dragged;
        dragged = -1;
        View tile = getChildAt(from);
        tile.setTranslationX(0);
        tile.setTranslationY(0);
        tile.setTranslationZ(0);
        tile.setScaleX(1);
        tile.setScaleY(1);
        // Removing first shifts the later children back one, so addView at target leaves the tile
        // at index target: moving 1 to 4 puts children 2 to 4 at 1 to 3 and the tile at 4.
        if (target != from) {
            if (onRearrangeListener != null) onRearrangeListener.onRearrange(from, target);
            removeViewAt(from);
            addView(tile, target);
        }
    }
}
