package unnamed;

import android.view.Surface;

/**
 * The output of a camera session below API 24, where there is no framework OutputConfiguration:
 * only the surface is kept.
 */
class OutputConfigBase implements OutputConfigurationCompat.OutputConfigurationImpl {
    private final Surface surface;

    OutputConfigBase(Surface surface) {
        this.surface = surface;
    }

    @Override
    public Object getOutputConfiguration() {
        return null;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public String getPhysicalCameraId() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof OutputConfigBase && surface.equals(((OutputConfigBase) obj).surface);
    }

    @Override
    public int hashCode() {
        return surface.hashCode();
    }
}
