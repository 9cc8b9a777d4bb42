package unnamed;

import android.graphics.Matrix;

import java.util.ArrayList;

/** The edits of one slide: placement, drawings, texts and colour adjustments. */
public class PhotoEditData {
    public Matrix matrix;
    public ArrayList<DrawPath> paths;
    public ArrayList<TextItem> textItems;
    public int brightness;
    public int contrast;
    public int saturation = 256;

    public static class TextItem {
        public String text;
        public int color;
        /** Font file relative to the assets folder. */
        public String fontPath;
        public float x;
        public float y;
    }
}
