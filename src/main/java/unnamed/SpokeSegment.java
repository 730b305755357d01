package unnamed;

import java.util.ArrayList;

/**
 * One spoke of the face outline scan: its start and end, the sampled pixel positions, their
 * colours and whether each sample belongs to the face.
 */
public class SpokeSegment {
    public final ClockFaceRenderer renderer;
    public Vector2 start;
    public Vector2 end;
    public ArrayList<Vector2> positions = new ArrayList<>();
    public ArrayList<ColorTriplet> colors = new ArrayList<>();
    public ArrayList<Boolean> validity = new ArrayList<>();

    public SpokeSegment(ClockFaceRenderer renderer) {
        this.renderer = renderer;
    }
}
