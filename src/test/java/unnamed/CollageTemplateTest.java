package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The collage templates, their paths and the dragging of a shared edge (jobs 5 to 8).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CollageTemplateTest {

    private static float area(RectF r) {
        return r.width() * r.height();
    }

    @Test
    public void everyTemplateTilesTheCanvasWithOneCellPerPicture() {
        for (int count = 1; count <= 9; count++) {
            for (ContourSet template : CollageHelper.getTemplates(count)) {
                assertEquals(count, template.size());
                float total = 0f;
                for (int i = 0; i < count; i++) {
                    RectF a = template.getContour(i).getRect();
                    total += area(a);
                    for (int j = i + 1; j < count; j++) {
                        RectF b = template.getContour(j).getRect();
                        RectF overlap = new RectF();
                        assertFalse("cells " + i + " and " + j + " of " + count + " overlap",
                                overlap.setIntersect(a, b) && area(overlap) > 1e-6f);
                    }
                }
                assertEquals(1f, total, 1e-4f);
            }
        }
    }

    @Test
    public void stitchCellsAreAsTallAsTheirPictures() {
        // Two 400x300 pictures and a 400x800 one: heights 0.75, 0.75 and 2 of the common width.
        ContourSet stitch = CollageHelper.getStitchTemplate(new float[]{0.75f, 0.75f, 2f});
        assertEquals(3, stitch.size());
        assertEquals(0.75f / 3.5f, stitch.getContour(0).getRect().height(), 1e-5f);
        assertEquals(2f / 3.5f, stitch.getContour(2).getRect().height(), 1e-5f);
        assertEquals(1f, stitch.getContour(2).getRect().bottom, 0f);
        assertEquals(1f, stitch.getContour(1).getRect().width(), 0f);
    }

    @Test
    public void spacingInsetsBorderEdgesFullyAndSharedEdgesByHalf() {
        // The left half of a 1000 x 500 canvas, with 20 px spacing.
        Path path = CollagePathUtils.createPath(new CollageLayout(0f, 0f, 0.5f, 1f), 1000f, 500f, 0, 20);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        assertEquals(20f, bounds.left, 0.01f);
        assertEquals(20f, bounds.top, 0.01f);
        assertEquals(490f, bounds.right, 0.01f);
        assertEquals(480f, bounds.bottom, 0.01f);
    }

    @Test
    public void draggingASharedEdgeMovesBothCellsAndStopsAtTheMinimum() {
        ContourSet set = new ContourSet(0);
        CollageLayout left = new CollageLayout(0f, 0f, 0.5f, 1f);
        CollageLayout right = new CollageLayout(0.5f, 0f, 1f, 1f);
        set.add(left);
        set.add(right);
        List<DragPoint> points = set.findCrossings(left, 1000f, 1000f, 0);
        assertEquals(1, points.size());
        DragPoint handle = points.get(0);
        assertTrue(handle.value);
        assertEquals(500f, handle.x, 0.01f);

        DragOffset offset = new DragOffset();
        Point touch = new Point(500, 500);
        for (int i = 0; i < set.size(); i++) {
            set.getContour(i).dragTo(touch, offset, true, 1000f, 1000f);
        }
        Point moved = new Point(700, 500);
        boolean any = false;
        for (int i = 0; i < set.size(); i++) {
            any |= set.getContour(i).isPointNear(moved, 1000f, 1000f);
        }
        assertTrue(any);
        for (int i = 0; i < set.size(); i++) {
            set.getContour(i).commitLayout();
        }
        assertEquals(0.7f, left.getRect().right, 1e-4f);
        assertEquals(0.7f, right.getRect().left, 1e-4f);

        // Pulled past the far side, the edge stops where the right cell keeps its minimum width.
        Point far = new Point(990, 500);
        for (int i = 0; i < set.size(); i++) {
            set.getContour(i).isPointNear(far, 1000f, 1000f);
            set.getContour(i).commitLayout();
            set.getContour(i).finishDrag();
        }
        assertEquals(0.9f, left.getRect().right, 1e-4f);
        assertEquals(0.1f, right.getRect().width(), 1e-4f);
    }

    @Test
    public void anEdgePulledPastTheCellsOtherEdgeIsRefused() {
        // The middle of three columns; its left edge is pulled in one move beyond its right edge.
        CollageLayout middle = new CollageLayout(0.3f, 0f, 0.6f, 1f);
        middle.dragTo(new Point(300, 500), new DragOffset(), true, 1000f, 1000f);
        assertFalse(middle.isPointNear(new Point(800, 500), 1000f, 1000f));
        middle.commitLayout();
        assertEquals(0.3f, middle.getPoint(0).x, 1e-4f);
        assertEquals(0.6f, middle.getPoint(1).x, 1e-4f);
    }
}
