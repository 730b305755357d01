/*
 * Builds GLES 2.0 programs from vertex and fragment source, loads text such as shader source from
 * raw resources or assets, and fits a vertex quad for a video inside a view. createProgram
 * compiles each stage through compileShader and then links them. Every failure path deletes the GL
 * objects it created and returns 0, so callers only need to test for 0. The text readers return
 * null on read failure, and adjustAspect edits a caller-owned vertex array in place. The GL calls
 * need a current GL context on the calling thread.
 */
package unnamed

import android.content.res.Resources
import android.opengl.GLES20
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object GlShaderUtil {
    /**
     * Compile a shader. Returns 0 on failure.
     *
     * @param source Shader string
     * @param type Shader type (GLES20.GL_VERTEX_SHADER or GLES20.GL_FRAGMENT_SHADER)
     */
    @JvmStatic
    private fun compileShader(source: String, type: Int): Int {
        // glGetShaderiv writes the compile status into slot 0 of this array, and 0 there means the
        // compile failed.
        val status = IntArray(1)
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        GLES20.glGetShaderiv(
            shader, GLES20.GL_COMPILE_STATUS,
            status, 0)
        if (status[0] == 0) {
            val txt = """Compilation
${GLES20.glGetShaderInfoLog(shader)}"""
            // The failed shader is deleted here because the caller only receives 0 and could never
            // free the handle.
            GLES20.glDeleteShader(shader)
            return 0
        }
        return shader
    }

    /**
     * create gl program. Returns 0 on failure.
     */
    @JvmStatic
    fun createProgram(strVSource: String, strFSource: String): Int {
        val status = IntArray(1)
        // The vertex stage compiles first. If it fails, no other GL object exists yet, so
        // returning 0 needs no cleanup.
        val vShader = compileShader(strVSource, GLES20.GL_VERTEX_SHADER)
        if (vShader == 0) return 0
        val fShader = compileShader(strFSource, GLES20.GL_FRAGMENT_SHADER)
        // A fragment failure must also delete the vertex shader that already compiled.
        if (fShader == 0) {
            GLES20.glDeleteShader(vShader)
            return 0
        }
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vShader)
        GLES20.glAttachShader(program, fShader)
        GLES20.glLinkProgram(program)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        // On link failure the program and both shaders are deleted before returning 0.
        if (status[0] <= 0) {
            GLES20.glDeleteProgram(program)
            GLES20.glDeleteShader(vShader)
            GLES20.glDeleteShader(fShader)
            return 0
        }
        // After a successful link the shaders are deleted here. They stay attached, so GL frees them
        // along with the program.
        GLES20.glDeleteShader(vShader)
        GLES20.glDeleteShader(fShader)
        return program
    }

    /**
     * read text from raw dir.
     *
     * @param resourceId raw resource id
     */
    @JvmStatic
    fun readRawResource(resourceId: Int): String? {
        // openRawResource sits outside the try, so an unknown resource id throws
        // Resources.NotFoundException to the caller instead of returning null.
        val inputStream = AppHelper.getContext().resources.openRawResource(resourceId)
        val inputStreamReader = InputStreamReader(inputStream)
        val streamReader = BufferedReader(inputStreamReader)
        val sb = StringBuilder()
        try {
            var line: String?
            while (streamReader.readLine().also { line = it } != null) {
                line?.let {
                    sb.append(it).append('\n')
                }
            }
        } catch (e: IOException) {
            return null
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped stream. An error while
                // closing is ignored.
                streamReader.close()
            } catch (e: IOException) {
            }
        }
        return sb.toString()
    }

    /**
     * read text from assets dir.
     *
     * @param path assets resource path
     */
    @JvmStatic
    fun readAssetText(path: String): String? {
        val resources: Resources = AppHelper.getContext().resources
        val sb = StringBuilder()
        try {
            val inputStream: InputStream = resources.assets.open(path)
            // Reads in 1024-byte chunks; a 2500-byte asset takes reads of 1024, 1024 and 452
            // bytes, then -1 ends the loop.
            val b = ByteArray(1024)
            var n: Int
            val bos = ByteArrayOutputStream()
            try {
                while (-1 != inputStream.read(b).also { n = it }) {
                    bos.write(b, 0, n)
                }
            } finally {
                // Closed in finally, so the stream is released even when read throws.
                inputStream.close()
            }
            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
            sb.append(String(bos.toByteArray()))
        } catch (e: Exception) {
            // Any failure, including a missing asset path, gives null.
            return null
        }
        // Only "\r\n" pairs become "\n", and unlike readRawResource no trailing newline is added.
        return sb.toString().replace(Regex("\\r\\n"), "\n")
    }

    /**
     * 根据视频自身分辨率和view分辨率调整比例
     * @param videoWidth 视频宽度
     * @param videoHeight 视频高度
     * @param viewWidth View宽度
     * @param viewHeight view高度
     * @param angle 旋转角度
     * @param scale 额外的放大比例
     * @param translateX 水平平移距离
     * @param translateY 垂直平移距离
     */
    fun adjustAspect(
        cube: FloatArray,
        step: Int,
        viewWidth: Float,
        viewHeight: Float,
        videoWidth: Float,
        videoHeight: Float,
        angle: Float,
        scale: Float, translateX: Float, translateY: Float
    ) {
        // The shorter view side over the longer one goes on the longer side's axis. A 1080x1920
        // view gives scaleY 0.5625 and scaleX 1.
        var scaleX = 1f
        var scaleY = 1f
        if (viewHeight > viewWidth) {
            scaleY = viewWidth * 1.0f / viewHeight
        } else if (viewHeight < viewWidth) {
            scaleX = viewHeight * 1.0f / viewWidth
        }
        // s fits the whole video inside the view, and w and h are that fitted size rounded to
        // whole pixels.
        var s = Math.min(viewWidth / videoWidth, viewHeight / videoHeight)
        val w: Int = Math.round(videoWidth * s)
        val h: Int = Math.round((videoHeight * s))
        // wA and wB tell how many times the fitted video spans the view on each axis.
        val wA = viewWidth / w
        val wB = viewHeight / h
        // step is the vertex stride: index % step of 0 is x and 1 is y, and other components are
        // left alone, so step must be at least 2. This pass moves x and y into a space where both
        // axes share one unit, so rotation does not skew the quad.
        cube.forEachIndexed { i, v ->
            val m = i % step
            when(m) {
                0 -> {
                    // x
                    cube[i] = cube[i] / scaleX / wA
                }
                1 -> {
                    // y
                    cube[i] = cube[i] / scaleY / wB
                }
            }
        }
        // rotate
        if (angle != 0f) {
            // Only four vertices, at offsets 0, step, 2*step and 3*step, go to VertexRotator, so
            // cube must hold at least 4*step floats.
            VertexRotator
                .rotate(
                    cube, 0 * step, angle)
            VertexRotator
                .rotate(
                    cube, 1 * step, angle)
            VertexRotator
                .rotate(
                    cube, 2 * step, angle)
            VertexRotator
                .rotate(
                    cube, 3 * step, angle)
        }
        // translate
        var x = (translateX - (viewWidth - videoWidth) / 2.0f) / viewWidth * 2
        var y = (translateY - (viewHeight - videoHeight) / 2.0f) / viewHeight * 2

        // Restores the aspect factor, applies scale and adds the offset. For a 1080x1920 view and
        // a 1920x1080 video: s = 0.5625, w = 1080, h = 608, wA = 1 and wB ≈ 3.158. A y of 1
        // becomes ≈0.563 after the first pass and ≈0.317 here (608/1920), while x stays 1.
        cube.forEachIndexed { i, v ->
            val m = i % step
            when(m) {
                0 -> {
                    // x
                    cube[i] = cube[i] * scaleX * scale + x
                }
                1 -> {
                    // y
                    cube[i] = cube[i] * scaleY * scale + y
                }
            }
        }
    }
}
