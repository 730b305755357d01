/*
 * Keeps a grid of 2D points as interleaved x,y floats in normalized [-1, 1] space and warps it in
 * response to a drag from a start point to an end point. createMesh must run first, since it sets
 * the grid size and fills both the live mesh and an unwarped copy. applyWarp stores the drag and
 * radius, then runs one of two solvers. Each solver measures interior nodes in pixel space, gives
 * each a falloff weight, optionally damps it around an anchor set by setAnchor, and writes the
 * moved node back in normalized form.
 */
package unnamed;

public class MeshDeformer {
    /**
     * Node (x, y) lives at index ((cols + 1) * y + x) * 2, with x first and y right after it.
     */
    public float[] mesh;
    Vector2 scratch = new Vector2();
    private int cols;
    private int rows;
    /**
     * Unwarped copy of the grid, filled once by createMesh and never changed afterwards.
     */
    private float[] originalMesh;
    private Vector2 startPoint;
    private Vector2 anchorPoint;
    private Vector2 dragPoint;
    private boolean constrained;
    private float anchorValue;
    private Size2 sourceSize;
    private Size2 targetSize;
    private float falloffExponent = 1f;
    private float falloffType = 0;
    private float radius;
    private float smoothness = 5;
    private int solverMode = 2;
    private boolean useDeformed;

    // Builds a grid of (cols + 1) x (rows + 1) points in normalized [-1, 1] coordinates.
    public float[] createMesh(Size2 source_size, Size2 dest_size) {
        sourceSize = source_size;
        targetSize = dest_size;
        // Integer division gives whole cells only, so an 800-wide target with 50-wide source cells
        // gives 16 columns.
        cols = dest_size.width / source_size.width;
        rows = dest_size.height / source_size.height;


        mesh = new float[2 * (cols + 1) * (rows + 1)];
        originalMesh = new float[2 * (cols + 1) * (rows + 1)];


        for (int i = 0; i < rows + 1; i++) {
            for (int j = 0; j < cols+1; j++) {
                // With cols = 16, i = 2 and j = 3, the index is (17 * 2 + 3) * 2 = 74.
                int p = ((cols + 1) * i + j) * 2;
                // j = 0 maps to -1 and j = cols maps to 1.
                mesh[p] = ((float) j / cols) * 2 - 1;
                mesh[p + 1] = ((float) i / rows) * 2 - 1;
                originalMesh[p] = mesh[p];
                originalMesh[p + 1] = mesh[p + 1];
            }
        }

        return mesh;
    }

    // Returns the shared scratch vector, overwritten on every call.
    public Vector2 getGridPoint(int x, int y) {
        // Only the scratch vector is changed, so calling toPixel on the result leaves the mesh as
        // it was.
        int p = ((cols + 1) * y + x) * 2;
        Vector2 v = scratch;
        v.x = mesh[p];
        v.y = mesh[p + 1];
        return v;
    }

    public void setMeshCoords(int x, int y, float nx, float ny) {
        int p = ((cols + 1) * y + x) * 2;
        // Does the reverse of toPixel, so with width 800 a pixel x of 400 becomes 0.
        nx = (nx / targetSize.width) * 2 - 1;
        ny = (ny / targetSize.height) * 2 - 1;
        mesh[p] = nx;
        mesh[p + 1] = ny;
    }

    public void warpGridSimple() {
        // With no anchor set, the anchor defaults to the origin with a zero radius.
        if (anchorPoint == null) {
            anchorPoint = Vector2.of(0, 0);
            anchorValue = 0;
        }


        Vector2 closest = new Vector2();
        // The sentinel is in pixels, so if no node lies within 10000 px, closest stays at node (0,
        // 0).
        float curClose = 10000;

        float dist;
        Vector2 gridPos;
        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {
                gridPos = getGridPoint(x, y);
                toPixel(gridPos);
                dist = Vector2.distance(startPoint, gridPos);
                if (dist < curClose) {
                    closest.x = x;
                    closest.y = y;
                    curClose = dist;

                }
            }
        }

