package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.syneno.function.di.model.Point;
import com.syneno.function.di.model.Project;

import java.util.List;

/**
 * The animate screen's current tool (path, anchor, mask, erase, speed...), the mask painted over
 * the parts that stay still, and the playing state.
 */
public class ToolsController {

    private static final int FILL_COLOR = Color.rgb(255, 79, 123);
    private static final int FILL_ALPHA = 110;
    private static final float BRUSH_RADIUS = 40f;
    private static final float HANDLE_RADIUS = 36f;

    private static ToolsController instance;
    private static Bitmap maskBitmap;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = 5;
    private boolean playing;
    private boolean drawing;
    private Bitmap sourceBitmap;
    private Bitmap previewBitmap;

    private ToolsController() {
        maskPaint.setColor(FILL_COLOR);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public static synchronized ToolsController getInstance() {
        if (instance == null) {
            instance = new ToolsController();
        }
        return instance;
    }

    /** The mask of the still parts, the size of the project's picture (empty until painted). */
    public static Bitmap getMaskBitmap() {
        if (maskBitmap == null) {
            Project project = EditManager.INSTANCE.getProject();
            int w = project != null && project.getWidth() > 0 ? project.getWidth() : 1;
            int h = project != null && project.getHeight() > 0 ? project.getHeight() : 1;
            maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        return maskBitmap;
    }

    public static int getFillColor() {
        return FILL_COLOR;
    }

    public static int getFillAlpha() {
        return FILL_ALPHA;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCurrentMode() {
        return mode;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    /** Stops playing and forgets the mask. */
    public void reset() {
        playing = false;
        drawing = false;
        maskBitmap = null;
    }

    /** Ends any stroke or drag of the current tool. */
    public void resetTool() {
        drawing = false;
        setSelected(false);
    }

    public void setDrawing(boolean drawing) {
        this.drawing = drawing;
    }

    /** A restored mask (at the picture's size) becomes the one painted on. */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        maskBitmap = bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, true) : null;
    }

    public void updatePreview(Bitmap bitmap, float zoomScale) {
        previewBitmap = bitmap;
    }

    /** Marks the still parts with a round brush that keeps its size on screen at any zoom. */
    public void paintMask(float x, float y, float zoomScale) {
        new Canvas(getMaskBitmap()).drawCircle(x, y, BRUSH_RADIUS / zoomScale, maskPaint);
    }

    public void erase(float x, float y, float zoomScale) {
        new Canvas(getMaskBitmap()).drawCircle(x, y, BRUSH_RADIUS / zoomScale, erasePaint);
    }

    /** Shortest distance, in picture pixels, between two points of one motion path. */
    public float computeMinDistance() {
        return 40f;
    }

    /**
     * The project point within reach of p (reach grows as the picture is zoomed out), or null;
     * anchorsOnly limits the search to fixed (anchor) points.
     */
    public Point findNearbyPoint(Point touchPoint, Point p, float tolerance, boolean anchorsOnly) {
        Project project = EditManager.INSTANCE.getProject();
        if (project == null || p == null) {
            return null;
        }
        List<Point> points = project.getPointList();
        for (Point point : points) {
            if (!point.isActive() || (anchorsOnly && !point.isLocked())) {
                continue;
            }
            if (point.hitTest(p.getPosX(), p.getPosY(), HANDLE_RADIUS * tolerance)) {
                return point;
            }
        }
        return null;
    }

    public Point findPointAt(Point touchPoint, Point p, float tolerance) {
        return findNearbyPoint(touchPoint, p, tolerance, false);
    }

    public void setSelected(boolean selected) {
        Project project = EditManager.INSTANCE.getProject();
        if (project == null) {
            return;
        }
        for (Point point : project.getPointList()) {
            point.setSelected(selected);
        }
    }
}
