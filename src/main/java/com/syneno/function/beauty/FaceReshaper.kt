/*
 * Warps a 201 × 201 mesh of grid points to reshape facial features, driven by face landmark
 * coordinates stored as x then y, so landmark n sits at offsets 2n and 2n + 1. setFacePoints
 * builds closed smoothed outlines from the landmarks into shared Path and Region fields.
 * classifyPoints then sorts every grid point into numbered groups by region, ellipse or circle
 * membership. applyAdjustment sends a mode code to a feature adjuster, which moves one or two
 * groups in place with a distance falloff around a landmark-derived center. Calls need that order:
 * without regions the region-based groups stay empty, and without groups a move changes nothing.
 */
package com.syneno.function.beauty

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.graphics.Region
import com.syneno.function.beauty.ui.PathBean
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Holds mutable mesh and landmark state; every adjustment adds to the current contents of points,
 * so repeated calls compound until restorePoints copies savedPoints back.
 */
class FaceReshaper {

    /**
     * Landmark coordinates, x then y per landmark; null until setFacePoints, and every method that
     * reads it returns early or skips its landmark-based groups while it is null. The array is
     * kept by reference, so later writes to it change the adjusters' centers, but regions are
     * rebuilt only by setFacePoints.
     */
    private var facePoints: IntArray? = null
    /**
     * Bound used in every falloff: the length of the move vector is subtracted from it, and the
     * result is floored at 0.0001f to form the remaining term.
     */
    private var maxRadius = 0
    private var selectedPoint = -1
    /**
     * Base influence radius in grid units: warps use rangeBase + radiusOffset, for example 100 +
     * 10 = 110 for the jaw groups. classifyPoints uses rangeBase − 30 = 70 and rangeBase − 50 = 50
     * as cheek circle radii.
     */
    private val rangeBase = 100

    /**
     * 水平方向网格数量，垂直方向网格数量
     */
    val gridWidth = 200
    /**
     * With 200 cells per side there are 201 points per row and column, so points holds 2 × 201 ×
     * 201 = 80802 floats, with x at even offsets and y at odd ones.
     */
    val gridHeight = 200

    /**
     * 网格点数量
     */
    private val pointCount = (gridWidth + 1) * (gridHeight + 1)

    // 网格点数组
    val points = FloatArray(pointCount * 2)
    // 点索引分组
    private val pointIndexesByGroup = HashMap<Int, ArrayList<Int>>()
    /**
     * Same length as points; restorePoints makes points equal to it, so whatever it holds is the
     * state a reset returns to.
     */
    val savedPoints = FloatArray(pointCount * 2)

    private val matrix = Matrix()
    /**
     * Each outline built by buildRegion or buildRegionPath is copied into one of these paths, and
     * the when block in buildRegion decides which path pairs with which region.
     */
    private val pathJaw = Path()
    private val pathNose = Path()
    private val pathMouthLeft = Path()
    private val pathLips = Path()
    private val pathMouthRight = Path()
    private val pathCheekLeft = Path()
    private val pathCheekRight = Path()
    private val pathChin = Path()
    /**
     * Regions answer isInsideRegion; a new Region is empty, so each contains no point until
     * setFacePoints builds it.
     */
    private val regionLips = Region()
    private val regionMouth = Region()
    private val regionLeftEye = Region()
    private val regionRightEye = Region()
    private val regionFaceOutline = Region()
    private val regionJaw = Region()
    private val regionChin = Region()
    private val regionNose = Region()
    private val regionLeftCheek = Region()
    private val regionRightCheek = Region()
    private val pathLeftEye = Path()
    private val pathRightEye = Path()

    /**
     * Moves every point in the group by the same offset vector, halved and scaled by a per-point
     * falloff weight from the point's distance to the center; unlike stretchPoints and
     * pinchPoints, the direction does not depend on the point's side.
     */
    private fun pullPoints(centerX: Float, centerY: Float, groupIndex: Int, offsetX: Float, offsetY: Float, radiusOffset: Int) {
        // Length of the offset vector; a longer move lowers the remaining term.
        val distance = Math.sqrt((offsetX * offsetX + offsetY * offsetY).toDouble()).toFloat()
        val radius = rangeBase + radiusOffset
        // The floor keeps remaining² positive, so the falloff denominator has a positive term
        // beside radiusDiff.
        val remaining = if (maxRadius - distance >= 0.0001f) maxRadius - distance else 0.0001f

        pointIndexesByGroup[groupIndex]?.forEach { index ->
            val dx = points[index] - centerX
            val dy = points[index + 1] - centerY
            // radiusDiff is positive inside the radius, zero on the circle and negative beyond it.
            val radiusDiff = radius * radius - (dx * dx + dy * dy)
            // strength = radiusDiff² / (radiusDiff + remaining²)². With radiusDiff 100 and
            // remaining² 100 this gives 10000 / 40000 = 0.25. As radiusDiff grows far past
            // remaining² it approaches 1, and for a point exactly on the circle it is 0.
            val strength = radiusDiff * radiusDiff / ((radiusDiff + remaining * remaining) * (radiusDiff + remaining * remaining))
            // dx, dy and strength all come from the position before this update, so both axes use
            // one weight. For example, offset 8 with strength 0.25 shifts the point by 8 × 0.25 /
            // 2 = 1.
            points[index] = (points[index] + offsetX.toDouble() * strength / 2).toFloat()
            points[index + 1] = (points[index + 1] + offsetY.toDouble() * strength / 2).toFloat()
        }
    }

    /**
     * Same falloff and the same halved offset as pullPoints; radiusOffset defaults to 0, so the
     * radius is 100 unless one is given.
     */
    private fun pushPoints(centerX: Float, centerY: Float, groupIndex: Int, offsetX: Float, offsetY: Float, radiusOffset: Int = 0) {
        val distance = Math.sqrt((offsetX * offsetX + offsetY * offsetY).toDouble()).toFloat()
        val radius = rangeBase + radiusOffset
        val remaining = if (maxRadius - distance >= 0.0001f) maxRadius - distance else 0.0001f

        pointIndexesByGroup[groupIndex]?.forEach { index ->
            val dx = points[index] - centerX
            val dy = points[index + 1] - centerY
            val radiusDiff = radius * radius - (dx * dx + dy * dy)
            val strength = radiusDiff * radiusDiff / ((radiusDiff + remaining * remaining) * (radiusDiff + remaining * remaining))
            points[index] = (points[index] + offsetX.toDouble() * strength / 2).toFloat()
            points[index + 1] = (points[index + 1] + offsetY.toDouble() * strength / 2).toFloat()
        }
    }

