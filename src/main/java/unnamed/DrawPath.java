package unnamed;

import android.graphics.Path;

/** One stroke drawn on a slide. */
public class DrawPath {
    public Path path;
    public int color;
    public float strokeWidth;
}
