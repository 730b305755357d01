package unnamed;

/**
 * Output size of a saved collage. With fixedWidth the longer side is baseSize; adjustSize keeps a
 * size within maxPixels and even, as video encoders need.
 */
public class ExportSize {
    public static int baseSize = 1080;
    public static boolean fixedWidth = false;
    public static int maxPixels = 1920 * 1920;

    public static int[] adjustSize(int w, int h) {
        float scale = 1f;
        if ((long) w * h > maxPixels) {
            scale = (float) Math.sqrt((double) maxPixels / ((double) w * h));
        }
        int width = Math.max(2, (int) (w * scale) / 2 * 2);
        int height = Math.max(2, (int) (h * scale) / 2 * 2);
        return new int[]{width, height};
    }
}
