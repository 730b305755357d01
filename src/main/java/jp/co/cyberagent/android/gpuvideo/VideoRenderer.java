package jp.co.cyberagent.android.gpuvideo;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GLTextureView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Draws video frames through a GPUImage filter. The decoder writes into a SurfaceTexture on an
 * external texture, which the listener receives once the GL surface exists; every frame the
 * texture is updated and drawn with the filter, turned by the video's rotation.
 */
public class VideoRenderer implements GLTextureView.Renderer {

    public interface FrameAvailableListener {
        void onSurfaceTextureAvailable(SurfaceTexture surface);
    }

    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private GPUImageFilter filter;
    private GPUImageFilter pendingFilter;
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;
    private FrameAvailableListener listener;
    private SurfaceTexture surfaceTexture;
    private int textureId = -1;
    private int outputWidth;
    private int outputHeight;

    public VideoRenderer(GPUImageFilter filter, String rotation) {
        this.filter = filter;
        int degrees = 0;
        try {
            degrees = rotation == null ? 0 : Integer.parseInt(rotation.trim());
        } catch (NumberFormatException e) {
            degrees = 0;
        }
        cubeBuffer = asBuffer(CUBE);
        textureBuffer = asBuffer(TextureRotationUtil.getRotation(Rotation.fromInt(((degrees % 360) + 360) % 360), false, true));
    }

    private static FloatBuffer asBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void setFrameAvailableListener(FrameAvailableListener listener) {
        this.listener = listener;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /**
     * Takes effect on the next frame, on the GL thread.
     */
    public synchronized void setFilter(GPUImageFilter filter) {
        pendingFilter = filter;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(textureId);
        filter.ifNeedInit();
        if (listener != null) {
            listener.onSurfaceTextureAvailable(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        filter.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            if (pendingFilter != null) {
                filter.destroy();
                filter = pendingFilter;
                pendingFilter = null;
                filter.ifNeedInit();
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }
        }
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (surfaceTexture == null) {
            return;
        }
        surfaceTexture.updateTexImage();
        filter.onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