    /**
     * Turns the points of one group about a center by an angle, moving only those whose truncated
     * current position lies in the region of the given type.
     */
    private fun rotatePoints(centerX: Float, centerY: Float, type: Int, degrees: Float) {
        // Type 1007 selects group 18 and every other type selects group 17, while the region check
        // below still looks up the region by the type itself.
        val groupIndex = when (type) {
            1007 -> 18
            else -> 17
        }

        pointIndexesByGroup[groupIndex]?.forEach { index ->
            val x = points[index]
            val y = points[index + 1]
            if (isInsideRegion(x.toInt(), y.toInt(), type)) {
                val dx = x - centerX
                val dy = y - centerY
                val distance = abs(dx)
                val distance2 = abs(dy)
                // The angle goes to cos and sin unconverted, so the value is treated as radians.
                val radians = degrees.toDouble()
                // Once the absolute values are unfolded by quadrant, all four branches reduce to
                // the same rotation: x' = dx·cos + dy·sin and y' = dy·cos − dx·sin. For example,
                // an angle of π/2 with dx 10 and dy 0 gives (0, −10).
                val (rotatedX, rotatedY) = if (dx > 0.0f && dy > 0.0f) {
                    distance * Math.cos(radians).toFloat() + distance2 * Math.sin(radians).toFloat() to distance2 * Math.cos(radians).toFloat() - distance * Math.sin(radians).toFloat()
                } else if (dx > 0.0f && dy < 0.0f) {
                    distance * Math.cos(radians).toFloat() - distance2 * Math.sin(radians).toFloat() to -(distance2 * Math.cos(radians).toFloat() + distance * Math.sin(radians).toFloat())
                } else if (dx < 0.0f && dy < 0.0f) {
                    -(distance * Math.cos(radians).toFloat() + distance2 * Math.sin(radians).toFloat()) to -(distance2 * Math.cos(radians).toFloat() - distance * Math.sin(radians).toFloat())
                } else {
                    dx * Math.cos(radians).toFloat() + dy * Math.sin(radians).toFloat() to dy * Math.cos(radians).toFloat() - dx * Math.sin(radians).toFloat()
                }
                // The rotated offsets are relative to the center, so the center is added back.
                points[index] = rotatedX + centerX
                points[index + 1] = rotatedY + centerY
            }
        }
    }

    /**
     * Warps around the midpoint of two landmarks with a purely vertical offset. The indexes are
     * landmark numbers, doubled to reach x. Nothing changes when facePoints is null.
     */
    private fun warpBetweenPoints(startIndex: Int, endIndex: Int, offset: Float, type: Int, radiusOffset: Int = 0) {
        val facePoints = this.facePoints ?: return
        val startX = facePoints[startIndex * 2].toFloat()
        val startY = facePoints[startIndex * 2 + 1].toFloat()
        val endX = facePoints[endIndex * 2].toFloat()
        val endY = facePoints[endIndex * 2 + 1].toFloat()
        warpPointsAround((startX + endX) / 2.0f, (startY + endY) / 2.0f, 0.0f, offset, type, radiusOffset)
    }

    /**
     * Moves each point by a quarter of a per-axis offset times the falloff. The sign on each axis
     * follows the point's side of the center, so a positive offset moves points diagonally outward
     * and a negative one moves them inward.
     */
    private fun stretchPoints(centerX: Float, centerY: Float, groupIndex: Int, offset: Float, radiusOffset: Int) {
        val radius = rangeBase + radiusOffset
        pointIndexesByGroup[groupIndex]?.forEach { index ->
            val px = points[index]
            val py = points[index + 1]
            // A point exactly level with the center on an axis (difference 0) counts as the
            // negative side and gets −offset.
            val dx = if (px - centerX > 0.0f) offset else -offset
            val dy = if (py - centerY > 0.0f) offset else -offset
            // The vector length is |offset| × √2, for example 1.414 for offset 1, and both it and
            // remaining are recomputed per point.
            val distance = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
            val remaining = if (maxRadius - distance >= 0.0001f) maxRadius - distance else 0.0001f
            val radiusDiff = radius * radius - ((points[index] - centerX) * (points[index] - centerX) + (points[index + 1] - centerY) * (points[index + 1] - centerY))
            val strength = radiusDiff * radiusDiff / ((radiusDiff + remaining * remaining) * (radiusDiff + remaining * remaining))
            points[index] = (points[index] + dx.toDouble() * strength / 4).toFloat()
            points[index + 1] = (points[index + 1] + dy.toDouble() * strength / 4).toFloat()
        }
    }

    /**
     * Mirrors stretchPoints with the per-axis signs flipped, so a positive offset draws points
     * toward the center. Example: offset 4 and a point right of and below the center gives (−4,
     * −4) × strength / 4, which is (−1, −1) at full strength.
     */
    private fun pinchPoints(centerX: Float, centerY: Float, groupIndex: Int, offset: Float, radiusOffset: Int) {
        val radius = rangeBase + radiusOffset
        pointIndexesByGroup[groupIndex]?.forEach { index ->
            val px = points[index]
            val py = points[index + 1]
            val dx = px - centerX
            val dy = py - centerY
            // This is the squared distance, used directly in radiusDiff.
            val distance = dx * dx + dy * dy
            val dirX = if (dx > 0.0f) -offset else offset
            val dirY = if (dy > 0.0f) -offset else offset
            val distance2 = Math.sqrt((dirX * dirX + dirY * dirY).toDouble()).toFloat()
            val remaining = if (maxRadius - distance2 >= 0.0001f) maxRadius - distance2 else 0.0001f
            val radiusDiff = radius * radius - distance
            val strength = radiusDiff * radiusDiff / ((radiusDiff + remaining * remaining) * (radiusDiff + remaining * remaining))
            points[index] = (points[index] + dirX.toDouble() * strength / 4).toFloat()
            points[index + 1] = (points[index + 1] + dirY.toDouble() * strength / 4).toFloat()
        }
    }

