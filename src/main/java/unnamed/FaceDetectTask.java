package unnamed;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.AsyncTask;

/**
 * Finds the most confident face in a picture with the platform's face detector and derives the
 * landmarks from where its eyes are: the mouth one eye distance below them, the chin 1.6. The
 * callback gets the face, or state 0 when there is none.
 */
public class FaceDetectTask extends AsyncTask<Bitmap, Void, FaceInfo> {
    public static final int STATE_NO_FACE = 0;

    private final StateCallback callback;

    public FaceDetectTask(StateCallback callback) {
        this.callback = callback;
    }

    @Override
    protected FaceInfo doInBackground(Bitmap... bitmaps) {
        Bitmap source = bitmaps.length > 0 ? bitmaps[0] : null;
        if (source == null || source.isRecycled()) {
            return null;
        }
        // The detector needs an RGB_565 picture of even width.
        int width = source.getWidth() / 2 * 2;
        if (width < 2 || source.getHeight() < 2) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, source.getHeight(), Bitmap.Config.RGB_565);
        new android.graphics.Canvas(bitmap).drawBitmap(source, 0, 0, null);
        FaceDetector.Face[] faces = new FaceDetector.Face[3];
        int found = new FaceDetector(width, bitmap.getHeight(), faces.length).findFaces(bitmap, faces);
        bitmap.recycle();
        FaceDetector.Face best = null;
        for (int i = 0; i < found; i++) {
            if (faces[i] != null && (best == null || faces[i].confidence() > best.confidence())) {
                best = faces[i];
            }
        }
        if (best == null) {
            return null;
        }
        PointF mid = new PointF();
        best.getMidPoint(mid);
        float d = best.eyesDistance();
        return new FaceInfo(new Point((int) (mid.x - d / 2), (int) mid.y), new Point((int) (mid.x + d / 2), (int) mid.y),
                new Point((int) mid.x, (int) (mid.y + d)), new Point((int) mid.x, (int) (mid.y + d * 1.6f)));
    }

    @Override
    protected void onPostExecute(FaceInfo faceInfo) {
        if (callback == null) {
            return;
        }
        if (faceInfo != null) {
            callback.onFaceDetected(faceInfo);
        } else {
            callback.onStateChanged(STATE_NO_FACE);
        }
    }
}