        float unweighted = 0;
        float distFromStart;
        float weight;
        float anchorDistToStart = Vector2.distance(startPoint, anchorPoint) - anchorValue;
        // Starting at 1 and stopping before cols and rows keeps the first and last rows and
        // columns of nodes fixed.
        for (int x = 1; x < cols; x++) {
            for (int y = 1; y < rows; y++) {
                gridPos = getGridPoint(x, y);
                toPixel(gridPos);
                if (constrained) {
                    unweighted = Vector2.distance(anchorPoint, gridPos);
                }
                // Measured in grid-index units between this node and the node nearest the drag
                // start, not in pixels.
                dist = Vector2.distance(closest, Vector2.of(x, y));
                // The radius is turned into cells by dividing it by the integer cell width, so
                // radius 100 with width 800 and 16 columns gives 100 / 50 = 2 cells.
                if (dist < (radius / (targetSize.width / cols))) {
                    // With exponent 2 and d/R = 0.5, type 1 gives 1 - 0.25 = 0.75 and the other
                    // type gives 0.5^2 = 0.25; with exponent 1 both types fall off linearly.
                    if (falloffType == 1) {
                        weight = (float) (1 - Math.pow(dist / (radius / (targetSize.width / cols)), falloffExponent));
                    } else {
                        weight = (float) Math.pow(1 - (dist / (radius / (targetSize.width / cols))), falloffExponent);

                    }
                    if (constrained) {
                        distFromStart = Vector2.distance(gridPos, anchorPoint) - anchorValue;
                        // With smoothness 5 and a distance ratio of 0.5, interp = 1 - 0.5^5 =
                        // 0.96875, so the weight shrinks more sharply the closer the node is to
                        // the anchor.
                        float interp = (float) (1 - Math.pow(1 - (double) (distFromStart / (anchorDistToStart)), smoothness));
                        // A ratio above 1 makes the base negative, and a zero anchorDistToStart
                        // divides by zero; both can give NaN or out-of-range values, which become
                        // 1 and leave the weight unchanged.
                        if (Float.isNaN(interp) || interp > 1 || interp < 0 || Float.isInfinite(interp)) {
                            interp = 1;
                        }
                        weight *= interp;
                    }

                    Vector2 pixels_move = Vector2.subtract(dragPoint, startPoint);
                    Vector2 weighted_move = Vector2.scale(pixels_move, weight);

                    Vector2 final_pos;
                    if (!constrained) {
                        final_pos = Vector2.add(gridPos, weighted_move);


                    } else {
                        // Inside the anchor radius a node moves only 5% of its weighted move;
                        // outside it the extra 95% brings the move to the full amount.
                        final_pos = Vector2.scale(weighted_move, 0.05f);

                        final_pos = Vector2.add(gridPos, final_pos);

                        if (unweighted > anchorValue) {
                            final_pos = Vector2.add(final_pos, Vector2.scale(weighted_move, 0.95f));

                        }

                    }
                    setMeshCoords(x, y, final_pos.x, final_pos.y);
                }
            }
        }
    }

    // Converts a normalized point to pixel coordinates in place.
    public Vector2 toPixel(Vector2 v) {
        v.x = (v.x + 1) / 2 * targetSize.width;
        v.y = (v.y + 1) / 2 * targetSize.height;
        return v;
    }

    /**
     * dist is a pixel radius around pos; the warp solvers damp or skip nodes inside it.
     */
    public void setAnchor(Vector2 pos, float dist) {
        constrained = true;
        anchorPoint = pos;
        anchorValue = dist;
    }

    public void applyWarp(Vector2 start, Vector2 end, float rad) {
        this.radius = rad;
        this.startPoint = start;
        dragPoint = end;

        // Values other than 2 and 3 leave the mesh untouched, and the start and end vectors are
        // stored by reference.
        if (solverMode == 2) {
            warpGridSimple();
        } else if (solverMode == 3) {
            warpGridFull();
        }
    }

    public void warpGridFull() {
        if (anchorPoint == null) {
            anchorPoint = Vector2.of(0, 0);
            anchorValue = 0;
        }
        Vector2 closest = new Vector2();
        float curClose = 10000;

        float dist;
        // Stopping at cols - 1 and rows - 1 keeps two columns and two rows on the far edges fixed
        // here, compared with one on the near edges.
        for (int x = 1; x < cols-1; x++) {
            for (int y = 1; y < rows-1; y++) {
                Vector2 pos = Vector2.of(x, y);
                Vector2 gridPos = !useDeformed ? getMeshPoint(pos) : getDeformedPoint(pos);

                toPixel(gridPos);
                dist = Vector2.distance(startPoint, gridPos);
                if (dist < curClose) {
                    closest.x = x;
                    closest.y = y;
                    curClose = dist;

                }

            }
        }

        float unweighted=0;
        float distFromStart;
        float weight;
        // Adding the radius makes the interp ratio smaller than in the simple solver, so its
        // damping spreads further out.
        float anchorDistToStart = Vector2.distance(startPoint, anchorPoint) + radius - anchorValue;
        for (int x = 1; x < cols-1; x++) {
            for (int y = 1; y < rows-1; y++) {

                Vector2 gridPos = !useDeformed ? getMeshPoint(Vector2.of(x, y)) : getDeformedPoint(Vector2.of(x, y));

                toPixel(gridPos);

                if(constrained) {
                    unweighted = Vector2.distance(anchorPoint, gridPos);
                }

                // Nodes inside the anchor radius are skipped completely instead of being moved by
                // 5%.
                if (constrained && unweighted < anchorValue) {
                    continue;
                }
                dist = Vector2.distance(gridPos, startPoint);
                // Here the radius is a pixel distance from the drag start, not a count of cells
                // around the nearest node.
                if (dist >= radius) {
                    continue;
                }
                if (falloffType == 1) {
                    weight = (float) (1 - Math.pow(dist / (radius), falloffExponent));
                } else {
                    weight = (float) Math.pow(1 - (dist / (radius)), falloffExponent);

                }
                if (constrained) {
                    distFromStart = Vector2.distance(gridPos, anchorPoint) - anchorValue;
                    float interp = (float) (1 - Math.pow(1 - (double) (distFromStart / (anchorDistToStart)), smoothness));
                    if (Float.isNaN(interp) || interp > 1 || interp < 0 || Float.isInfinite(interp)) {
                        interp = 1;
                    }
                    weight *= interp;
                }



                Vector2 pixels_move = Vector2.subtract(dragPoint, startPoint);
                Vector2 weighted_move = Vector2.scale(pixels_move, weight);

                Vector2 final_pos;
                if (!constrained) {
                    final_pos = Vector2.add(gridPos, weighted_move);
                } else {
                    final_pos = Vector2.scale(weighted_move, 0.05f);
                    final_pos = Vector2.add(gridPos, final_pos);
                    // Because of the skip above, this test fails only when a node lies exactly at
                    // the anchor radius.
                    if (unweighted > anchorValue) {
                        final_pos = Vector2.add(final_pos, Vector2.scale(weighted_move, 0.95f));

                    }

                }
                setDeformedPoint(Vector2.of(x, y), final_pos);


            }
        }
    }

    public void setDeformedPoint(Vector2 pos, Vector2 newPos) {


        // Uses the same index layout as createMesh, with the float grid coordinates cast back to
        // int.
        int p = (int) (2 * (pos.x + pos.y * (cols + 1)));
        mesh[p] = (newPos.x / targetSize.width) * 2 - 1;
        mesh[p + 1] = (newPos.y / targetSize.height) * 2 - 1;
    }

    /**
     * Reads the unwarped copy, so warping from it starts fresh each time instead of adding to
     * earlier warps.
     */
    public Vector2 getDeformedPoint(Vector2 pos) {
        int p = (int) (2 * (pos.x + pos.y * (cols + 1)));
        Vector2 v = new Vector2();
        v.x = originalMesh[p];
        v.y = originalMesh[p + 1];
        return v;
    }

    /**
     * Returns a new vector, so converting it to pixels leaves the mesh as it was.
     */
    public Vector2 getMeshPoint(Vector2 vector2) {
        int p = (int) (2 * (vector2.x + vector2.y * (cols + 1)));
        Vector2 v = new Vector2();
        v.x = mesh[p];
        v.y = mesh[p + 1];
        return v;
    }

    public void setFalloffExponent(float exponent) {
        falloffExponent = exponent;
    }

    /**
     * The anchor point and radius are kept, so a later setAnchor is needed only to change them.
     */
    public void clearConstraint() {
        constrained = false;
    }


}
