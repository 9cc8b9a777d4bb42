package unnamed;

import android.graphics.Bitmap;

/** Per-slide state of the video preview. */
public class SlideState {
    public Bitmap source;
    public Bitmap result;
    public int offsetX;
    public int offsetY;
    public int size;
}