    /**
     * Applies the same outward per-axis move as stretchPoints, fixed to group 11; the abs calls
     * below do not change the squared distance.
     */
    private fun warpMouth(centerX: Float, centerY: Float, offset: Float, radiusOffset: Int = 0) {
        val radius = rangeBase + radiusOffset
        pointIndexesByGroup[11]?.forEach { index ->
            val px = points[index]
            val py = points[index + 1]
            val dx = if (px - centerX > 0.0f) offset else -offset
            val dy = if (py - centerY > 0.0f) offset else -offset
            val distance = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
            val remaining = if (maxRadius - distance >= 0.0001f) maxRadius - distance else 0.0001f
            val safeDx = abs(points[index] - centerX)
            val safeDy = abs(points[index + 1] - centerY)
            val radiusDiff = radius * radius - (safeDx * safeDx + safeDy * safeDy)
            val strength = radiusDiff * radiusDiff / ((radiusDiff + remaining * remaining) * (radiusDiff + remaining * remaining))
            points[index] = (points[index] + dx.toDouble() * strength / 4).toFloat()
            points[index + 1] = (points[index + 1] + dy.toDouble() * strength / 4).toFloat()
        }
    }

    /**
     * Moves the group chosen by the type code by a quarter of the offset vector times the falloff.
     * The code only selects a group and no region test is made here, so every point in the group
     * is moved.
     */
    private fun warpPointsAround(centerX: Float, centerY: Float, offsetX: Float, offsetY: Float, type: Int, radiusOffset: Int = 0) {
        val distance = Math.sqrt((offsetX * offsetX + offsetY * offsetY).toDouble()).toFloat()
        val radius = rangeBase + radiusOffset
        val remaining = if (maxRadius - distance >= 0.0001f) maxRadius - distance else 0.0001f
        // Region type code to point group
        val groupIndex = when (type) {
            // Codes not listed fall to group 2. This includes 1004, which adjustChinAndNose
            // passes, and classifyPoints fills group 2 from region 1004.
            1002 -> 12
            1003 -> 13
            1006 -> 17
            1007 -> 18
            1008 -> 0
            1009 -> 1
            1010 -> 8
            1011 -> 9
            else -> 2
        }

        pointIndexesByGroup[groupIndex]?.forEach { index ->
            val dx = points[index] - centerX
            val dy = points[index + 1] - centerY
            val radiusDiff = radius * radius - (dx * dx + dy * dy)
            val strength = radiusDiff * radiusDiff / ((radiusDiff + remaining * remaining) * (radiusDiff + remaining * remaining))
            points[index] = (points[index] + offsetX.toDouble() * strength / 4).toFloat()
            points[index + 1] = (points[index + 1] + offsetY.toDouble() * strength / 4).toFloat()
        }
    }

    /**
     * Builds a closed smoothed outline through the landmarks named by changes, each landmark
     * number doubled to reach its x and shifted by that entry's offsets, then stores the outline
     * in path and region. changes must not be empty, because its first entry seeds the start.
     * Nothing changes when facePoints is null.
     */
    private fun buildRegionPath(changes: Array<PointChange>, path: Path, region: Region) {
        val facePoints = facePoints ?: return
        val newPath = Path()
        // A new Matrix is the identity, so mapPoints copies the coordinates unchanged.
        val matrix = Matrix()

        val previous = FloatArray(2)
        val next = FloatArray(2)
        var currentX = facePoints[changes[0].index * 2] + changes[0].offsetx.toFloat()
        var currentY = facePoints[changes[0].index * 2 + 1] + changes[0].offsety.toFloat()
        val startX = currentX
        val startY = currentY

        newPath.moveTo(currentX, currentY)
        for (i in 1 until changes.size) {
            val nextX = facePoints[changes[i].index * 2] + changes[i].offsetx.toFloat()
            val nextY = facePoints[changes[i].index * 2 + 1] + changes[i].offsety.toFloat()

            matrix.mapPoints(previous, floatArrayOf(currentX, currentY))
            matrix.mapPoints(next, floatArrayOf(nextX, nextY))

            // Midpoint smoothing: each quad uses the current landmark as control and ends halfway
            // to the next one, so the curve passes through midpoints rather than landmarks.
            // Example: current (0,0) and next (10,20) end the segment at (5,10). The first
            // segment's control equals the start point, so that segment is straight.
            newPath.quadTo(previous[0], previous[1], (previous[0] + next[0]) / 2.0f, (previous[1] + next[1]) / 2.0f)
            currentX = nextX
            currentY = nextY
        }

        // The closing quad bends toward the first landmark, and close() then draws a straight line
        // back to the start.
        matrix.mapPoints(previous, floatArrayOf(currentX, currentY))
        matrix.mapPoints(next, floatArrayOf(startX, startY))
        newPath.quadTo(previous[0], previous[1], (previous[0] + next[0]) / 2.0f, (previous[1] + next[1]) / 2.0f)
        newPath.close()

        val bounds = RectF()
        newPath.computeBounds(bounds, true)
        // The region is filled from the path, clipped to the path's bounds truncated to ints.
        region.setPath(newPath, Region(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt()))
        // path receives a copy of the same outline used for the region.
        path.set(newPath)
    }

    /**
     * Shifts groups 17 and 18, filled from regions 1006 and 1007, vertically by offset. The
     * centers are the midpoints of landmarks 21/24 and 27/30, which are among the landmarks
     * setFacePoints uses for those two outlines.
     */
    fun slimFace(offset: Float) {
        warpBetweenPoints(21, 24, offset, 1006, 0)
        warpBetweenPoints(27, 30, offset, 1007, 0)
    }

