/*
 * Draws an external OES texture onto a quad as a GPUImageFilter. init compiles the shader program
 * and looks up its locations. onDraw binds the program, runs queued setter tasks, feeds the vertex
 * buffers and the texture, and draws. The uniform setters do not touch GL directly: each queues a
 * Runnable. That Runnable runs on the thread that calls onDraw, after glUseProgram, so the
 * uniforms land on this program. The task queue is the only state shared across threads and is
 * guarded by its own lock.
 */
package unnamed;

import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

public class ExternalTextureFilter extends GPUImageFilter {
    /**
     * Tasks are drained in first-in, first-out order at each onDraw. Every access synchronizes on
     * the list itself.
     */
    private final LinkedList<Runnable> runOnDrawTasks;
    private final String vertexShaderSource;
    private final String fragmentShaderSource;
    private int[] tmpHandle = null;
    /**
     * Filled by onInit; 0 before then. A location lookup returns -1 when the shader does not use
     * that name.
     */
    private int programHandle;
    private int attribPosition;
    private int uniformTexture;
    private int attribTextureCoordinate;
    /**
     * Output size is only stored here; the drawing code in this class does not read it.
     */
    private int outputWidth;
    private int outputHeight;
    /**
     * Set by onInit and init, cleared by onDestroy. When false, onDraw returns before drawing.
     */
    private boolean initialized;

