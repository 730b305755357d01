/*
 * Ages a face photo in stages that share static fields. warpFace decodes the image, and
 * placeDetectionPoints turns the stored face points into y-up eye, nose and chin centers, a tilt
 * angle and spokes and points registered on a WarpMesh. buildFaceLayers samples skin colors and
 * luma through computeColorTargets and blends two renderer masks into the photo with blendLayers;
 * the result is drawn through the flipped, pixel-scaled mesh vertices. drawFeatureLayers then
 * multiplies tinted feature overlays onto that canvas through drawFeature and drawPart, and
 * saveToCache writes the final bitmap. placeDetectionPoints and computeColorTargets must both run
 * before drawFeatureLayers, which reads the centers, angle, colors, luma gaps and brightness they
 * leave in the fields.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.kooky.R;
import com.syneno.app.AppApplication;
import com.syneno.media.BitmapSaver;
import com.syneno.utils.ImageUtils;

import java.io.File;
import java.util.UUID;

public class FaceMakeup {
    /**
     * Set to true by computeColorTargets when it falls back to its second sample regions;
     * buildFaceLayers copies it into the renderer's clockwise flag.
     */
    static boolean colorsFailed;
    /**
     * Face points in y-up coordinates (image height minus y), written by placeDetectionPoints;
     * drawFeatureLayers converts them back with the canvas height to get overlay anchors.
     */
    private static Vector2 leftEyeCenter, rightEyeCenter;
    private static Vector2 noseCenter, chinCenter;
    /**
     * Tilt of the eye line in degrees, negated so that Canvas.rotate in the y-down bitmap turns
     * each overlay to match the face.
     */
    private static float faceAngle;
    /**
     * Sample regions built by computeColorTargets from the raw y-down eye points; foreheadBox
     * shares its coordinates with leftEyeBox, leftCheekBox with noseBox, rightCheekBox with
     * rightEyeBox, and chinBox with mouthBox.
     */
    private static Box leftEyeBox, rightEyeBox, foreheadBox;
    private static Box leftCheekBox, rightCheekBox;
    private static Box noseBox, mouthBox, chinBox;
    /**
     * Skin colors that drawFeature blends between; kindLeft overlays use only leftColor and
     * kindRight overlays use only rightColor.
     */
    private static ColorTriplet leftColor;
    private static ColorTriplet rightColor;
    /**
     * Average lightness of the whole downsampled photo, used as the tone argument of the final
     * saturation pass in drawFeatureLayers.
     */
    private static int brightness;
    /**
     * Per-side median luma values; drawFeature adds them, minus 190, to each overlay's base
     * brightness.
     */
    private static int leftEyeGap;
    private static int rightEyeGap;
    /**
     * Mode codes compared with == in drawFeature; any value other than kindLeft or kindRight
     * blends both sides.
     */
    private static int kindLeft = 1;
    private static int kindRight = 2;
    private static int kindOther = 3;
    /**
     * Fractions of a part's drawn width and height that drawPart places on the canvas origin,
     * which is the anchor the caller translated to; a negative x, as in rightCheekOffset, puts the
     * whole part to the right of its anchor.
     */
    private static final Vector2 leftEyeOffset = Vector2.of(0.57f, 0.09f);
    private static final Vector2 rightEyeOffset = Vector2.of(0.42f, 0.08f);
    private static final Vector2 foreheadOffset = Vector2.of(0.52f, 1.33f);
    private static final Vector2 browOffset = Vector2.of(0.55f, 1.35f);
    private static final Vector2 leftCheekOffset = Vector2.of(1.21f, 0.71f);
    private static final Vector2 rightCheekOffset = Vector2.of(-0.23f, 0.70f);
    private static final Vector2 mouthOffset = Vector2.of(0.51f, 0.56f);
    private static final Vector2 dotOffset = Vector2.of(0.5f, 0.42f);
    /**
     * Passed as the blend argument of every colorize call in drawFeature.
     */
    private static float blendAlpha = 0.6f;

    /**
     * Returns the cached file path with "success", or null with the exception message, which can
     * itself be null, after logging. imageSize 70 selects the _70 drawables and every other value
     * selects _50.
     */
    public static Result<String, String> warpFace(Context context, String path, int imageSize) {
        try {
            Bitmap original = ImageUtils.decodeFile(path);
            int w = original.getWidth(), h = original.getHeight();
            Bitmap canvasBitmap = Bitmap.createBitmap(w, h, original.getConfig());

            // Cell size in pixels, giving about 30 columns; for example, w = 600 gives 20. Widths
            // under 30 give 0.
            int gridSize = w / 30;

            WarpMesh mesh = new WarpMesh(w, h);
            mesh.setGridSize(new Size2(gridSize, gridSize));
            mesh.build();

            // Runs before mesh.grid.points is read below, and fills the static centers and
            // faceAngle that drawFeatureLayers needs later.
            placeDetectionPoints(context, mesh, w, h);

            Canvas emptyCanvas = new Canvas(canvasBitmap);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);

            // verts is the mesh's own array and is edited in place, so orig keeps the values from
            // before editing and every read sees unflipped data. Vertex (x, y) sits at index
            // ((cols+1)*y + x)*2, with its y coordinate in the next slot.
            float[] verts = mesh.grid.points;
            float[] orig = verts.clone();
            for (int y = 0; y < mesh.rows + 1; y++) {
                for (int x = 0; x < mesh.cols + 1; x++) {
                    // Together the two passes make a vertical flip. The first pass takes each x
                    // from column cols-x of row rows-y and each y from column x of row rows-y; the
                    // second mirrors the x values back within each row. Net, with rows = 2, row 0
                    // receives row 2's x and y and row 2 receives row 0's.
                    verts[((mesh.cols + 1) * y + x) * 2] = orig[((mesh.rows - y) * (mesh.cols + 1) + (mesh.cols - x)) * 2];
                    verts[((mesh.cols + 1) * y + x) * 2 + 1] = orig[((mesh.rows - y) * (mesh.cols + 1) + x) * 2 + 1];
                }
            }
            float[] orig2 = verts.clone();
            for (int y = 0; y < mesh.rows + 1; y++) {
                for (int x = 0; x < mesh.cols + 1; x++) {
                    verts[((mesh.cols + 1) * y + x) * 2] = orig2[((mesh.cols + 1) * y + (mesh.cols - x)) * 2];
                }
            }

            for (int y = 0; y < mesh.rows + 1; y++) {
                for (int x = 0; x < mesh.cols + 1; x++) {
                    // Maps a value v to (v/2 + 0.5)*w, so -1..1 spans 0..w; y is also subtracted
                    // from h to match the bitmap's downward axis. With w = 600, x = 0 becomes 300;
                    // y = 1 becomes row 0 and y = -1 becomes row h.
                    verts[((mesh.cols + 1) * y + x) * 2] = (verts[((mesh.cols + 1) * y + x) * 2] / 2 + 0.5f) * w;
                    verts[((mesh.cols + 1) * y + x) * 2 + 1] = h - (verts[((mesh.cols + 1) * y + x) * 2 + 1] / 2 + 0.5f) * h;
                }
            }

            int cloudId = imageSize == 70 ? R.drawable.face_cloud_70 : R.drawable.face_cloud_50;
            // buildFaceLayers is evaluated as an argument here, so computeColorTargets finishes
            // before drawFeatureLayers reads its colors and luma gaps. drawBitmapMesh takes cols
            // by rows cells, which needs (cols+1)*(rows+1) x/y pairs in verts.
            emptyCanvas.drawBitmapMesh(buildFaceLayers(context, w, h, original, cloudId),
                    mesh.cols, mesh.rows, verts, 0, null, 0, paint);

            // canvasBitmap, now holding the warped face, is passed in as baseLayer;
            // drawFeatureLayers recycles it, and saveToCache recycles the bitmap that comes back.
            return saveToCache(context, drawFeatureLayers(context, w, h, emptyCanvas, canvasBitmap, imageSize));
        } catch (Exception e) {
            ExceptionLogger.log(e);
            return new Result<>(null, e.getMessage());
        }
    }

    /**
     * Writes the bitmap at quality 100 into the app cache directory under a random UUID name with
     * no extension, then recycles it.
     */
    public static Result<String, String> saveToCache(Context context, Bitmap bitmap) {
        try {
            String path = AppApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator + UUID.randomUUID().toString();
            BitmapSaver.save(bitmap, path, 100);
            bitmap.recycle();
            return new Result<>(path, "success");
        } catch (Exception e) {
            return new Result<>(null, e.getMessage());
        }
    }

    public static void placeDetectionPoints(Context context, WarpMesh mesh, int width, int height) {
        Size2 imageSize = new Size2(width, height);
        String detectionPoints = "Detection points " + AgingFaceHolder.getInstance(context).getFaceInfo();

        Vector2 leftEye = Vector2.at(AgingFaceHolder.getInstance(context).getFaceInfo().getLeftEye().x, AgingFaceHolder.getInstance(context).getFaceInfo().getLeftEye().y);
        Vector2 rightEye = Vector2.at(AgingFaceHolder.getInstance(context).getFaceInfo().getRightEye().x, AgingFaceHolder.getInstance(context).getFaceInfo().getRightEye().y);
        Vector2 nose = Vector2.at(AgingFaceHolder.getInstance(context).getFaceInfo().getNose().x, AgingFaceHolder.getInstance(context).getFaceInfo().getNose().y);
        Vector2 chin = Vector2.at(AgingFaceHolder.getInstance(context).getFaceInfo().getChin().x, AgingFaceHolder.getInstance(context).getFaceInfo().getChin().y);

        String sizes = "imageSize width = " + imageSize.width + " height = " + imageSize.height;

        // Flipping to y-up leaves distances unchanged but reverses the sign of angles, which the
        // negation in faceAngle accounts for.
        leftEyeCenter = Vector2.at(leftEye.x, imageSize.height - leftEye.y);
        rightEyeCenter = Vector2.at(rightEye.x, imageSize.height - rightEye.y);
        noseCenter = Vector2.at(nose.x, imageSize.height - nose.y);
        chinCenter = Vector2.at(chin.x, imageSize.height - chin.y);

        Vector2 rightToLeft = Vector2.subtract(rightEyeCenter, leftEyeCenter);
        float eyeDist = Vector2.distance(leftEyeCenter, rightEyeCenter);
        // Math.toDegrees converts the radians from Vector2.angle before negation, because
        // Canvas.rotate in drawFeatureLayers takes degrees.
        faceAngle = -(float) Math.toDegrees(Vector2.angle(rightToLeft));

        Vector2 eyesMid = Vector2.midpoint(rightEyeCenter, leftEyeCenter);
        Vector2 eyeToNose = Vector2.subtract(noseCenter, eyesMid);
        float eyeToNoseDist = Vector2.distance(eyesMid, noseCenter);
        float noseToChinDist = Vector2.distance(noseCenter, chinCenter);

        String log = "scene = " + mesh;
        // Chin-side group. In this addSpoke call the base point spo2 comes first, and in the
        // mirrored call below spo1 is the base, so in both calls the first argument is the base
        // and the second is the shifted point.
        mesh.setStrength(0.7f);
        mesh.setDepth(3);
        Vector2 spo1 = chinCenter;
        // spo2 ends at chin - 0.8 * rightToLeft + 0.8 * noseToChinDist * unit eyeToNose. spo1 lies
        // a further -0.2 * noseToChinDist * unit eyeToNose and -0.05 * rightToLeft from there.
        spo1 = Vector2.add(spo1, Vector2.scale(rightToLeft, -0.8f));
        spo1 = Vector2.add(spo1, Vector2.scale(Vector2.negate(Vector2.normalize(eyeToNose)), -0.8f * noseToChinDist));
        spo1 = Vector2.add(spo1, Vector2.scale(Vector2.negate(Vector2.normalize(eyeToNose)), noseToChinDist * 0.2f));
        spo1 = Vector2.add(spo1, Vector2.scale(rightToLeft, -0.05f));
        Vector2 spo2 = chinCenter;
        spo2 = Vector2.add(spo2, Vector2.scale(rightToLeft, -0.8f));
        spo2 = Vector2.add(spo2, Vector2.scale(Vector2.negate(Vector2.normalize(eyeToNose)), -0.8f * noseToChinDist));
        // 0.38 of the eye-midpoint-to-nose distance; for example, 100 px gives a radius of 38.
        float radius = 0.38f * eyeToNoseDist;
        mesh.addSpoke(spo2, spo1, radius);

        mesh.setDepth(2);
        // The four additions net to leftEyeCenter + 0.69 eyeToNose - 0.31 rightToLeft. The radius
        // is 0.4 eyeDist, for example 40 for eyes 100 px apart.
        Vector2 pnt = leftEyeCenter;
        pnt = Vector2.add(pnt, Vector2.scale(eyeToNose, 0.6f));
        pnt = Vector2.add(pnt, Vector2.scale(rightToLeft, -0.25f));
        pnt = Vector2.add(pnt, Vector2.scale(rightToLeft, -0.06f));
        pnt = Vector2.add(pnt, Vector2.scale(eyeToNose, 0.09f));
        radius = eyeDist * 0.4f;
        mesh.addPoint(pnt, radius);
        mesh.finishGroup();

        // Mirror of the left chin group with the sign of rightToLeft reversed, so spo1 = chin +
        // 0.8 rightToLeft + 0.8 noseToChinDist along unit eyeToNose, and spo2 lies 0.2
        // noseToChinDist further back and 0.05 rightToLeft further on.
        mesh.setDepth(3);
        spo1 = chinCenter;
        spo1 = Vector2.add(spo1, Vector2.scale(rightToLeft, 0.8f));
        spo1 = Vector2.add(spo1, Vector2.scale(Vector2.negate(Vector2.normalize(eyeToNose)), -0.8f * noseToChinDist));
        spo2 = spo1;
        spo2 = Vector2.add(spo2, Vector2.scale(Vector2.negate(Vector2.normalize(eyeToNose)), noseToChinDist * 0.2f));
        spo2 = Vector2.add(spo2, Vector2.scale(rightToLeft, 0.05f));
        radius = 0.38f * eyeToNoseDist;
        mesh.addSpoke(spo1, spo2, radius);

        mesh.setDepth(2);
        // Nets to rightEyeCenter + 0.69 eyeToNose + 0.31 rightToLeft, mirroring the left point,
        // with the same 0.4 eyeDist radius.
        pnt = rightEyeCenter;
        pnt = Vector2.add(pnt, Vector2.scale(eyeToNose, 0.6f));
        pnt = Vector2.add(pnt, Vector2.scale(rightToLeft, 0.25f));
        pnt = Vector2.add(pnt, Vector2.scale(rightToLeft, 0.06f));
        pnt = Vector2.add(pnt, Vector2.scale(eyeToNose, 0.09f));
        radius = eyeDist * 0.4f;
        mesh.addPoint(pnt, radius);
        mesh.finishGroup();

        mesh.setDepth(1);
        mesh.setStrength(1f);
        for (int i = 0; i < 10; i++) {
            spo1 = noseCenter;
            spo1 = Vector2.add(spo1, Vector2.scale(Vector2.negate(Vector2.normalize(rightToLeft)), -eyeDist / 2));
            spo1 = Vector2.add(spo1, Vector2.scale(Vector2.negate(Vector2.normalize(rightToLeft)), eyeDist / 12 * i));
            spo1 = Vector2.add(spo1, Vector2.scale(eyeToNose, -0.2f));
            spo2 = spo1;
            spo2 = Vector2.add(spo2, Vector2.scale(eyeToNose, 0.025f));
            radius = 0.15f * eyeToNoseDist;
            mesh.addSpoke(spo1, spo2, radius);
            spo1 = Vector2.add(spo1, Vector2.scale(eyeToNose, 0.4f));
            spo2 = spo1;
            spo2 = Vector2.add(spo2, Vector2.scale(eyeToNose, -0.04f));
            mesh.addSpoke(spo1, spo2, radius);
        }

        // Spokes beside each eye: 0.3 rightToLeft (with opposite signs per side) and -0.1
        // eyeToNose from the eye, second point 0.04 eyeToNose further on, radius 0.24
        // eyeToNoseDist. The right-side call reuses the same radius value.
        mesh.setDepth(1);
        mesh.setStrength(1f);
        spo1 = leftEyeCenter;
        spo1 = Vector2.add(spo1, Vector2.scale(rightToLeft, -0.3f));
        spo1 = Vector2.add(spo1, Vector2.scale(eyeToNose, -0.1f));
        spo2 = spo1;
        spo2 = Vector2.add(spo2, Vector2.scale(eyeToNose, 0.04f));
        radius = 0.24f * eyeToNoseDist;
        mesh.addSpoke(spo1, spo2, radius);
        spo1 = rightEyeCenter;
        spo1 = Vector2.add(spo1, Vector2.scale(rightToLeft, +0.30f));
        spo1 = Vector2.add(spo1, Vector2.scale(eyeToNose, -0.10f));
        spo2 = spo1;
        spo2 = Vector2.add(spo2, Vector2.scale(eyeToNose, +0.04f));
        mesh.addSpoke(spo1, spo2, radius);

        // Same pattern further out: -0.3 eyeToNose and 0.42 rightToLeft from each eye, with a
        // shift of 0.06 eyeToNose and radius 0.3 eyeToNoseDist.
        spo1 = leftEyeCenter;
        spo1 = Vector2.add(spo1, Vector2.scale(eyeToNose, -0.3f));
        spo1 = Vector2.add(spo1, Vector2.scale(rightToLeft, -0.42f));
        spo2 = spo1;
        spo2 = Vector2.add(spo2, Vector2.scale(eyeToNose, 0.06f));
        radius = 0.3f * eyeToNoseDist;
        mesh.addSpoke(spo1, spo2, radius);
        spo1 = rightEyeCenter;
        spo1 = Vector2.add(spo1, Vector2.scale(eyeToNose, -0.3f));
        spo1 = Vector2.add(spo1, Vector2.scale(rightToLeft, 0.42f));
        spo2 = spo1;
        spo2 = Vector2.add(spo2, Vector2.scale(eyeToNose, 0.06f));
        mesh.addSpoke(spo1, spo2, radius);

        // Both offsets on spo2 are 0, so spo1 and spo2 coincide at eye - 0.15 eyeToNose and each
        // spoke has zero length, with radius 0.15 eyeToNoseDist.
        spo1 = leftEyeCenter;
        spo1 = Vector2.add(spo1, Vector2.scale(eyeToNose, -0.15f));
        spo1 = Vector2.add(spo1, Vector2.scale(rightToLeft, 0f));
        spo2 = spo1;
        spo2 = Vector2.add(spo2, Vector2.scale(eyeToNose, 0f));
        radius = 0.15f * eyeToNoseDist;
        mesh.addSpoke(spo1, spo2, radius);
        spo1 = rightEyeCenter;
        spo1 = Vector2.add(spo1, Vector2.scale(eyeToNose, -0.15f));
        spo1 = Vector2.add(spo1, Vector2.scale(rightToLeft, 0f));
        spo2 = spo1;
        spo2 = Vector2.add(spo2, Vector2.scale(eyeToNose, 0f));
        mesh.addSpoke(spo1, spo2, radius);
    }

    /**
     * Tints colorLayer through two masks: baseMask limits a saturation pass and fillMask a tone
     * pass. The strengths come from the histogram spread of colorLayer under baseMask and from its
     * average lightness.
     */
    public static Bitmap blendLayers(Bitmap colorLayer, Bitmap baseMask, Bitmap fillMask, Context context) {
        float scale = AgingFaceHolder.getInstance(context).getDisplayInfo().getScale();

        ImageFilter filter = new ImageFilter(colorLayer, 0.5f);
        filter.setMask(baseMask);
        int highlight = filter.histogramSpread(filter.createRect(0, 0, colorLayer.getWidth(), colorLayer.getHeight()));
        // A zero spread returns colorLayer itself, unchanged. The early return also keeps 76.5f /
        // highlight below from dividing by zero.
        if (highlight == 0) {
            filter.recycle();
            return colorLayer;
        }

        ImageFilter f = new ImageFilter(fillMask, 0.5f);
        // The radius truncates to int at 0.035 * scale; for example, scale 100 gives 3.
        f.blur((int) (0.14f * scale * 0.5f * 0.5f), 5);
        // Read from filter before it is recycled just below; it feeds both adjustSaturation and
        // the vividness cut.
        int bgTone = filter.averageLightness(filter.createRect(0, 0, colorLayer.getWidth(), colorLayer.getHeight()));
        fillMask = f.toBitmap();
        f.recycle();
        filter.recycle();


        ImageFilter layer = new ImageFilter(colorLayer);
        ImageFilter s = new ImageFilter(baseMask, 0.5f);
        // Worked values: highlight 255 gives vividness 100, saturation 0.3 and contrast 1.2.
        // highlight 153 gives (255-153)/255 = 0.4, so vividness 80, saturation 0.5 and contrast
        // 1.2 - 0.288 = 0.912.
        int vividness = (int) (100f - (255 - highlight) / 255f * 0.5f * 100f);
        float saturation = 76.5f / highlight;
        float contrast = 1.2f - (255 - highlight) / 255f * 1.2f * 0.6f;
        // 0.0015 * scale, truncated, so this radius stays 0 until scale reaches roughly 667.
        s.blur((int) (scale * 0.006f * 0.5f * 0.5f), 7);
        baseMask = s.toBitmap();
        s.recycle();
        // Both masks come from filters built with 0.5f, so they are resized to the layer's
        // dimensions. The saturation pass uses baseMask and must run before the mask switches to
        // fillMask for the tone pass.
        layer.setMask(ImageUtils.resize(baseMask, layer.width, layer.height));
        layer.adjustSaturation(saturation, bgTone);
        layer.setMask(ImageUtils.resize(fillMask, layer.width, layer.height));
        // Brighter backgrounds cut vividness linearly, reaching 0 at bgTone 255; for example,
        // vividness 80 at bgTone 178 loses 78/155 of itself and drops to 39.
        if (bgTone > 100)
            vividness = (int) (vividness - vividness * 1f * ((bgTone - 100) / 155f));
        layer.adjustTone(vividness, saturation, contrast, bgTone);
        Bitmap res = layer.toBitmap();
        layer.recycle();
        return res;
    }

    /**
     * Draws eight tinted overlays onto the canvas mesh, each inside save/restore so that its
     * translate and rotate don't carry over to the next. It then runs a level and saturation pass
     * on baseLayer, which in warpFace is the bitmap this canvas draws into.
     */
    public static Bitmap drawFeatureLayers(Context context, int width, int height, Canvas mesh,
                                           Bitmap baseLayer, int imageSize) {
        Vector2 nose = Vector2.midpoint(rightEyeCenter, leftEyeCenter);

        int dotResId = imageSize == 70 ? R.drawable.face_dot_dark_70 : R.drawable.face_dot_dark_50;
        Bitmap tmp = BitmapFactory.decodeResource(context.getResources(), dotResId);
        mesh.save();
        // The centers are y-up, so getHeight() minus y returns to canvas rows before the rotation
        // by faceAngle about that anchor.
        mesh.translate(nose.x, mesh.getHeight() - nose.y);
        mesh.rotate(faceAngle);
        // The two trailing ints become drawFeature's left and right brightness bases, and
        // false/true applies the floor only.
        drawFeature(tmp, kindOther, 2.5f, dotOffset, mesh, false, true, 246, 246, context);
        tmp.recycle();
        mesh.restore();

        mesh.save();
        mesh.translate(leftEyeCenter.x, mesh.getHeight() - leftEyeCenter.y);
        mesh.rotate(faceAngle);
        int leftEyeResId = imageSize == 70 ? R.drawable.face_left_eye_dark_70 : R.drawable.face_left_eye_dark_50;
        tmp = BitmapFactory.decodeResource(context.getResources(), leftEyeResId);
        drawFeature(tmp, kindLeft, 0.93f, leftEyeOffset, mesh, false, true, 227, 227, context);
        tmp.recycle();
        mesh.restore();

        mesh.save();
        mesh.translate(rightEyeCenter.x, mesh.getHeight() - rightEyeCenter.y);
        mesh.rotate(faceAngle);
        int rightEyeResId = imageSize == 70 ? R.drawable.face_right_eye_dark_70 : R.drawable.face_right_eye_dark_50;
        tmp = BitmapFactory.decodeResource(context.getResources(), rightEyeResId);
        drawFeature(tmp, kindRight, 0.93f, rightEyeOffset, mesh, false, true, 222, 222, context);
        tmp.recycle();
        mesh.restore();

        mesh.save();
        mesh.translate(nose.x, mesh.getHeight() - nose.y);
        mesh.rotate(faceAngle);
        int foreheadResId = imageSize == 70 ? R.drawable.face_forehead_dark_70 : R.drawable.face_forehead_dark_50;
        tmp = BitmapFactory.decodeResource(context.getResources(), foreheadResId);
        drawFeature(tmp, kindOther, 1.85f, foreheadOffset, mesh, false, true, 247, 248, context);
        tmp.recycle();
        mesh.restore();

        mesh.save();
        mesh.translate(nose.x, mesh.getHeight() - nose.y);
        mesh.rotate(faceAngle);
        int browResId = imageSize == 70 ? R.drawable.face_brow_furrow_dark_70 : R.drawable.face_brow_furrow_dark_50;
        tmp = BitmapFactory.decodeResource(context.getResources(), browResId);
        drawFeature(tmp, kindOther, 0.28f, browOffset, mesh, false, true, 231, 231, context);
        tmp.recycle();
        mesh.restore();

        mesh.save();
        mesh.translate(noseCenter.x, mesh.getHeight() - noseCenter.y);
        mesh.rotate(faceAngle);
        int leftCheekResId = imageSize == 70 ? R.drawable.face_left_cheek_dark_70 : R.drawable.face_left_cheek_dark_50;
        tmp = BitmapFactory.decodeResource(context.getResources(), leftCheekResId);
        drawFeature(tmp, kindLeft, 0.68f, leftCheekOffset, mesh, false, true, 233, 233, context);
        tmp.recycle();
        mesh.restore();

        mesh.save();
        mesh.translate(noseCenter.x, mesh.getHeight() - noseCenter.y);
        mesh.rotate(faceAngle);
        int rightCheekResId = imageSize == 70 ? R.drawable.face_right_cheek_dark_70 : R.drawable.face_right_cheek_dark_50;
        tmp = BitmapFactory.decodeResource(context.getResources(), rightCheekResId);
        drawFeature(tmp, kindRight, 0.67f, rightCheekOffset, mesh, false, true, 230, 230, context);
        tmp.recycle();
        mesh.restore();

        mesh.save();
        mesh.translate(noseCenter.x, mesh.getHeight() - noseCenter.y);
        mesh.rotate(faceAngle);
        int mouthResId = imageSize == 70 ? R.drawable.face_mouth_dark_70 : R.drawable.face_mouth_dark_50;
        tmp = BitmapFactory.decodeResource(context.getResources(), mouthResId);
        drawFeature(tmp, kindOther, 1.35f, mouthOffset, mesh, false, true, 248, 246, context);
        tmp.recycle();
        mesh.restore();

        // All overlays are drawn before baseLayer is wrapped; baseLayer is recycled right after
        // the ImageFilter is built, so the canvas must not draw into it afterward.
        ImageFilter layer = new ImageFilter(baseLayer);
        baseLayer.recycle();

        layer.adjustLevel(153);
        // brightness comes from computeColorTargets, so this pass relies on buildFaceLayers having
        // run first.
        layer.adjustSaturation(-0.1f, brightness);
        Bitmap res = layer.toBitmap();
        layer.recycle();

        return res;
    }

    /**
     * Samples median colors and luma in eye-level regions and in a second set of regions, then
     * chooses per-side colors and luma gaps for drawFeature, plus whole-image brightness. All
     * results go to static fields.
     */
    public static void computeColorTargets(Context context, int width, int height, Bitmap layer) {
        Vector2 leftEye = Vector2.at(AgingFaceHolder.getInstance(context).getFaceInfo().getLeftEye().x, AgingFaceHolder.getInstance(context).getFaceInfo().getLeftEye().y);
        Vector2 rightEye = Vector2.at(AgingFaceHolder.getInstance(context).getFaceInfo().getRightEye().x, AgingFaceHolder.getInstance(context).getFaceInfo().getRightEye().y);

        // The boxes use the raw y-down points. The flipped copies below only supply eyeDist, which
        // flipping leaves unchanged, and the unit vector gLToEyeVect.
        Vector2 rightToLeft = Vector2.subtract(rightEye, leftEye);
        Vector2 leftToRight = Vector2.normalize(rightToLeft);

        Size2 imageSize = new Size2(width, height);
        Vector2 leftGL = Vector2.at(leftEye.x, imageSize.height - leftEye.y);
        Vector2 rightGL = Vector2.at(rightEye.x, imageSize.height - rightEye.y);
        Vector2 gLToEyeVect = Vector2.subtract(rightGL, leftGL);
        float eyeDist = Vector2.length(gLToEyeVect);
        gLToEyeVect = Vector2.normalize(gLToEyeVect);

        ImageFilter filter = new ImageFilter(layer, 0.5f);

        // Every box is 0.6 by 0.24 eyeDist, and edgeDist is 0.4 eyeDist.
        float boxW = 0.60f * eyeDist;
        float boxH = 0.24f * eyeDist;
        float edgeDist = 0.40f * eyeDist;

        //LEFT_EYE
        Vector2 leftEyeCenter = leftEye;
        // Example with eyes at (100,200) and (200,200): eyeDist is 100 and the unit axis is (1,0).
        // The center moves half of eyeDist along the axis to (150,200), so leftEyeBox gets (120,
        // 188, 60, 24).
        leftEyeCenter = Vector2.add(leftEyeCenter, Vector2.scale(Vector2.negate(leftToRight), -0.5f * eyeDist));
        leftEyeBox = new Box((int) (leftEyeCenter.x - boxW / 2), (int) (leftEyeCenter.y - boxH / 2), (int) boxW, (int) boxH);

        Vector2 noseBasePos = leftEye;
        // The center is leftEye - 0.4 eyeDist along the axis + 0.05 eyeDist along gLToEyeVect. In
        // the example that is (65,200), giving (35, 188, 60, 24).
        noseBasePos = Vector2.add(noseBasePos, Vector2.scale(Vector2.negate(leftToRight), edgeDist));
        noseBasePos = Vector2.add(noseBasePos, Vector2.scale(Vector2.negate(gLToEyeVect), -0.05f * eyeDist));
        noseBox = new Box((int) (noseBasePos.x - boxW / 2), (int) (noseBasePos.y - boxH / 2), (int) boxW, (int) boxH);

        //RIGHT_EYE
        Vector2 rEyeCenter = rightEye;
        // In the example the center is (250,200), so rightEyeBox gets (220, 188, 60, 24).
        rEyeCenter = Vector2.add(rEyeCenter, Vector2.scale(Vector2.negate(leftToRight), -0.5f * eyeDist));
        rightEyeBox = new Box((int) (rEyeCenter.x - boxW / 2), (int) (rEyeCenter.y - boxH / 2), (int) boxW, (int) boxH);

        Vector2 nBasePos = rightEye;
        nBasePos = Vector2.add(nBasePos, Vector2.scale(Vector2.negate(leftToRight), edgeDist));
        // The gLToEyeVect term is subtracted here, so the example center is (155,200) and mouthBox
        // gets (125, 188, 60, 24).
        nBasePos = Vector2.add(nBasePos, Vector2.scale(Vector2.negate(gLToEyeVect), 0.05f * eyeDist));
        mouthBox = new Box((int) (nBasePos.x - boxW / 2), (int) (nBasePos.y - boxH / 2), (int) boxW, (int) boxH);

        leftColor = filter.medianColor(leftEyeBox);
        rightColor = filter.medianColor(rightEyeBox);
        ColorTriplet noseColor = filter.medianColor(noseBox);
        ColorTriplet mouthColor = filter.medianColor(mouthBox);

        //LEFT_EYE
        Vector2 lEyeCenter = leftEye;
        lEyeCenter = Vector2.add(lEyeCenter, Vector2.scale(Vector2.negate(leftToRight), -0.5f * eyeDist));
        // These four boxes repeat the coordinates of leftEyeBox, noseBox, rightEyeBox and
        // mouthBox, so the luma reads below sample the same regions as the color reads above.
        foreheadBox = new Box((int) (lEyeCenter.x - boxW / 2), (int) (lEyeCenter.y - boxH / 2), (int) boxW, (int) boxH);

        Vector2 lEyeBasePos = leftEye;
        lEyeBasePos = Vector2.add(lEyeBasePos, Vector2.scale(Vector2.negate(leftToRight), edgeDist));
        lEyeBasePos = Vector2.add(lEyeBasePos, Vector2.scale(Vector2.negate(gLToEyeVect), -0.05f * eyeDist));
        leftCheekBox = new Box((int) (lEyeBasePos.x - boxW / 2), (int) (lEyeBasePos.y - boxH / 2), (int) boxW, (int) boxH);

        //RIGHT_EYE
        Vector2 rEBasePos = rightEye;
        rEBasePos = Vector2.add(rEBasePos, Vector2.scale(Vector2.negate(leftToRight), -0.5f * eyeDist));
        rightCheekBox = new Box((int) (rEBasePos.x - boxW / 2), (int) (rEBasePos.y - boxH / 2), (int) boxW, (int) boxH);

        Vector2 cBasePos = rightEye;
        cBasePos = Vector2.add(cBasePos, Vector2.scale(Vector2.negate(leftToRight), edgeDist));
        cBasePos = Vector2.add(cBasePos, Vector2.scale(Vector2.negate(gLToEyeVect), 0.05f * eyeDist));
        chinBox = new Box((int) (cBasePos.x - boxW / 2), (int) (cBasePos.y - boxH / 2), (int) boxW, (int) boxH);

        // The first luma pair comes from the eye-level positions; the second pair comes from the
        // noseBox and mouthBox positions.
        leftEyeGap = filter.medianLuma(foreheadBox);
        rightEyeGap = filter.medianLuma(rightCheekBox);

        brightness = filter.averageLightness(new Box(0, 0, filter.width, filter.height));

        int secondLeftEyeGap = filter.medianLuma(leftCheekBox);
        int secondRightEyeGap = filter.medianLuma(chinBox);
        filter.recycle();
        if (secondLeftEyeGap - leftEyeGap > 27 || secondRightEyeGap - rightEyeGap > 27
                || secondLeftEyeGap - leftEyeGap < -200 || secondRightEyeGap - rightEyeGap < -200) {
            leftEyeGap = secondLeftEyeGap;
            rightEyeGap = secondRightEyeGap;
            leftColor = noseColor;
            rightColor = mouthColor;
            colorsFailed = true;
        } else {
            leftEyeGap = (secondLeftEyeGap + leftEyeGap) / 2;
            rightEyeGap = (secondRightEyeGap + rightEyeGap) / 2;

            // Channels are averaged in place on the objects that medianColor returned.
            leftColor.r = (leftColor.r + noseColor.r) / 2;
            leftColor.g = (leftColor.g + noseColor.g) / 2;
            leftColor.b = (leftColor.b + noseColor.b) / 2;

            rightColor.r = (rightColor.r + mouthColor.r) / 2;
            rightColor.g = (rightColor.g + mouthColor.g) / 2;
            rightColor.b = (rightColor.b + mouthColor.b) / 2;
        }
    }

    /**
     * Linear map where level = diameter gives b and level = a gives c; for example, diameter 0, a
     * 10, b 2, c 4 and level 5 give 2 + 5*2/10 = 3. If a equals diameter while level differs,
     * float division by zero yields infinity or NaN instead of throwing.
     */
    public static float interpolate(float level, float diameter, float a, float b, float c) {
        if (level != diameter)
            return (b + (level - diameter) * (c - b) / (a - diameter));
        else
            return b;
    }

    /**
     * Tints item between the side colors, recycles item, and hands the tinted copy to drawPart.
     */
    public static void drawFeature(Bitmap item, int mode, float imageSize, Vector2 pos,
                                   Canvas drawer, boolean capBrightness, boolean floorBrightness, int left, int right, Context context) {
        ImageFilter filter = new ImageFilter(item);
        // The base brightness is left or right shifted by the side's luma gap minus 190. For
        // example, left 227 with leftEyeGap 180 gives 217, which the floor raises back to 227,
        // while a gap of 200 gives 237.
        int leftBrightness = left - 190 + leftEyeGap;
        int rightBrightness = right - 190 + rightEyeGap;
        // floorBrightness makes left and right a floor and capBrightness makes them a ceiling; with
        // both set, the result is exactly left and right. Every call in this class passes
        // floorBrightness only.
        if (floorBrightness) {
            if (leftBrightness < left) leftBrightness = left;
            if (rightBrightness < right) rightBrightness = right;
        }
        if (capBrightness) {
            if (leftBrightness > left) leftBrightness = left;
            if (rightBrightness > right) rightBrightness = right;
        }
        ColorTriplet fromC = leftColor;
        ColorTriplet toC = rightColor;
        // kindLeft uses the left color and brightness for both ends and kindRight uses the right
        // ones, so only other modes get a gradient between the two sides.
        if (mode == kindLeft) {
            toC = fromC;
            rightBrightness = leftBrightness;
        } else if (mode == kindRight) {
            fromC = toC;
            leftBrightness = rightBrightness;
        }
        // left and right are also written into centerX and centerY, with useCachedCenter set
        // before colorize.
        filter.useCachedCenter = true;
        filter.centerX = left;
        filter.centerY = right;
        filter.colorize(fromC, toC, blendAlpha, leftBrightness, rightBrightness);
        Bitmap colored = filter.toBitmap();
        filter.recycle();
        item.recycle();
        drawPart(colored, imageSize, pos, drawer, context);
    }

    /**
     * Sizes part from the face's eye spacing and eye-to-nose distance, then multiplies it onto
     * drawer with the pos fraction of the part at the current origin.
     */
    public static void drawPart(Bitmap part, float imageSize, Vector2 pos,
                                Canvas drawer, Context context) {
        FaceInfo faceInfo = AgingFaceHolder.getInstance(context).getFaceInfo();
        Vector2 leftEyeF = Vector2.at(faceInfo.getLeftEye().x, faceInfo.getLeftEye().y);
        Vector2 rightEye = Vector2.at(faceInfo.getRightEye().x, faceInfo.getRightEye().y);
        Vector2 nose = Vector2.at(faceInfo.getNose().x, faceInfo.getNose().y);

        // Flipping y by the canvas height does not change the distances computed next.
        leftEyeF = Vector2.at(leftEyeF.x, drawer.getHeight() - leftEyeF.y);
        rightEye = Vector2.at(rightEye.x, drawer.getHeight() - rightEye.y);
        nose = Vector2.at(nose.x, drawer.getHeight() - nose.y);

        float eyeDist = Vector2.distance(leftEyeF, rightEye);
        float noseToDist = Vector2.distance(Vector2.midpoint(rightEye, leftEyeF), nose);
        float aspectRatio = (float) part.getHeight() / part.getWidth();

        Paint p = new Paint();
        // With filtering off, scaled parts are sampled without bilinear smoothing.
        p.setFilterBitmap(false);
        p.setAntiAlias(true);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        int p_width = (int) Math.abs(imageSize * eyeDist);
        // eyeDist cancels, so the height is aspectRatio * noseToDist * imageSize. Example: eyeDist
        // 100, noseToDist 60, imageSize 0.93 and a 200 by 100 part give width 93 and height (int)
        // 27.9 = 27.
        int p_height = (int) Math.abs(aspectRatio * (noseToDist / eyeDist) * eyeDist * imageSize);
        Size2 partSize = new Size2(p_width, p_height);
        int width = partSize.width;
        int height = partSize.height;
        // Left and top are -width*pos.x and -height*pos.y, so the pos fraction of the part lands
        // on the origin. With leftEyeOffset and the sizes above, the rect is (-53, -2, 39, 24),
        // each edge truncated toward zero.
        drawer.drawBitmap(part, null, new Rect((int) (-width * pos.x), (int) (-height * pos.y),
                (int) (-width * pos.x + width), (int) (height + -height * pos.y)), p);
    }

    /**
     * computeColorTargets must run first, because leftColor, rightColor and colorsFailed are
     * copied into the renderer right after. The renderer receives the raw y-down left eye, right
     * eye and chin points.
     */
    public static Bitmap buildFaceLayers(Context context, int width, int height, Bitmap layer, int cloud) {
        computeColorTargets(context, width, height, layer);

        ClockFaceRenderer renderer = new ClockFaceRenderer();
        renderer.faceBitmap = layer;
        renderer.basePoint = Vector2.of(AgingFaceHolder.getInstance(context).getFaceInfo().getLeftEye().x, AgingFaceHolder.getInstance(context).getFaceInfo().getLeftEye().y);
        renderer.centerPoint = Vector2.of(AgingFaceHolder.getInstance(context).getFaceInfo().getRightEye().x, AgingFaceHolder.getInstance(context).getFaceInfo().getRightEye().y);
        renderer.topPoint = Vector2.of(AgingFaceHolder.getInstance(context).getFaceInfo().getChin().x, AgingFaceHolder.getInstance(context).getFaceInfo().getChin().y);
        renderer.upperBound = leftColor;
        renderer.lowerBound = rightColor;
        renderer.clockwise = colorsFailed;

        // faceCloud becomes blendLayers' baseMask and faceFilled its fillMask, and both are
        // recycled after blending. blended may be layer itself when blendLayers finds zero spread.
        Bitmap faceCloud = renderer.buildFace(context, cloud);
        Bitmap faceFilled = renderer.buildEdgeFace(context, cloud);
        Bitmap blended = blendLayers(layer, faceCloud, faceFilled, context);
        faceCloud.recycle();
        faceFilled.recycle();

        // Requests a collection once the two mask bitmaps have been recycled.
        System.gc();
        return blended;
    }
}