    /**
     * Mode 1019 moves group 2 vertically around landmark 6. Mode 1020 moves groups 0 and 1
     * horizontally around landmarks 2 and 10 in opposite directions: a positive intensity moves
     * group 0 toward larger x and group 1 toward smaller x. Other modes do nothing.
     */
    fun adjustChinAndNose(intensity: Float, mode: Int) {
        val facePoints = facePoints ?: return
        when (mode) {
            1019 -> {
                warpPointsAround(
                    facePoints[12].toFloat(),
                    facePoints[13].toFloat(),
                    0.0f,
                    intensity,
                    1004,
                    0
                )
            }
            1020 -> {
                warpPointsAround(
                    facePoints[4].toFloat(),
                    facePoints[5].toFloat(),
                    intensity,
                    0.0f,
                    1008,
                    0
                )
                warpPointsAround(
                    facePoints[20].toFloat(),
                    facePoints[21].toFloat(),
                    -intensity,
                    0.0f,
                    1009,
                    0
                )
            }
        }
    }

    /**
     * Rebuilds every group from scratch by testing each grid point against regions, ellipses and
     * circles; a point may join several groups. It reads the current points, so classifying after
     * warps groups the points by their moved positions.
     */
    fun classifyPoints() {
        // New lists replace the old ones, so repeated calls add no duplicate indexes, and groups
        // 0–18 all exist afterwards even if empty.
        pointIndexesByGroup[2] = ArrayList()
        pointIndexesByGroup[0] = ArrayList()
        pointIndexesByGroup[1] = ArrayList()
        pointIndexesByGroup[3] = ArrayList()
        pointIndexesByGroup[4] = ArrayList()
        pointIndexesByGroup[5] = ArrayList()
        pointIndexesByGroup[6] = ArrayList()
        pointIndexesByGroup[7] = ArrayList()
        pointIndexesByGroup[8] = ArrayList()
        pointIndexesByGroup[9] = ArrayList()
        pointIndexesByGroup[10] = ArrayList()
        pointIndexesByGroup[11] = ArrayList()
        pointIndexesByGroup[12] = ArrayList()
        pointIndexesByGroup[13] = ArrayList()
        pointIndexesByGroup[14] = ArrayList()
        pointIndexesByGroup[15] = ArrayList()
        pointIndexesByGroup[16] = ArrayList()
        pointIndexesByGroup[17] = ArrayList()
        pointIndexesByGroup[18] = ArrayList()

        // index is the even offset of a point's x, and that offset is what the groups store.
        // Coordinates are truncated to Int for the region tests.
        for (index in 0 until points.size step 2) {
            val px = points[index]
            val py = points[index + 1]
            val pxInt = px.toInt()
            val pyInt = py.toInt()

            if (isInsideRegion(pxInt, pyInt, 1008)) {
                pointIndexesByGroup[0]?.add(index)
            }
            if (isInsideRegion(pxInt, pyInt, 1009)) {
                pointIndexesByGroup[1]?.add(index)
            }
            if (isInsideRegion(pxInt, pyInt, 1004)) {
                pointIndexesByGroup[2]?.add(index)
            }
            if (isInsideRegion(pxInt, pyInt, 1010)) {
                pointIndexesByGroup[8]?.add(index)
            }
            if (isInsideRegion(pxInt, pyInt, 1011)) {
                pointIndexesByGroup[9]?.add(index)
            }
            if (isInsideRegion(pxInt, pyInt, 1002)) {
                pointIndexesByGroup[12]?.add(index)
            }
            if (isInsideRegion(pxInt, pyInt, 1003)) {
                pointIndexesByGroup[13]?.add(index)
            }
            if (isInsideRegion(pxInt, pyInt, 1006)) {
                pointIndexesByGroup[17]?.add(index)
            }
            if (isInsideRegion(pxInt, pyInt, 1007)) {
                pointIndexesByGroup[18]?.add(index)
            }

            // The ellipse and circle groups (3–7, 10, 11 and 14–16) need landmarks; without
            // facePoints they stay empty.
            val facePointsLocal = facePoints
            if (facePointsLocal != null) {
                val leftEyeWidth = facePointsLocal[44] - 10f

                // Ellipse around the midpoint of landmarks 20 and 23. Its half-width is (x of 25 −
                // x of 22 + 40) / 1.5, so 300 and 240 give 100 / 1.5 ≈ 66.7. Its half-height is (y
                // of 24 − y of 21 + 20) / 1.5.
                if (isInsideEllipse(
                        px,
                        py,
                        (facePointsLocal[40] + facePointsLocal[46]) / 2f,
                        (facePointsLocal[41] + facePointsLocal[47]) / 2f,
                        abs(facePointsLocal[50] + 10f - leftEyeWidth + 20f) / 1.5f,
                        abs(facePointsLocal[49] + 10f - (facePointsLocal[43] - 10f)) / 1.5f
                    )
                ) {
                    pointIndexesByGroup[15]?.add(index)
                }

                // Same construction as the previous ellipse: centered between landmarks 28 and 31,
                // with a half-width from the x of 29 and 26 plus 40 and a half-height from the y
                // of 31 and 28 plus 20, each divided by 1.5.
                if (isInsideEllipse(
                        px,
                        py,
                        (facePointsLocal[56] + facePointsLocal[62]) / 2f,
                        (facePointsLocal[57] + facePointsLocal[63]) / 2f,
                        abs(facePointsLocal[58] + 10f - (facePointsLocal[52] - 10f) + 20f) / 1.5f,
                        abs(facePointsLocal[63] + 10f - (facePointsLocal[57] - 10f)) / 1.5f
                    )
                ) {
                    pointIndexesByGroup[16]?.add(index)
                }

                // Centered on landmark 42, with a half-width from the x of 34 and 38 plus 40 and a
                // half-height from the y of 40 and 36 plus 20, each divided by 1.5.
                if (isInsideEllipse(
                        px,
                        py,
                        facePointsLocal[84].toFloat(),
                        facePointsLocal[85].toFloat(),
                        abs(facePointsLocal[68] + 10f - (facePointsLocal[76] - 10f) + 20f) / 1.5f,
                        abs(facePointsLocal[81] + 10f - (facePointsLocal[73] - 10f)) / 1.5f
                    )
                ) {
                    pointIndexesByGroup[3]?.add(index)
                }

                // Centered on landmark 43, with a half-width from the x of 48 and 44 plus 40 and a
                // half-height from the y of 50 and 46 plus 20, each divided by 1.5.
                if (isInsideEllipse(
                        px,
                        py,
                        facePointsLocal[86].toFloat(),
                        facePointsLocal[87].toFloat(),
                        abs(facePointsLocal[96] + 10f - (facePointsLocal[88] - 10f) + 20f) / 1.5f,
                        abs(facePointsLocal[101] + 10f - (facePointsLocal[93] - 10f)) / 1.5f
                    )
                ) {
                    pointIndexesByGroup[4]?.add(index)
                }

                // Centered between landmarks 71 and 74, with a half-width from the x of 69 and 63
                // plus 20 and a half-height from the y of 78 and 65 plus 20. Group 11 keeps only
                // the points outside region 1001.
                if (isInsideEllipse(
                        px,
                        py,
                        (facePointsLocal[142] + facePointsLocal[148]) / 2f,
                        (facePointsLocal[143] + facePointsLocal[149]) / 2f,
                        abs(facePointsLocal[138] + 10f - (facePointsLocal[126] - 10f)) / 1.5f,
                        abs(facePointsLocal[157] + 10f - (facePointsLocal[131] - 10f)) / 1.5f
                    )
                ) {
                    if (!isInsideRegion(pxInt, pyInt, 1001)) {
                        pointIndexesByGroup[11]?.add(index)
                    }
                }

                // Same center and half-height as the group 11 ellipse, but 20 more is added to the
                // width term and no region exclusion is made.
                if (isInsideEllipse(
                        px,
                        py,
                        (facePointsLocal[142] + facePointsLocal[148]) / 2f,
                        (facePointsLocal[143] + facePointsLocal[149]) / 2f,
                        abs(facePointsLocal[138] + 10f - (facePointsLocal[126] - 10f) + 20f) / 1.5f,
                        abs(facePointsLocal[157] + 10f - (facePointsLocal[131] - 10f)) / 1.5f
                    )
                ) {
                    pointIndexesByGroup[14]?.add(index)
                }

                // Circle of radius 70 around landmark 56 fills group 5; the test is strict, so
                // points exactly at radius 70 are left out.
                val cheekLeftX = facePointsLocal[112].toFloat()
                val cheekLeftY = facePointsLocal[113].toFloat()
                if (sqrt((px - cheekLeftX).toDouble().pow(2.0).toFloat() + (py - cheekLeftY).toDouble().pow(2.0).toFloat()) < (rangeBase - 30)) {
                    pointIndexesByGroup[5]?.add(index)
                }

                val cheekLeftX2 = facePointsLocal[106].toFloat()
                val cheekLeftY2 = facePointsLocal[107].toFloat()
                // Circle of radius 50 around landmark 53 fills group 10.
                if (sqrt((px - cheekLeftX2).toDouble().pow(2.0).toFloat() + (py - cheekLeftY2).toDouble().pow(2.0).toFloat()) < rangeBase - 50) {
                    pointIndexesByGroup[10]?.add(index)
                }

                val cheekRightX = facePointsLocal[124].toFloat()
                val cheekRightY = facePointsLocal[125].toFloat()
                // Circle of radius 50 around landmark 62 fills group 6.
                if (sqrt((px - cheekRightX).toDouble().pow(2.0).toFloat() + (py - cheekRightY).toDouble().pow(2.0).toFloat()) < rangeBase - 50) {
                    pointIndexesByGroup[6]?.add(index)
                }

                val cheekRightX2 = facePointsLocal[116].toFloat()
                val cheekRightY2 = facePointsLocal[117].toFloat()
                // Circle of radius 50 around landmark 58 fills group 7.
                if (sqrt((px - cheekRightX2).toDouble().pow(2.0).toFloat() + (py - cheekRightY2).toDouble().pow(2.0).toFloat()) < rangeBase - 50) {
                    pointIndexesByGroup[7]?.add(index)
                }
            }
        }
    }