    /**
     * The vertex shader passes position through and forwards the texture coordinate's xy. The
     * fragment shader samples a samplerExternalOES, which needs the extension directive placed
     * before any declaration.
     */
    public ExternalTextureFilter() {
        this("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "#extension GL_OES_EGL_image_external : require\n" +
                        "varying highp vec2 textureCoordinate;\n " +
                        "\n" +
                        "uniform samplerExternalOES inputTexture;\n " +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputTexture, textureCoordinate);\n" +
                        "}");
    }

    /**
     * Only stores the shader sources and makes no GL call, so a filter can be built without a
     * current context; compiling waits for init.
     */
    public ExternalTextureFilter(String vertexShader, String fragmentShader) {
        this.tmpHandle = null;
        this.runOnDrawTasks = new LinkedList<>();
        this.vertexShaderSource = vertexShader;
        this.fragmentShaderSource = fragmentShader;
        this.tmpHandle = new int[1];
    }

    @Override
    public void onDestroy() {
        // The flag is cleared before deleting the program, so the next queued setter's ifNeedInit
        // call rebuilds the program.
        this.initialized = false;
        GLES20.glDeleteProgram(this.programHandle);
    }

    @Override
    public int getAttribPosition() {
        return this.attribPosition;
    }

    @Override
    public int getAttribTextureCoordinate() {
        return this.attribTextureCoordinate;
    }

    @Override
    public int getOutputHeight() {
        return this.outputHeight;
    }

    @Override
    public int getOutputWidth() {
        return this.outputWidth;
    }

    @Override
    public int getProgram() {
        return this.programHandle;
    }

    @Override
    public int getUniformTexture() {
        return this.uniformTexture;
    }

    @Override
    public void ifNeedInit() {
        if (this.initialized) {
            return;
        }
        init();
    }

    /**
     * onInit runs first so that onInitialized sees a compiled program and valid locations.
     */
    public final void init() {
        onInit();
        this.initialized = true;
        onInitialized();
    }

    @Override
    public boolean isInitialized() {
        return this.initialized;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer pVertex, FloatBuffer pTexCoord) {
        // The program is bound before queued tasks run because glUniform calls affect only the
        // program in use.
        GLES20.glUseProgram(this.programHandle);
        runPendingOnDrawTasks();
        if (!this.initialized) {
            return;
        }
        // glVertexAttribPointer reads from the buffer's current position, so both buffers are
        // rewound. Each vertex has two tightly packed floats (stride 0).
        pVertex.position(0);
        GLES20.glVertexAttribPointer(this.attribPosition, 2, GLES20.GL_FLOAT, false, 0, pVertex);
        GLES20.glEnableVertexAttribArray(this.attribPosition);
        pTexCoord.position(0);
        GLES20.glVertexAttribPointer(this.attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, pTexCoord);
        GLES20.glEnableVertexAttribArray(this.attribTextureCoordinate);
        // A textureId of -1 leaves whatever external texture is already bound.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glUniform1i(this.uniformTexture, 0);
        }
        onDrawArraysPre();
        // Four vertices as a triangle strip form two triangles, which cover one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the arrays and unbinding the external texture leaves no stale state for the
        // next filter drawn.
        GLES20.glDisableVertexAttribArray(this.attribPosition);
        GLES20.glDisableVertexAttribArray(this.attribTextureCoordinate);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    @Override
    protected void onDrawArraysPre() {
    }

    @Override
    public void onInit() {
        // These names must match identifiers in the shaders. Custom sources passed to the
        // constructor need position, inputTexture and inputTextureCoordinate, or the lookups
        // return -1.
        this.programHandle = OpenGlUtils.loadProgram(this.vertexShaderSource, this.fragmentShaderSource);
        this.attribPosition = GLES20.glGetAttribLocation(this.programHandle, "position");
        this.uniformTexture = GLES20.glGetUniformLocation(this.programHandle, "inputTexture");
        this.attribTextureCoordinate = GLES20.glGetAttribLocation(this.programHandle, "inputTextureCoordinate");
        this.initialized = true;
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    @Override
    protected void runOnDraw(Runnable runnable) {
        // Callable from any thread; the lock orders the append against a drain in progress.
        synchronized (this.runOnDrawTasks) {
            this.runOnDrawTasks.addLast(runnable);
        }
    }

    @Override
    protected void runPendingOnDrawTasks() {
        // Holding the lock for the whole drain makes runOnDraw callers on other threads wait. A
        // task that throws is already removed, and it ends this drain. The remaining tasks stay
        // queued for the next onDraw.
        synchronized (this.runOnDrawTasks) {
            try {
                while (!this.runOnDrawTasks.isEmpty()) {
                    this.runOnDrawTasks.removeFirst().run();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Each task makes sure the program exists before setting a uniform. The location
                // must come from that program.
                ExternalTextureFilter.this.ifNeedInit();
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    @Override
    protected void setFloatArray(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                ExternalTextureFilter.this.ifNeedInit();
                // The count is the array length, so an array of n floats fills n consecutive float
                // uniforms.
                GLES20.glUniform1fv(location, arrayValue.length, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    @Override
    protected void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                ExternalTextureFilter.this.ifNeedInit();
                // With count 1, only the first two floats are read; the vec3 and vec4 setters
                // below read three and four.
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    @Override
    protected void setFloatVec3(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                ExternalTextureFilter.this.ifNeedInit();
                GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    @Override
    protected void setFloatVec4(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                ExternalTextureFilter.this.ifNeedInit();
                GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    @Override
    protected void setInteger(final int location, final int intValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                ExternalTextureFilter.this.ifNeedInit();
                GLES20.glUniform1i(location, intValue);
            }
        });
    }

    public void setIntensity(float progress) {

    }

    @Override
    protected void setPoint(final int location, final PointF point) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                ExternalTextureFilter.this.ifNeedInit();
                // The PointF is captured by reference, so its x and y are read when the task runs,
                // not when it was queued.
                GLES20.glUniform2fv(location, 1, new float[]{point.x, point.y}, 0);
            }
        });
    }

    @Override
    protected void setUniformMatrix3f(final int location, final float[] matrix) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                ExternalTextureFilter.this.ifNeedInit();
                // GLES 2.0 requires transpose to be false, so the matrix must already be in
                // column-major order.
                GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0);
            }
        });
    }

    @Override
    protected void setUniformMatrix4f(final int location, final float[] matrix) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                ExternalTextureFilter.this.ifNeedInit();
                GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
            }
        });
    }
}
