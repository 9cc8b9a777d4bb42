/*
 * Draws a slide's strokes at a fixed pixel size over a solid background colour. setPathArr hands
 * in the stroke list and triggers a redraw. onDraw paints each stroke in list order with one
 * shared Paint.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

/** A layer of a slide, width × height px, that draws the slide's stored strokes. */
public class DrawingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int width, height;
    private ArrayList<DrawPath> pathArr;

    public DrawingView(Context context, int backgroundColor, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        // The View draws this background before onDraw, so a null stroke list still shows the
        // colour.
        setBackgroundColor(backgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPathArr(ArrayList<DrawPath> pathArr) {
        // The list is held by reference. Strokes added to it later show on the next invalidate.
        this.pathArr = pathArr;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so the view is always exactly width × height
        // pixels.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pathArr == null) return;
        for (DrawPath p : pathArr) {
            // One Paint serves every stroke, so colour and width are set again before each path is
            // drawn.
            paint.setColor(p.color);
            paint.setStrokeWidth(p.strokeWidth);
            canvas.drawPath(p.path, paint);
        }
    }
}
