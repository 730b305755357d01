// Stand-in for open.cv.makeup.BlushShape of the private native makeup library (not served).
package open.cv.makeup;

public enum BlushShape {
    DEFAULT
}
