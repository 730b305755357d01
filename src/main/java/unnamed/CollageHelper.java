package unnamed;

import java.util.ArrayList;

/**
 * The built-in collage templates: for n pictures, grids of rows and columns and layouts with one
 * large cell, each cell a rectangle given in fractions of the canvas.
 */
public class CollageHelper {

    /**
     * One template of the built-in set.
     */
    public static class Collage extends ContourSet {
        public Collage(int index) {
            super(index);
        }
    }

    /**
     * The templates for count pictures, the plainest first.
     */
    public static ArrayList<ContourSet> getTemplates(int count) {
        ArrayList<ContourSet> list = new ArrayList<>();
        if (count <= 0) {
            return list;
        }
        // Each is of kind 1, a template the template bar shows (CollageTemplateAdapter).
        int index = 1;
        // Rows of cells, as even as they come: 5 gives 2 + 3.
        int rows = (int) Math.round(Math.sqrt(count));
        list.add(grid(index, count, rows, false));
        if (count > 1) {
            list.add(grid(index, count, rows, true));
            list.add(grid(index, count, count, false));
            list.add(grid(index, count, count, true));
            list.add(oneLarge(index, count, false));
            list.add(oneLarge(index, count, true));
        }
        return list;
    }

    /**
     * One cell per picture stacked top to bottom, for stitching: each as tall as its picture is
     * at the common width (heights are the pictures' height-to-width ratios).
     */
    public static ContourSet getStitchTemplate(float[] heights) {
        Collage collage = new Collage(0);
        float total = 0f;
        for (float h : heights) {
            total += h;
        }
        float top = 0f;
        for (int i = 0; i < heights.length; i++) {
            float bottom = i == heights.length - 1 ? 1f : top + heights[i] / total;
            collage.add(new CollageLayout(0f, top, 1f, bottom));
            top = bottom;
        }
        return collage;
    }

    /**
     * count cells in lines lines; lines are rows, or columns when byColumns. Extra cells go to the
     * last lines.
     */
    private static ContourSet grid(int index, int count, int lines, boolean byColumns) {
        Collage collage = new Collage(index);
        lines = Math.max(1, Math.min(lines, count));
        int base = count / lines;
        int extra = count % lines;
        for (int line = 0; line < lines; line++) {
            int cells = base + (line >= lines - extra ? 1 : 0);
            float a0 = (float) line / lines;
            float a1 = (float) (line + 1) / lines;
            for (int c = 0; c < cells; c++) {
                float b0 = (float) c / cells;
                float b1 = (float) (c + 1) / cells;
                if (byColumns) {
                    collage.add(new CollageLayout(a0, b0, a1, b1));
                } else {
                    collage.add(new CollageLayout(b0, a0, b1, a1));
                }
            }
        }
        return collage;
    }

    /**
     * A large cell filling two thirds, the other pictures in a strip beside (or below) it.
     */
    private static ContourSet oneLarge(int index, int count, boolean below) {
        Collage collage = new Collage(index);
        float split = 2f / 3f;
        int rest = count - 1;
        if (below) {
            collage.add(new CollageLayout(0f, 0f, 1f, split));
        } else {
            collage.add(new CollageLayout(0f, 0f, split, 1f));
        }
        for (int i = 0; i < rest; i++) {
            float a0 = (float) i / rest;
            float a1 = (float) (i + 1) / rest;
            if (below) {
                collage.add(new CollageLayout(a0, split, a1, 1f));
            } else {
                collage.add(new CollageLayout(split, a0, 1f, a1));
            }
        }
        return collage;
    }
}