    /**
     * Copies savedPoints over points element by element. Both arrays have the same length, so
     * every grid point is reset, but the groups are not rebuilt.
     */
    fun restorePoints() {
        var index = 0
        savedPoints.forEach { value ->
            points[index] = value
            index += 1
        }
    }

    /**
     * Works on groups 3 and 4 around landmarks 42 and 43 with radius 110. Mode 1001 pinches, with
     * a positive strength drawing points inward. Mode 1002 moves both groups vertically in the
     * same direction. Mode 1003 moves them horizontally in opposite directions. Other modes do
     * nothing.
     */
    fun adjustJawline(strength: Float, mode: Int) {
        val facePoints = facePoints ?: return
        val leftJawX = facePoints[84].toFloat()
        val leftJawY = facePoints[85].toFloat()
        val rightJawX = facePoints[86].toFloat()
        val rightJawY = facePoints[87].toFloat()

        when (mode) {
            1001 -> {
                pinchPoints(leftJawX, leftJawY, 3, strength, 10)
                pinchPoints(rightJawX, rightJawY, 4, strength, 10)
            }
            1002 -> {
                pushPoints(leftJawX, leftJawY, 3, 0.0f, strength, 10)
                pushPoints(rightJawX, rightJawY, 4, 0.0f, strength, 10)
            }
            1003 -> {
                pushPoints(leftJawX, leftJawY, 3, strength, 0.0f, 10)
                pushPoints(rightJawX, rightJawY, 4, -strength, 0.0f, 10)
            }
        }
    }

