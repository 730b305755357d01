package unnamed;

import android.graphics.Point;

/**
 * The landmarks of one face: both eyes, the mouth and the chin. The nose lies between the eyes
 * and the mouth; the face's axis runs from the left eye to the right eye.
 */
public class FaceInfo {
    private Point leftEye;
    private Point rightEye;
    private Point mouth;
    private Point chin;

    public FaceInfo(Point leftEye, Point rightEye, Point mouth, Point chin) {
        this.leftEye = leftEye;
        this.rightEye = rightEye;
        this.mouth = mouth;
        this.chin = chin;
    }

    public Point getLeftEye() {
        return leftEye;
    }

    public void setLeftEye(Point leftEye) {
        this.leftEye = leftEye;
    }

    public Point getRightEye() {
        return rightEye;
    }

    public void setRightEye(Point rightEye) {
        this.rightEye = rightEye;
    }

    public Point getMouth() {
        return mouth;
    }

    public void setMouth(Point mouth) {
        this.mouth = mouth;
    }

    public Point getChin() {
        return chin;
    }

    public void setChin(Point chin) {
        this.chin = chin;
    }

    /** Two thirds of the way from between the eyes to the mouth. */
    public Point getNose() {
        int eyesX = (leftEye.x + rightEye.x) / 2;
        int eyesY = (leftEye.y + rightEye.y) / 2;
        return new Point(eyesX + (mouth.x - eyesX) * 2 / 3, eyesY + (mouth.y - eyesY) * 2 / 3);
    }

    public Point getAxisStart() {
        return leftEye;
    }

    public Point getAxisEnd() {
        return rightEye;
    }
}
