/*
 * Applies one of six colour matrices to a bitmap by drawing it into a new bitmap of the same size
 * through a ColorMatrixColorFilter. getMatrix turns a filter index into its matrix, and apply uses
 * it. Indexes outside 0–5, including -1, give the identity matrix and so a plain copy.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/** Colour filters for slides and the theme overlay; the index is AppData.filterIndex. */
public class ImageFilter {
    /**
     * The order of NAMES must match the case numbers in getMatrix, because NAMES[i] labels filter
     * i in FilterMenu.
     */
    public static final String[] NAMES = {"Grayscale", "Sepia", "Invert", "Warm", "Cool", "Contrast"};

    private final Bitmap source;

    public ImageFilter(Context context, Bitmap source) {
        this.source = source;
    }

    /**
     * Returns a filtered copy. The source is recycled only when recycleSource is set; callers pass
     * false for bitmaps the image loader may still hold in its memory cache.
     */
    public Bitmap apply(int filterIndex, boolean recycleSource) {
        // A null source gives null, and nothing is allocated.
        if (source == null) {
            return null;
        }
        // The result is always ARGB_8888, whatever the source's config.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(getMatrix(filterIndex)));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        if (recycleSource) {
            source.recycle();
        }
        return result;
    }

    static ColorMatrix getMatrix(int filterIndex) {
        ColorMatrix matrix = new ColorMatrix();
        switch (filterIndex) {
            case 0:
                // Saturation 0 sets each channel to the pixel's weighted luminance.
                matrix.setSaturation(0);
                break;
            case 1:
                matrix.set(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0});
                break;
            case 2:
                // Each colour channel becomes 255 minus its value, so 200 becomes 55. Alpha is
                // unchanged.
                matrix.set(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0});
                break;
            case 3:
                // Warm scales red up and blue down. Red 200 becomes 230, blue 200 becomes 170, and
                // channels above 255 clamp.
                matrix.setScale(1.15f, 1.05f, 0.85f, 1);
                break;
            case 4:
                matrix.setScale(0.85f, 1f, 1.15f, 1);
                break;
            case 5:
                // With scale 1.5, shift is -64, so 128 stays 128, 200 becomes 236, and 50 becomes
                // 11.
                float scale = 1.5f, shift = (1 - scale) * 128;
                matrix.set(new float[]{
                        scale, 0, 0, 0, shift,
                        0, scale, 0, 0, shift,
                        0, 0, scale, 0, shift,
                        0, 0, 0, 1, 0});
                break;
            // The default case leaves the freshly made identity matrix.
            default:
                break;
        }
        return matrix;
    }
}
