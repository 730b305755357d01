package unnamed

import android.graphics.Point
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The aging warp's mesh (FaceMakeup.warpFace draws the photo through it). */
class WarpMeshTest {

    private fun mesh(): WarpMesh = WarpMesh(100, 100).apply {
        setGridSize(Size2(10, 10))
        build()
    }

    private fun vertex(mesh: WarpMesh, x: Int, y: Int): Pair<Float, Float> {
        val i = ((mesh.cols + 1) * y + x) * 2
        return Pair(mesh.grid.points[i], mesh.grid.points[i + 1])
    }

    @Test
    fun spokesDragTheVerticesNearTheirStartOnlyAndDoNotCompoundWithinAGroup() {
        val mesh = mesh()
        assertEquals(Pair(0f, 0f), vertex(mesh, 5, 5))
        // The vertex on the spoke's start moves the whole way (10 px = 0.2 of the -1..1 span).
        mesh.addSpoke(Vector2.of(50f, 50f), Vector2.of(60f, 50f), 20f)
        assertEquals(0.2f, vertex(mesh, 5, 5).first, 1e-5f)
        // A vertex outside the radius stays.
        assertEquals(Pair(-1f, -1f), vertex(mesh, 0, 0))
        // A second spoke of the same group is measured on the grid as the group began.
        mesh.addSpoke(Vector2.of(50f, 50f), Vector2.of(60f, 50f), 20f)
        assertEquals(0.4f, vertex(mesh, 5, 5).first, 1e-5f)
        // After finishGroup the vertex is 20 px away from that start: beyond a 15 px radius.
        mesh.finishGroup()
        mesh.addSpoke(Vector2.of(50f, 50f), Vector2.of(60f, 50f), 15f)
        assertEquals(0.4f, vertex(mesh, 5, 5).first, 1e-5f)
    }

    @Test
    fun pointsPullTheirSurroundingsInAndDepthKeepsTheChangeNearTheCentre() {
        val shallow = mesh().apply { setDepth(1); addPoint(Vector2.of(50f, 50f), 40f) }
        val deep = mesh().apply { setDepth(3); addPoint(Vector2.of(50f, 50f), 40f) }
        // The vertex 10 px right of the centre moves left, towards it, less with the higher depth.
        val moveShallow = 0.2f - vertex(shallow, 6, 5).first
        val moveDeep = 0.2f - vertex(deep, 6, 5).first
        assertTrue(moveShallow > 0f)
        assertTrue(moveDeep in 0f..moveShallow)
        // The centre itself does not move.
        assertEquals(Pair(0f, 0f), vertex(shallow, 5, 5))
    }

    @Test
    fun agingWarpActsOnTheCheeksTheNoseAndTheJaw() {
        // Marks on a 480 x 640 photo, y down: eyes 100 px apart, the mouth and the chin below them.
        AgingFaceHolder.getInstance(null).faceInfo = FaceInfo(Point(190, 280), Point(290, 280), Point(240, 435), Point(240, 520))
        val mesh = WarpMesh(480, 640).apply {
            setGridSize(Size2(16, 16))
            build()
        }
        val before = mesh.grid.points.clone()
        FaceMakeup.placeDetectionPoints(null, mesh, 480, 640)
        val moved = { x: Int, y: Int -> vertex(mesh, x, y) != Pair(before[(17 * y + x) * 2], before[(17 * y + x) * 2 + 1]) }
        // Vertices are 30 px apart across and 40 px up from the bottom: the left cheek at (150, 360),
        // beside the nose's bridge at (270, 360), and below the mouth (rows 0 to 4).
        assertTrue(moved(5, 7))
        assertTrue(moved(9, 7))
        assertTrue((0..16).any { x -> (0..4).any { y -> moved(x, y) } })
    }
}
