/*
 * Callback that receives integer state changes and detected face information.
 */
package unnamed;

public interface StateCallback {
	void onStateChanged(int state);
	void onFaceDetected(FaceInfo info);
}
