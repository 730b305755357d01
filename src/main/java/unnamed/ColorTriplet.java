package unnamed;

/**
 * An RGB colour, each channel 0-255.
 */
public class ColorTriplet {
    public int r;
    public int g;
    public int b;

    public ColorTriplet() {
    }

    public ColorTriplet(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }
}
