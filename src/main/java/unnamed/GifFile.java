package unnamed;

/**
 * A GIF file played as an AnimatedImage; looping marks a GIF made to repeat (its loop count and
 * URL go into the export).
 */
public class GifFile extends AnimatedImage {
    public GifFile(String path) {
        super(path, false);
    }

    public GifFile(String path, boolean looping) {
        super(path, looping);
    }
}
