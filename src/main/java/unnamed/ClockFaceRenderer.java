/*
 * Finds the outline of a shape in faceBitmap around two anchor points and uses it to mask a dial
 * image. buildFace casts 24 sampling spokes from basePoint and centerPoint and marks the samples
 * that are darker than nearby reference samples by a contrast threshold. It smooths the marks with
 * smoothSpokes, collects the ends of each spoke's valid run into outline, and draws the result
 * with drawOutline. buildEdgeFace reshapes an outline already built and draws it the same way.
 * buildFace sets hourPoint, radius, bounds, spokes, the reference lists and outline, so it must
 * run before buildEdgeFace.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.util.ArrayList;

public class ClockFaceRenderer {
    /**
     * centerPoint and basePoint must be set before buildFace; they anchor the two spoke fans and
     * fix radius.
     */
    public Vector2 centerPoint;
    public Vector2 topPoint;
    public Vector2 basePoint;

    /**
     * Set by buildFace from centerPoint and basePoint; its length becomes radius and its angle
     * orients every spoke.
     */
    public Vector2 hourPoint;
    public float radius;
    public Box bounds;
    public Bitmap faceBitmap;
    /**
     * Holds exactly 24 entries after buildFace: 0–11 fan out from basePoint and 12–23 from
     * centerPoint.
     */
    public ArrayList<SpokeSegment> spokes;
    /**
     * Ordered polygon points, at most 48 from buildFace; buildEdgeFace edits this list in place.
     */
    public ArrayList<Vector2> outline;
    /**
     * Ten reference sample positions and their average colours, kept index-aligned.
     */
    public ArrayList<Vector2> innerPositions;
    public ArrayList<ColorTriplet> innerPoints;

    public ColorTriplet upperBound;
    public ColorTriplet lowerBound;

    /**
     * Chooses which side of basePoint the reference samples lie on, and how far out.
     */
    public boolean clockwise;

    /**
     * Maps 12..23 to 35 − i, so 12→23 and 23→12, while 0..11 pass through unchanged. Walking i
     * from 0 to 23 therefore visits spokes 0..11 and then 23..12 as ring neighbours.
     */
    public int mirrorIndex(int i) {
        if (i > 11) {
            return 12 - ((i + 1) - 12) + 12;
        }
        return i;
    }

    // This smoothes out spokes such that outlines don't become too noisy.
    public void smoothSpokes() {
        // 24 is the number of spoke segments.
        ArrayList<Integer> validPixelCounts = new ArrayList<>();
        // Per spoke, these hold the number of valid samples and the index of the first one, or −1
        // if there is none. They are filled before any spoke is rebuilt, so a rebuilt spoke
        // doesn't change later comparisons.
        ArrayList<Integer> validPixelOffsets = new ArrayList<>();

        for (int i = 0; i < 24; i++) {
            SpokeSegment spoke = spokes.get(i);
            ArrayList<Vector2> pixelPositions = spoke.positions;
            ArrayList<Boolean> pixelValidity = spoke.validity;
            int spokeLength = pixelPositions.size();

            int num_valid = 0;
            int valid_offset = -1;
            for (int s = 0; s < spokeLength; s++) {
                if (pixelValidity.get(s)) {
                    num_valid++;
                    if (valid_offset == -1) {
                        valid_offset = s;
                    }
                }
            }
            validPixelCounts.add(num_valid);
            validPixelOffsets.add(valid_offset);
        }

        for (int i = 0; i < 24; i++) {
            // Because of the mirrored order, spoke 11 is compared with spokes 10 and 23, and spoke
            // 23 (i = 12) with spokes 11 and 22.
            int mirror_i = mirrorIndex(i);
            ArrayList<Boolean> spokePixelValidity = spokes.get(mirror_i).validity;
            // Check if 'V' pattern occurred
            if (i > 0 && i < 23) {
                int left = mirrorIndex(i - 1);
                int right = mirrorIndex(i + 1);
                int leftOffset = validPixelOffsets.get(left);
                int myOffset = validPixelOffsets.get(mirror_i);
                int rightOffset = validPixelOffsets.get(right);
                // Example: left offset 4 and right offset 5 differ by 1, and their integer average
                // is 4, so a spoke whose run starts at 8 (4 away) is rebuilt. Two empty neighbours
                // (−1 and −1) average −1 with a count of 0, which clears a spoke whose run starts
                // at 2 or later.
                if (Math.abs(rightOffset - leftOffset) < 2 && Math.abs((rightOffset + leftOffset) / 2 - myOffset) > 2) {
                    // The neighbours agree but this spoke does not, so rebuild it from them.
                    int avgCount = (validPixelCounts.get(right) + validPixelCounts.get(left)) / 2;
                    int spokeLength = spokePixelValidity.size();
                    for (int s = 0; s < spokeLength; s++) {
                        // The rebuilt run starts at the left neighbour's offset and spans the
                        // neighbours' average count; every other sample becomes invalid.
                        if (s >= leftOffset && s < leftOffset + avgCount) {
                            spokePixelValidity.set(s, true);
                        } else {
                            spokePixelValidity.set(s, false);
                        }
                    }
                }
            }
        }
    }

    public Bitmap buildFace(Context context, int curr_dial_index) {
        // hourPoint and radius are assigned here, and buildEdgeFace later reads both.
        float face_theta = Vector2.angle(hourPoint = Vector2.subtract(centerPoint, basePoint));
        radius = Vector2.length(hourPoint);
        Vector2 hourBasePoint = Vector2.normalize(Vector2.perpendicular(hourPoint));

        // The filter is recycled below, so all colour sampling has to finish before that point.
        ImageFilter f = new ImageFilter(faceBitmap, 0.5f);
        Vector2 boundsCenterPoint = Vector2.midpoint(basePoint, centerPoint);
        float top = boundsCenterPoint.x - ((radius * 1.6f) / 2.0f);
        float left = boundsCenterPoint.y - ((radius * 1.3f) / 2.0f) - (radius * 1.3f * 0.62f);
        // The box is 1.6·radius by 1.3·radius and is centred on the midpoint in the first
        // coordinate. In the second coordinate it sits a further 0.62 of its height back; for
        // radius 100 that gives 160 by 130, shifted about 81.
        bounds = new Box((int) top, (int) left, (int) (radius * 1.6f), (int) (radius * 1.3f));
        // A sample must be darker than its nearest reference sample by more than this gap to start
        // a valid run.
        float add_contrast = 50;
        f.autoLevels(bounds);

        Box scanbounds = new Box(0, 0, faceBitmap.getWidth(), faceBitmap.getHeight());
        // Spread is measured over the whole bitmap, while levels were adjusted only inside bounds.
        float spread = f.histogramSpread(scanbounds);
        // Without enough spread in the histogram the default contrast threshold is kept.
        if (!(spread < 120 || spread > 255)) {
            add_contrast = (int) FaceMakeup.interpolate(spread, 120, 255, 50, 50);
        }

        spokes = new ArrayList<SpokeSegment>();
        for (int i = 0; i < 24; i++) {
            Vector2 center;
            float start_angle;
            float mult, offset;
            int valid;

            // valid is 76 only for spokes 0–11 and 82 only for spokes 12–23; the direction test
            // below uses it to tell the fans apart.
            if (i < 12) {
                center = basePoint;
                offset = 0;
                valid = 76;
                mult = 1.0f;
                start_angle = 180;
            } else {
                center = centerPoint;
                offset = 12;
                valid = 82;
                mult = -1.0f;
                start_angle = 0;
            }
            // Each fan covers 155° in 11 steps of about 14.1°. Spoke 0 points at face_theta − 205°
            // and spoke 11 at face_theta − 50°, while spoke 12 points at face_theta + 25° and
            // spoke 23 at face_theta − 130°.
            float angle = (face_theta - (float) Math.toRadians(start_angle)) + (((float) Math.toRadians(155 * mult) / 11.0f) * ((float) i - offset)) +
                    (float) Math.toRadians(-25 * mult);

            Vector2 inner_spoke_base = Vector2.normalize(Vector2.fromAngle(angle));
            Vector2 inner_spoke_start = Vector2.add(center, Vector2.scale(inner_spoke_base, radius * 0.65f));

            float spoke_theta = Vector2.angle(hourPoint);
            float bStart_theta = Vector2.angle(inner_spoke_base);
            // A spoke is redirected along the negated hourBasePoint when the angle gap is in (0,
            // π/2) for the first fan, or above π/2 for the second. Its end point and all its
            // samples then follow the new direction.
            if ((valid == 76 && !(spoke_theta - bStart_theta >= 1.5707963267948966) && !(spoke_theta - bStart_theta <= 0)) ||
                    (valid == 82 && !(spoke_theta - bStart_theta <= 1.5707963267948966))) {
                inner_spoke_base = Vector2.negate(hourBasePoint);
            }
            Vector2 inner_spoke_end = Vector2.add(inner_spoke_start, Vector2.scale(inner_spoke_base, radius * 2.0f));

            ArrayList<Vector2> pixelPositions = new ArrayList<Vector2>();
            ArrayList<ColorTriplet> pixelColors = new ArrayList<ColorTriplet>();
            // Samples are spaced 2·radius/15 apart, so sample 0 sits on the start and sample 15 on
            // the end. Each sample is the average colour of a 12×12 box centred on it.
            for (int n = 0; n < 16; n++) {
                Vector2 d = Vector2.scale(inner_spoke_base, ((radius * 2) / 15.0f) * n);
                Vector2 lookup_pos = Vector2.add(inner_spoke_start, d);
                pixelPositions.add(lookup_pos);
                Box box = new Box(lookup_pos.x - 6.0f, lookup_pos.y - 6.0f, 12, 12);
                ColorTriplet color = f.averageColor(box);
                pixelColors.add(color);
            }
            // Left empty here; the scan below adds one entry per sample, which smoothSpokes and
            // the outline passes depend on.
            ArrayList<Boolean> pixelValidity = new ArrayList<Boolean>();
            SpokeSegment spoke = new SpokeSegment(this);
            spoke.end = inner_spoke_end;
            spoke.start = inner_spoke_start;
            spoke.positions = pixelPositions;
            spoke.colors = pixelColors;
            spoke.validity = pixelValidity;
            spokes.add(spoke);
        }

        innerPositions = new ArrayList<Vector2>();
        innerPoints = new ArrayList<ColorTriplet>();

        // The reference samples are anchored at basePoint and lie on a line parallel to hourPoint.
        // They are offset sideways by +0.25·radius when clockwise, or −0.5·radius otherwise. They
        // start 0.15·radius back and are spaced 1.3·radius/9 apart (about 14.4 for radius 100).
        for (int i = 0; i < 10; i++) {
            Vector2 origin;
            float mult, a;
            if (clockwise) {
                origin = basePoint;
                mult = 1;
                a = 0.5f;
            } else {
                origin = basePoint;
                mult = -1;
                a = 1.0f;
            }

            Vector2 inner_spoke_start_mid = Vector2.add(origin, Vector2.scale(hourBasePoint, a * mult * radius * 0.5f));
            Vector2 inner_spoke_start = Vector2.add(inner_spoke_start_mid, Vector2.scale(Vector2.normalize(hourPoint), -((radius * 1.3f) - radius) / 2));
            Vector2 x3 = Vector2.add(inner_spoke_start, Vector2.scale(Vector2.normalize(hourPoint), radius * 1.3f / 9 * i));
            innerPositions.add(x3);

            Box box = new Box(x3.x - 6.0f, x3.y - 6.0f, 12, 12);
            ColorTriplet color = f.averageColor(box);
            innerPoints.add(color);
        }

        f.recycle();

        for (int i = 0; i < 24; i++) {
            SpokeSegment spoke = spokes.get(i);
            ArrayList<Vector2> pixelPositions = spoke.positions;
            ArrayList<ColorTriplet> pixelColors = spoke.colors;
            ArrayList<Boolean> pixelValidity = spoke.validity;
            // Scan state along the spoke: 'S' searching for the region,
            // 'H' inside it, 'B' past it or off the image.
            char state = 'S';

            for (int j = 0, len = pixelPositions.size(); j < len; j++) {
                ColorTriplet p = pixelColors.get(j);
                boolean valid;
                Vector2 bPos = pixelPositions.get(j);

                // Once a sample leaves the bitmap the state stays 'B' for the rest of that spoke.
                // A coordinate equal to the width or height still counts as inside.
                if (bPos.x < 0 || bPos.y < 0 || bPos.x > faceBitmap.getWidth() || bPos.y > faceBitmap.getHeight()) {
                    state = 'B';
                }

                if (state == 'S') {
                    // The reference is the nearest reference sample by distance; on a tie the
                    // earlier index is kept.
                    int min_index = 0;
                    float min_dist = -1;
                    for (int x = 0, len2 = innerPositions.size(); x < len2; x++) {
                        Vector2 x3 = innerPositions.get(x);
                        float dist = Vector2.distance(bPos, x3);
                        if (min_dist == -1 || dist < min_dist) {
                            min_dist = dist;
                            min_index = x;
                        }
                    }
                    ColorTriplet np = innerPoints.get(min_index);
                    // Brightness is the integer mean of r, g and b. Example: a reference of (200,
                    // 200, 200) gives 200 and a sample of (100, 120, 110) gives 110. The gap of 90
                    // exceeds 50, so the run starts here.
                    if (((np.r + np.g) + np.b) / 3 - (((p.r + p.g) + p.b) / 3) > add_contrast) {
                        state = 'H';
                        valid = true;
                    } else {
                        valid = false;
                    }
                } else if (state == 'H') {
                    // Compare against the average colour of the valid pixels so far.
                    int total_r = p.r, total_g = p.g, total_b = p.b;
                    int count = 1;
                    // Only earlier samples already marked valid are added, so the mean covers the
                    // run so far plus the current sample, which count starts with.
                    for (int k = 0; k < j; k++) {
                        if (!pixelValidity.get(k)) {
                            continue;
                        }
                        ColorTriplet op = pixelColors.get(k);
                        total_r += op.r;
                        total_g += op.g;
                        total_b += op.b;
                        count++;
                    }

                    ColorTriplet average = new ColorTriplet();
                    average.r = total_r / count;
                    average.g = total_g / count;
                    average.b = total_b / count;

                    // Any channel 100 or more away from that mean ends the run for good.
                    if (Math.abs(p.r - average.r) < 100 &&
                            Math.abs(p.g - average.g) < 100 &&
                            Math.abs(p.b - average.b) < 100) {
                        valid = true;
                    } else {
                        valid = false;
                        state = 'B';
                    }
                } else {
                    valid = false;
                }
                pixelValidity.add(valid);
            }
        }

        // Must follow the scan, since it reads and overwrites one validity entry per sample.
        smoothSpokes();

        // Four passes go around the shape: the first valid sample of spokes 0–11, then of spokes
        // 23–12, then the last valid sample of spokes 12–23, then of spokes 11–0. A spoke with no
        // valid sample adds nothing.
        outline = new ArrayList<Vector2>();
        for (int i = 0; i < 12; i++) {
            SpokeSegment spoke = spokes.get(i);
            ArrayList<Boolean> pixelValidity = spoke.validity;
            ArrayList<Vector2> pixelPositions = spoke.positions;

            for (int j = 0, len = pixelValidity.size(); j < len; j++) {
                if (pixelValidity.get(j)) {
                    outline.add(pixelPositions.get(j));
                    break;
                }
            }
        }

        for (int i = 23; i >= 12; i--) {
            SpokeSegment spoke = spokes.get(i);
            ArrayList<Boolean> pixelValidity = spoke.validity;
            ArrayList<Vector2> pixelPositions = spoke.positions;

            for (int j = 0, len = pixelValidity.size(); j < len; j++) {
                if (pixelValidity.get(j)) {
                    outline.add(pixelPositions.get(j));
                    break;
                }
            }
        }
        for (int i = 12; i < 24; i++) {
            SpokeSegment spoke = spokes.get(i);
            ArrayList<Boolean> pixelValidity = spoke.validity;
            ArrayList<Vector2> pixelPositions = spoke.positions;

            for (int j = pixelValidity.size() - 1; j >= 0; j--) {
                if (pixelValidity.get(j)) {
                    outline.add(pixelPositions.get(j));
                    break;
                }
            }
        }
        for (int i = 11; i >= 0; i--) {
            SpokeSegment spoke = spokes.get(i);
            ArrayList<Boolean> pixelValidity = spoke.validity;
            ArrayList<Vector2> pixelPositions = spoke.positions;

            for (int j = pixelValidity.size() - 1; j >= 0; j--) {
                if (pixelValidity.get(j)) {
                    outline.add(pixelPositions.get(j));
                    break;
                }
            }
        }
        return drawOutline(context, curr_dial_index);
    }

    public Bitmap drawOutline(Context context, int curr_dial_index) {
        // Output is half the source size, and outline coordinates are halved below to match.
        int dstWidth = (int) (faceBitmap.getWidth() * 0.5f);
        int dstHeight = (int) (faceBitmap.getHeight() * 0.5f);
        Bitmap resBitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resBitmap);
        canvas.save();
        int outlinePathLength = outline.size();
        Paint p = new Paint();
        p.setFilterBitmap(true);
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setAntiAlias(true);

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        Vector2 currentOutlinePoint;

        for (int j = 0; j < outlinePathLength; j++) {
            currentOutlinePoint = outline.get(j);
            if (j == 0) {
                path.moveTo(currentOutlinePoint.x * 0.5f, currentOutlinePoint.y * 0.5f);
            } else {
                path.lineTo(currentOutlinePoint.x * 0.5f, currentOutlinePoint.y * 0.5f);
            }
        }
        // With an empty outline there is nothing to fill, and the result stays fully transparent.
        path.close();
        canvas.drawPath(path, p);

        // MULTIPLY multiplies the alphas, so the dial appears only inside the white shape and
        // pixels outside the outline stay transparent.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        // curr_dial_index is used as a drawable resource id; the decoded bitmap is stretched over
        // the whole output and recycled once drawn.
        Bitmap nBitmap = BitmapFactory.decodeResource(context.getResources(), curr_dial_index);
        canvas.drawBitmap(nBitmap, null, new Rect(0, 0, dstWidth, dstHeight), p);
        canvas.restore();
        nBitmap.recycle();
        return resBitmap;
    }

    public Bitmap buildEdgeFace(Context context, int curr_dial_index) {
        // An empty outline returns a blank bitmap at the full source size, unlike the half-size
        // result from drawOutline.
        int len = outline.size();
        if (len == 0) {
            return Bitmap.createBitmap(faceBitmap.getWidth(), faceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Vector2 baseDir = Vector2.normalize(Vector2.perpendicular(Vector2.subtract(centerPoint, basePoint)));
        float faceTheta = Vector2.angle(hourPoint);
        Vector2 outlineLast = outline.get(len - 1);
        Vector2 outlinePath2 = Vector2.add(outlineLast, Vector2.scale(baseDir, radius * 2));
        Vector2 outline0 = outline.get(0);
        Vector2 outlinePath3 = Vector2.add(outline0, Vector2.scale(baseDir, radius * 2));

        // m3 is the angle in degrees between the segment joining the first and last points and
        // faceTheta. Below 30, a copy of the last point pushed 2·radius along baseDir is appended,
        // and the first point is replaced by its pushed copy.
        float m3 = (float) Math.toDegrees(Vector2.angle(Vector2.subtract(outline0, outlineLast)) - faceTheta);

        int midPoint = len / 2;
        Vector2 outlineHalf = outline.get(midPoint);
        Vector2 outlinePath4 = Vector2.add(outlineHalf, Vector2.scale(baseDir, radius * 2));
        Vector2 outlineDec = outline.get(midPoint - 1);
        Vector2 outlinePath5 = Vector2.add(outlineDec, Vector2.scale(baseDir, radius * 2));

        // m4 is the same test for the two middle points; outside 0–160 both are pushed out.
        float m4 = (float) Math.toDegrees(Vector2.angle(Vector2.subtract(outlineDec, outlineHalf)) - faceTheta);

        if (m3 < 30) {
            outline.add(outlinePath2);
            outline.set(0, outlinePath3);
        }

        if (m4 > 160 || m4 < 0) {
            outline.set(midPoint, outlinePath4);
            outline.set(midPoint - 1, outlinePath5);
        }

        len = outline.size();
        // Each first-half point is paired with its mirror from the end (with 48 points, 0 with 47
        // and 23 with 24). The mirror is then placed 2·radius from its partner, along their
        // difference or along the offset from the anchors' midpoint when both points coincide.
        // Because outline changes in place, a second call starts from the reshaped points.
        for (int i = 0; i < len / 2; i++) {
            int m = len - 1 - i;
            Vector2 x1 = outline.get(i);
            Vector2 x2 = outline.get(m);

            Vector2 result;
            if (!Vector2.isEqual(x1, x2)) {
                result = Vector2.subtract(x2, x1);
            } else {
                Vector2 center = Vector2.midpoint(basePoint, centerPoint);
                result = Vector2.subtract(x2, center);
            }

            Vector2 r2 = Vector2.add(x1, Vector2.scale(Vector2.normalize(result), (radius * 2)));
            outline.set(m, r2);
        }
        return drawOutline(context, curr_dial_index);
    }
}
