package unnamed;

import android.content.Context;

import com.syneno.function.face.FaceDetectSdk;

/**
 * The face the aging job works on: the marks placed on the photo (eyes, nose, mouth, chin, in
 * bitmap pixels), the scale between the photo and its display, and the landmark result of the face
 * detector. The marks screen stores them before opening the result screen.
 */
public class AgingFaceHolder {

    /** Scale of the shown photo against the photo's pixels. */
    public static class DisplayInfo {
        private float scale = 1f;

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }
    }

    private static AgingFaceHolder instance;

    private FaceInfo faceInfo;
    private final DisplayInfo displayInfo = new DisplayInfo();
    private FaceDetectSdk.FaceResult faceResult;

    public static synchronized AgingFaceHolder getInstance(Context context) {
        if (instance == null) {
            instance = new AgingFaceHolder();
        }
        return instance;
    }

    public FaceInfo getFaceInfo() {
        return faceInfo;
    }

    public void setFaceInfo(FaceInfo faceInfo) {
        this.faceInfo = faceInfo;
    }

    public DisplayInfo getDisplayInfo() {
        return displayInfo;
    }

    public FaceDetectSdk.FaceResult getFaceResult() {
        return faceResult;
    }

    public void setFaceResult(FaceDetectSdk.FaceResult faceResult) {
        this.faceResult = faceResult;
    }
}
