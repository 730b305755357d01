package unnamed;

public class ImageAttributesFactory {
    /**
     * No rotation, no shift, no flip.
     */
    public static ImageAttributes createDefault() {
        return new ImageAttributes(0, 0f, 0f, false, false);
    }
}
