/*
 * startFromLocation converts a screen point into this view's coordinates, moves to
 * STATE_FILL_STARTED and animates radius. While that lasts, onDraw paints a circle of that radius
 * about the point, until the animator's end moves to STATE_FINISHED and the whole view is painted.
 * showFinished jumps straight to the full fill. Each real change of state reaches the listener
 * once.
 */
package best.free.apps.studio.videomaker.lovevideomacker.tovideo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/** A background that fills itself with a circle growing from a start point. */
public class RevealBackgroundView extends View {
    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 2;

    public interface OnStateChangeListener {
        void onStateChange(int state);
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnStateChangeListener onStateChangeListener;
    private int state = STATE_NOT_STARTED;
    private float startX, startY, radius;

    public RevealBackgroundView(Context context) {
        super(context);
    }

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RevealBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFillPaintColor(int color) {
        fillPaint.setColor(color);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        onStateChangeListener = listener;
    }

    /** location is in screen coordinates, as getLocationOnScreen gives them. */
    public void startFromLocation(int[] location) {
        int[] own = new int[2];
        getLocationOnScreen(own);
        startX = location[0] - own[0];
        startY = location[1] - own[1];
        changeState(STATE_FILL_STARTED);
        // width + height is at least the diagonal, so by the end the circle covers the whole view
        // from any start point inside it.
        ValueAnimator animator = ValueAnimator.ofFloat(0, getWidth() + getHeight());
        animator.setDuration(400);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeState(STATE_FINISHED);
            }
        });
        animator.start();
    }

    public void showFinished() {
        changeState(STATE_FINISHED);
    }

    private void changeState(int newState) {
        // Repeated states are ignored, so calling showFinished after the animation has ended does
        // not notify the listener a second time.
        if (state == newState) return;
        state = newState;
        invalidate();
        if (onStateChangeListener != null) onStateChangeListener.onStateChange(newState);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // STATE_NOT_STARTED draws nothing of its own.
        if (state == STATE_FINISHED) canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        else if (state == STATE_FILL_STARTED) canvas.drawCircle(startX, startY, radius, fillPaint);
    }
}