    fun adjustCheeks(strength: Float, mode: Int) {
        val facePoints = facePoints ?: return

        when (mode) {
            // Outward diagonal stretch of group 5 around landmark 56, with radius 100 − 30 = 70,
            // the same as the circle that built the group.
            1005 -> {
                stretchPoints(facePoints[112].toFloat(), facePoints[113].toFloat(), 5, strength, -30)
            }
            // Moves group 8 (type 1010) around landmark 53 and group 9 (type 1011) around landmark
            // 60 vertically, by opposite amounts.
            1006 -> {
                warpPointsAround(
                    facePoints[106].toFloat(),
                    facePoints[107].toFloat(),
                    0.0f,
                    strength,
                    1010,
                    0
                )
                warpPointsAround(
                    facePoints[120].toFloat(),
                    facePoints[121].toFloat(),
                    0.0f,
                    -strength,
                    1011,
                    0
                )
            }
            // Moves groups 6 and 7 horizontally in opposite directions around landmarks 62 and 58,
            // with radius 50.
            1007 -> {
                pullPoints(facePoints[124].toFloat(), facePoints[125].toFloat(), 6, strength, 0.0f, -50)
                pullPoints(facePoints[116].toFloat(), facePoints[117].toFloat(), 7, -strength, 0.0f, -50)
            }
            // Outward diagonal stretch of group 10 around landmark 53 with radius 50.
            1008 -> {
                stretchPoints(facePoints[106].toFloat(), facePoints[107].toFloat(), 10, strength, -50)
            }
        }
    }

    /**
     * Every mode centers on the midpoint of landmarks 71 and 74. Mode 1015 stretches group 11.
     * Mode 1016 moves group 14 vertically by −strength. Modes 1017 and 1018 move groups 12 and 13
     * vertically.
     */
    fun adjustMouth(strength: Float, mode: Int) {
        val facePoints = facePoints ?: return
        val leftMouthX = facePoints[142].toFloat()
        val leftMouthY = facePoints[143].toFloat()
        val rightMouthX = facePoints[148].toFloat()
        val rightMouthY = facePoints[149].toFloat()

        when (mode) {
            1015 -> {
                warpMouth((leftMouthX + rightMouthX) / 2.0f, (leftMouthY + rightMouthY) / 2.0f, strength, 0)
            }
            1016 -> {
                pushPoints((leftMouthX + rightMouthX) / 2.0f, (leftMouthY + rightMouthY) / 2.0f, 14, 0.0f, -strength, 0)
            }
            1017 -> {
                warpPointsAround(
                    (leftMouthX + rightMouthX) / 2.0f,
                    (leftMouthY + rightMouthY) / 2.0f,
                    0.0f,
                    strength,
                    1002,
                    0
                )
            }
            1018 -> {
                warpPointsAround(
                    (leftMouthX + rightMouthX) / 2.0f,
                    (leftMouthY + rightMouthY) / 2.0f,
                    0.0f,
                    strength,
                    1003,
                    0
                )
            }
        }
    }

    /**
     * Maps a type code to one region. Codes without a region, such as 1005, return false, as does
     * any point before the regions are built.
     */
    fun isInsideRegion(x: Int, y: Int, type: Int): Boolean {
        val region = when (type) {
            1001 -> regionFaceOutline
            1002 -> regionJaw
            1003 -> regionChin
            1004 -> regionNose
            1006 -> regionLeftEye
            1007 -> regionRightEye
            1008 -> regionLeftCheek
            1009 -> regionRightCheek
            1010 -> regionLips
            1011 -> regionMouth
            else -> null
        }
        return region?.contains(x, y) == true
    }

    /**
     * Axis-aligned ellipse test: the normalized squared distances are summed and compared strictly
     * below 1, so boundary points are outside. Example: center (0,0), radii 10 and 5 and point
     * (6,3) give 0.36 + 0.36 = 0.72, which is inside.
     */
    fun isInsideEllipse(px: Float, py: Float, centerX: Float, centerY: Float, radiusX: Float, radiusY: Float): Boolean {
        return ((centerX - px).toDouble().pow(2.0) / radiusX.toDouble().pow(2.0) +
                (centerY - py).toDouble().pow(2.0) / radiusY.toDouble().pow(2.0)) < 1.0
    }

    /**
     * Routes by mode code; codes outside these lists, such as 1004 or 1009, change nothing. Mode
     * codes are separate from region type codes: mode 1010 is an eye pinch, while type 1010 names
     * a region.
     */
    fun applyAdjustment(intensity: Float, mode: Int) {
        when (mode) {
            1001,
            1002,
            1003 -> adjustJawline(intensity, mode)
            1005,
            1006,
            1007,
            1008 -> adjustCheeks(intensity, mode)
            1010,
            1011,
            1012,
            1013,
            1014 -> adjustEyeSize(intensity, mode)
            1015,
            1016,
            1017,
            1018 -> adjustMouth(intensity, mode)
            1019,
            1020 -> adjustChinAndNose(intensity, mode)
        }
    }

    /**
     * Adds fixed offsets to the given array in place and returns that same array. Here
     * PointChange.index is a raw array offset, not a landmark number: PointChange(40, 10, −15)
     * adds 10 to element 40 and −15 to element 41, which is landmark 20. The twelve entries touch
     * landmarks 20–31, so the array needs at least 64 elements.
     */
    fun applyInitialOffsets(points: IntArray): IntArray {
        val offsets = ArrayList<PointChange>()
        offsets.add(PointChange(50, 10, 0))
        offsets.add(PointChange(40, 10, -15))
        offsets.add(PointChange(42, -10, -15))
        offsets.add(PointChange(44, -10, 0))
        offsets.add(PointChange(46, -10, 5))
        offsets.add(PointChange(48, 10, 5))
        offsets.add(PointChange(58, 10, 0))
        offsets.add(PointChange(56, 10, -15))
        offsets.add(PointChange(54, -10, -15))
        offsets.add(PointChange(52, -10, 0))
        offsets.add(PointChange(62, -10, 5))
        offsets.add(PointChange(60, 10, 5))

        offsets.forEach { change ->
            points[change.index] += change.offsetx
            points[change.index + 1] += change.offsety
        }

        return points
    }

    fun setSelectedPoint(index: Int) {
        selectedPoint = index
    }

