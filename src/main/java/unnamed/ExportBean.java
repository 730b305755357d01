package unnamed;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/**
 * One cell of a collage as the exporter needs it: the source, its size and timing, and where and
 * how large it is drawn.
 */
public class ExportBean {
    public boolean animated;
    public int width;
    public int height;
    public int duration;
    public int offset;
    public String path;
    public String url;
    public boolean looping;
    public int loopCount;
    public boolean locked;
    public float scale;
    public float rotation;
    public Point center;
    public Rect clipRect;
    public RectF cropRect;
    public List<? extends FilterAdjustItem> filters;
}
