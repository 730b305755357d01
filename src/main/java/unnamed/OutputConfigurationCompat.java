package unnamed;

import android.hardware.camera2.params.OutputConfiguration;
import android.os.Build;
import android.view.Surface;

/**
 * Helper for accessing features in {@link OutputConfiguration}.
 */
public final class OutputConfigurationCompat {
    private final OutputConfigurationImpl impl;

    /**
     * A simple wrapper for a {@link OutputConfiguration OutputConfiguration}.
     */
    private OutputConfigurationCompat(OutputConfigurationImpl impl) {
        this.impl = impl;
    }

    /**
     * Picks a backend by API level: 28+, 26+ and 24+ have their own classes, and anything lower
     * uses the base class.
     */
    public OutputConfigurationCompat(Surface surface) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            impl = new OutputConfigApi28(surface);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            impl = new OutputConfigApi26(surface);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            impl = new CollageController(surface);
        } else {
            impl = new OutputConfigBase(surface);
        }
    }

    /**
     * Create a new {@link OutputConfigurationCompat} instance.
     *
     * @param outputConfiguration The instance of a {@link OutputConfiguration}.
     * @return A new {@link OutputConfigurationCompat}, or {@code null} if the input is null
     * or the OS is below API 24.
     */
    public static OutputConfigurationCompat wrap(Object outputConfiguration) {
        if (outputConfiguration == null) return null;
        // Typed as CollageController, so the API 26 and 28 wrappers must return subtypes of it.
        // Below API 24, no branch runs and null is returned.
        CollageController impl = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Throws ClassCastException if the argument is not an OutputConfiguration.
            impl = OutputConfigApi28.wrapApi28((OutputConfiguration) outputConfiguration);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            impl = OutputConfigApi26.wrapApi26((OutputConfiguration) outputConfiguration);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            impl = CollageController.wrapApi24((OutputConfiguration) outputConfiguration);
        }

        if (impl == null) {
            return null;
        }
        return new OutputConfigurationCompat(impl);
    }

    /**
     * Get the {@link OutputConfiguration} underlying this
     * {@link OutputConfigurationCompat} instance.
     *
     * @return The {@link OutputConfiguration} underlying this
     * {@link OutputConfigurationCompat} object.
     */
    public Object getOutputConfiguration() {
        return impl.getOutputConfiguration();
    }

    /**
     * Get the surface associated with this {@link OutputConfigurationImpl}.
     *
     * @return The corresponding <code>surface</code> associated with this <code>
     * OutputConfiguration</code>.
     */
    public Surface getSurface() {
        return impl.getSurface();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashing both delegate to impl, which keeps them consistent. A null argument
        // fails instanceof and gives false.
        if (!(obj instanceof OutputConfigurationCompat)) return false;
        OutputConfigurationCompat other = (OutputConfigurationCompat) obj;
        return impl.equals(other.impl);
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }

    /**
     * Gets the physical camera Id associated with this
     * {@link OutputConfigurationImpl}.
     */
    public String getPhysicalCameraId() {
        return impl.getPhysicalCameraId();
    }

    interface OutputConfigurationImpl {
        Object getOutputConfiguration();

        Surface getSurface();

        String getPhysicalCameraId();
    }
}