    /**
     * Centers on the midpoints of landmarks 20/23 and 28/31. Mode 1010 pinches groups 15 and 16.
     * Mode 1011 moves both vertically in the same direction. Mode 1012 moves them horizontally in
     * opposite directions. Mode 1013 rotates groups 17 and 18 by strength radians with opposite
     * signs. Mode 1014 hands off to slimFace.
     */
    fun adjustEyeSize(strength: Float, mode: Int) {
        val facePoints = facePoints ?: return
        val leftEyeX = facePoints[40].toFloat()
        val leftEyeY = facePoints[41].toFloat()
        val leftEyeEndX = facePoints[46].toFloat()
        val leftEyeEndY = facePoints[47].toFloat()
        val rightEyeX = facePoints[56].toFloat()
        val rightEyeY = facePoints[57].toFloat()
        val rightEyeEndX = facePoints[62].toFloat()
        val rightEyeEndY = facePoints[63].toFloat()

        when (mode) {
            1010 -> {
                pinchPoints((leftEyeX + leftEyeEndX) / 2.0f, (leftEyeY + leftEyeEndY) / 2.0f, 15, strength, 0)
                pinchPoints((rightEyeX + rightEyeEndX) / 2.0f, (rightEyeY + rightEyeEndY) / 2.0f, 16, strength, 0)
            }
            1011 -> {
                pushPoints((leftEyeX + leftEyeEndX) / 2.0f, (leftEyeY + leftEyeEndY) / 2.0f, 15, 0.0f, strength, 0)
                pushPoints((rightEyeX + rightEyeEndX) / 2.0f, (rightEyeY + rightEyeEndY) / 2.0f, 16, 0.0f, strength, 0)
            }
            1012 -> {
                pushPoints((leftEyeX + leftEyeEndX) / 2.0f, (leftEyeY + leftEyeEndY) / 2.0f, 15, strength, 0.0f, 0)
                pushPoints((rightEyeX + rightEyeEndX) / 2.0f, (rightEyeY + rightEyeEndY) / 2.0f, 16, -strength, 0.0f, 0)
            }
            1013 -> {
                rotatePoints((leftEyeX + leftEyeEndX) / 2.0f, (leftEyeY + leftEyeEndY) / 2.0f, 1006, strength)
                rotatePoints((rightEyeX + rightEyeEndX) / 2.0f, (rightEyeY + rightEyeEndY) / 2.0f, 1007, -strength)
            }
            1014 -> {
                slimFace(strength)
            }
        }
    }

    /**
     * Stores the landmarks and rebuilds all ten regions, which must happen before classifyPoints
     * for the region-based groups to fill. Eight regions come from buildRegion; regions 1006 and
     * 1007 come from buildRegionPath.
     */
    fun setFacePoints(points: IntArray) {
        this.facePoints = points
        if (points != null) {
            buildRegion(1001)
            buildRegion(1002)
            buildRegion(1003)
            buildRegion(1004)
            buildRegion(1010)
            buildRegion(1011)

            // 左眼边缘
            val leftEyeChanges = arrayOf(
                PointChange(20, 0, -20),
                PointChange(21, 0, -20),
                PointChange(22, -30, 0),
                PointChange(23, 0, 20),
                PointChange(24, 0, 20),
                PointChange(25, 30, 0)
            )
            // 右眼边缘
            val rightEyeChanges = arrayOf(
                PointChange(26, -30, 0),
                PointChange(27, 0, -20),
                PointChange(28, 0, -20),
                PointChange(29, 30, 0),
                PointChange(30, 0, 20),
                PointChange(31, 0, 20)
            )
            buildRegion(1008)
            buildRegion(1009)

            // The two outlines list landmarks 20–25 and 26–31 in ring order, each shifted by 20 or
            // 30 on one axis before smoothing.
            buildRegionPath(leftEyeChanges, pathLeftEye, regionLeftEye)
            buildRegionPath(rightEyeChanges, pathRightEye, regionRightEye)
        }
    }

