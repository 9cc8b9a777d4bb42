/*
 * setDrawable takes the image's intrinsic size, and placeImage scales and centres it once the view
 * has a size; if the view has none yet, onSizeChanged retries. onDraw paints the image at its
 * current position and size, with the frame while selected. A touch inside the image selects it
 * among its sibling stickers and moves it by each finger step. The getters give the placed
 * position and scaled size in view pixels.
 */
package best.free.apps.studio.videomaker.lovevideomacker.video.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A sticker image over the video preview. It fills its parent; the image sits at (imageX, imageY)
 * in px, is first centred at no more than half the view's size, and one finger drags it. The
 * selected sticker shows a frame.
 */
public class SingleFingerView extends View {
    private final Paint framePaint = new Paint();
    private Drawable drawable;
    private float imageX, imageY, lastX, lastY;
    private int imageWidth, imageHeight;
    /**
     * Limits placeImage to one run per drawable: it overwrites imageWidth and imageHeight with the
     * scaled size, so a second run would re-centre the image and, on a smaller view, scale the
     * already scaled size again.
     */
    private boolean placed;
    private String viewTag;

    public SingleFingerView(Context context) {
        this(context, null);
    }

    public SingleFingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        // 2 dp, converted to px with the screen density.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setViewTag(String tag) {
        viewTag = tag;
    }

    public void setDrawable(Drawable d) {
        drawable = d;
        imageWidth = d.getIntrinsicWidth();
        imageHeight = d.getIntrinsicHeight();
        placed = false;
        placeImage();
        invalidate();
    }

    private void placeImage() {
        if (placed || drawable == null || getWidth() == 0) return;
        // A 1080 x 1080 view and an 800 x 400 image give scale min(1, 0.675, 1.35) = 0.675, so the
        // image becomes 540 x 270 px at (270, 405). Images already small enough keep their size.
        float scale = Math.min(1f, Math.min(getWidth() / 2f / imageWidth, getHeight() / 2f / imageHeight));
        imageWidth = Math.round(imageWidth * scale);
        imageHeight = Math.round(imageHeight * scale);
        imageX = (getWidth() - imageWidth) / 2;
        imageY = (getHeight() - imageHeight) / 2;
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeImage();
    }

    public void select() {
        setSelected(true);
    }

    public void deselect() {
        setSelected(false);
    }

    public float getImageX() {
        return imageX;
    }

    public float getImageY() {
        return imageY;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public BitmapDrawable getBitmapDrawable() {
        return (BitmapDrawable) drawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null) return;
        int left = (int) imageX, top = (int) imageY;
        drawable.setBounds(left, top, left + imageWidth, top + imageHeight);
        drawable.draw(canvas);
        if (isSelected()) canvas.drawRect(drawable.getBounds(), framePaint);
    }

    /** A touch outside the image is left to the stickers below. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only a down inside the image, edges included, claims the gesture.
            if (drawable == null || x < imageX || y < imageY || x > imageX + imageWidth || y > imageY + imageHeight) return false;
            ViewGroup parent = (ViewGroup) getParent();
            // Clears the frame on every sticker in the parent, this one included, so only the
            // touched one ends up selected.
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof SingleFingerView) ((SingleFingerView) parent.getChildAt(i)).deselect();
            }
            select();
            // Stops the parent from intercepting the drag.
            parent.requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Moves by the step since the previous event; lastX and lastY are also set on the
            // down, so the first move is measured from the touch point.
            imageX += x - lastX;
            imageY += y - lastY;
            invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
