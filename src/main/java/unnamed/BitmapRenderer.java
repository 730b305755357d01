/*
 * Warps a TriangleMesh and paints it into a new bitmap, and maps a horizontal offset to a level
 * value. renderBitmap first moves every unlocked, active point by a scaled displacement, then
 * draws the mesh's triangles. computeLevel ramps its result up from 0 and back down across the
 * bitmap width. A lazily created single instance holds the two tuning fields that computeLevel
 * reads.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.syneno.function.di.model.Point;
import com.syneno.function.di.model.TextureTriangle;
import com.syneno.function.di.util.TriangleMesh;

public class BitmapRenderer {
    private static BitmapRenderer instance;

    /**
     * Peak value that computeLevel returns.
     */
    private int maxValue = 255;
    /**
     * Share of the width, in percent, over which computeLevel's ramps run.
     */
    private int thresholdPercent = 50;

    private BitmapRenderer() {
    }

    public static BitmapRenderer getInstance() {
        if (null == instance) {
            instance = new BitmapRenderer();
        }
        return instance;
    }

    public Bitmap renderBitmap(TriangleMesh mesh, int numRowsCols, float offsetX, float offsetY, Bitmap.Config config) {
        // Both factors are rounded up to whole numbers. For example, numRowsCols 10, offsetX 500
        // and offsetY 4 give preAdjust 5 and postAdjust 2, so each point moves 2/5 of its
        // recomputed displacement.
        int preAdjust = (int) Math.ceil(numRowsCols * offsetX / 1000f);
        int postAdjust = (int) Math.ceil(offsetY * offsetX / 1000f);

        for (Point point : mesh.getPoints()) {
            if (point.isLocked() || !point.isActive()) {
                continue;
            }

            float dx = (point.getEndX() - point.getPosX());
            float dy = (point.getEndY() - point.getPosY());
            // motionX equals 2*posX - endX, the end mirrored through the current position. For
            // example, pos 10 and end 14 give 6, then dx becomes 8, and with 5 and 2 above finalX
            // is 6 + 8/5*2 = 9.2.
            float motionX = point.getPosX() - (dx / 1f);
            float motionY = point.getPosY() - (dy / 1f);
            dx = point.getEndX() - motionX;
            dy = point.getEndY() - motionY;

            float finalX = motionX + (dx / preAdjust) * postAdjust;
            float finalY = motionY + (dy / preAdjust) * postAdjust;
            point.setOrig(finalX, finalY);
        }

        Bitmap result = Bitmap.createBitmap(mesh.getBitmap().getWidth(),
                mesh.getBitmap().getHeight(), config);
        Canvas canvas = new Canvas(result);
        for (TextureTriangle triangle : mesh.getTriangles()) {
            // Only triangles whose isValid() reports false are drawn onto the canvas.
            if (!triangle.isValid()) {
                triangle.drawTextured(canvas, config);
            }
        }

        return result;
    }

    public int computeLevel(int bitmapWidth, float offsetX) {
        // The product is divided as integers before becoming a float. For example, a width of 401
        // gives 20050/100 = 200.
        float threshold = thresholdPercent * bitmapWidth / 100;
        float ratio = ((float) maxValue) / threshold;

        // The falling ramp is checked first, so at 50% the middle branch is never reached. With
        // width 400, threshold 200 and ratio 1.275, an offset of 100 gives round(127.5) = 128, and
        // an offset of 300 gives 255 + round(-127.5) = 128. An offset of 400 gives 0.
        if (offsetX >= ((float) bitmapWidth) - threshold) {
            return maxValue + Math.round((((float) bitmapWidth) - threshold - offsetX) * ratio);
        } else if (offsetX < threshold) {
            return Math.round(offsetX * ratio);
        } else {
            return maxValue;
        }
    }
}