    /**
     * Builds one closed outline from settings chosen by type, then stores it in the paired path
     * and region. The path moves to landmark startIndex, curves through landmarks endIndex to
     * walkEnd, and adds offsetX and offsetY to those from modStart to modEnd. After altIndex it
     * detours to fromIndex. An extra landmark may follow, and the path then closes back to
     * startIndex.
     */
    fun buildRegion(type: Int) {
        // 定义关键点序列
        var startIndex = 58
        var endIndex = 9
        var walkEnd = 12
        var altIndex = 72
        var extraIndex = -1
        val path: Path?
        val region: Region?
        // Point the outline jumps to after altIndex
        var fromIndex = 0
        var offsetX = 0
        var offsetY = 0
        // Vertical offset of the extra point
        var extraOffsetY = 80
        // Points from modStart to modEnd get the offsets
        var modStart = 63
        var modEnd = 69
        when (type) {
            // Start 69 and walk 70–75; after 72 the outline detours to 63, then takes 73–75. No
            // offsets apply, because modStart to modEnd covers only landmark 0.
            1001 -> {
                path = pathJaw
                region = regionFaceOutline
                endIndex = 70
                startIndex = 69
                walkEnd = 75
                fromIndex = 63
                extraOffsetY = 0
                modStart = 0
                modEnd = 0
            }
            // Start 63 and walk 64–72. The default range 63–69 moves landmarks 64–69 by −20 in y,
            // while start landmark 63 stays unshifted because only walked points get offsets.
            1002 -> {
                path = pathNose
                region = regionJaw
                endIndex = 64
                startIndex = 63
                walkEnd = 72
                altIndex = 0
                offsetY = -20
                extraOffsetY = 0
            }
            // Start 63 and walk 73–80, detouring to 69 after 75; landmarks 76–80 move by +30 in y.
            1003 -> {
                path = pathMouthLeft
                region = regionChin
                endIndex = 73
                startIndex = 63
                walkEnd = 80
                altIndex = 75
                offsetY = 30
                fromIndex = 69
                extraOffsetY = 0
                modStart = 76
                modEnd = 80
            }
            // Start 3 and walk 4–9, with landmarks 4–8 shifted +80 in y; landmark 78 is then added
            // with the default extraOffsetY of 80.
            1004 -> {
                path = pathLips
                region = regionNose
                startIndex = 3
                walkEnd = 9
                altIndex = 0
                offsetY = 80
                endIndex = 4
                modStart = 4
                modEnd = 8
                extraIndex = 78
            }
            // Start 0 and walk 1–4, with landmarks 1–3 shifted −50 in x; the extra landmark 19 is
            // not shifted.
            1008 -> {
                path = pathMouthRight
                region = regionLeftCheek
                startIndex = 0
                walkEnd = 4
                offsetX = -50
                altIndex = 0
                endIndex = 1
                extraOffsetY = 0
                modStart = 0
                modEnd = 3
                extraIndex = 19
            }
            // Start 8 with the default walk 9–12, all shifted +50 in x, then the extra landmark
            // 13.
            1009 -> {
                path = pathCheekLeft
                region = regionRightCheek
                startIndex = 8
                offsetX = 50
                altIndex = 0
                extraOffsetY = 0
                modStart = 9
                modEnd = 12
                extraIndex = 13
            }
            1010 -> {
                path = pathCheekRight
                region = regionLips
                endIndex = 52
                startIndex = 44
                walkEnd = 54
                altIndex = 0
                extraOffsetY = 0
                modStart = 0
                modEnd = 0
                extraIndex = 34
            }
            // Start at the default 58 and walk 62–69; the default range 63–69 moves those
            // landmarks by −10 in y, so 62 stays. The extra landmark is 58, the start itself.
            1011 -> {
                path = pathChin
                region = regionMouth
                endIndex = 62
                walkEnd = 69
                altIndex = 0
                offsetY = -10
                extraOffsetY = 0
                extraIndex = 58
            }
            else -> {
                // Unknown types get a null path and region, so the outline is built but stored
                // nowhere.
                path = null
                region = null
                startIndex = 0
                walkEnd = 0
                altIndex = 0
                endIndex = 0
                extraOffsetY = 0
                modStart = 0
                modEnd = 0
            }
        }

        // The settings are chosen before this check, but nothing is built without landmarks.
        val facePoints = facePoints ?: return
        val newPath = Path()
        val matrix = Matrix()
        val previous = FloatArray(2)
        val next = FloatArray(2)
        var currentX = facePoints[startIndex * 2].toFloat()
        var currentY = facePoints[startIndex * 2 + 1].toFloat()
        newPath.moveTo(currentX, currentY)

        // Walks landmarks endIndex..walkEnd inclusive; with step 2 the bound walkEnd*2+1 stops at offset
        // walkEnd*2. Example for 1010: start at landmark 44, walk 52, 53, 54 (offsets 104, 106, 108),
        // add extra landmark 34, then close back toward 44.
        for (index in endIndex * 2..walkEnd * 2 + 1 step 2) {
            val nextX: Float
            val nextY: Float
            // Landmark m covers offsets 2m and 2m + 1, so this inclusive test admits exactly
            // landmarks modStart to modEnd.
            if (modStart * 2 <= index && modEnd * 2 + 1 >= index) {
                nextX = facePoints[index].toFloat() + offsetX
                nextY = facePoints[index + 1].toFloat() + offsetY
            } else {
                nextX = facePoints[index].toFloat()
                nextY = facePoints[index + 1].toFloat()
            }

            matrix.mapPoints(previous, floatArrayOf(currentX, currentY))
            matrix.mapPoints(next, floatArrayOf(nextX, nextY))
            newPath.quadTo(previous[0], previous[1], (previous[0] + next[0]) / 2.0f, (previous[1] + next[1]) / 2.0f)

            // For the cases above that set altIndex to 0, the walk starts after landmark 0, so no
            // detour happens for them.
            if (index == altIndex * 2) {
                val altX = facePoints[fromIndex * 2].toFloat()
                val altY = facePoints[fromIndex * 2 + 1].toFloat()
                // Detour: a curve from the alt landmark toward fromIndex, after which the walk
                // continues from fromIndex rather than from the alt landmark.
                matrix.mapPoints(previous, floatArrayOf(nextX, nextY))
                matrix.mapPoints(next, floatArrayOf(altX, altY))
                newPath.quadTo(previous[0], previous[1], (previous[0] + next[0]) / 2.0f, (previous[1] + next[1]) / 2.0f)
                currentX = altX
                currentY = altY
            } else {
                currentX = nextX
                currentY = nextY
            }
        }

        if (extraIndex >= 0) {
            val extraX = facePoints[extraIndex * 2].toFloat()
            // Only the extra point's y gets extraOffsetY; its x is never shifted.
            val extraY = facePoints[extraIndex * 2 + 1].toFloat() + extraOffsetY
            matrix.mapPoints(previous, floatArrayOf(currentX, currentY))
            matrix.mapPoints(next, floatArrayOf(extraX, extraY))
            newPath.quadTo(previous[0], previous[1], (previous[0] + next[0]) / 2.0f, (previous[1] + next[1]) / 2.0f)
            currentX = extraX
            currentY = extraY
        }

        // The closing target is the raw start landmark without offsets, matching the moveTo above.
        val finalX = facePoints[startIndex * 2].toFloat()
        val finalY = facePoints[startIndex * 2 + 1].toFloat()
        matrix.mapPoints(previous, floatArrayOf(currentX, currentY))
        matrix.mapPoints(next, floatArrayOf(finalX, finalY))
        newPath.quadTo(previous[0], previous[1], (previous[0] + next[0]) / 2.0f, (previous[1] + next[1]) / 2.0f)
        newPath.close()

        val bounds = RectF()
        newPath.computeBounds(bounds, true)
        region?.setPath(newPath, Region(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt()))
        path?.set(newPath)
    }

    /**
     * Landmark reference with integer shifts. buildRegionPath treats index as a landmark number,
     * while applyInitialOffsets treats it as a raw array offset. offsetx and offsety are var, so
     * entries can change after creation.
     */
    data class PointChange(val index: Int = 0, var offsetx: Int = 0, var offsety: Int = 0) {
        override fun toString(): String {
            return "PointChange(index=$index, offsetx=$offsetx, offsety=$offsety)"
        }
    }

    interface BeautyActionListener {
        /**
         * Both parameters are nullable, so implementations must accept null for either.
         */
        fun onPathSelected(pathBean: PathBean?, point: Point?)
        fun onMove(x: Float, y: Float)
        fun onRelease()
    }

    companion object
}
