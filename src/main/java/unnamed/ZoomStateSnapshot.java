/*
 * Declares the four ZoomState values as abstract getters. copyOf captures any ZoomState as an
 * ImmutableZoomState.
 */
package unnamed;

/**
 * Value copy of an {@link androidx.camera.core.ZoomState}.
 */
public abstract class ZoomStateSnapshot implements androidx.camera.core.ZoomState {
    public static androidx.camera.core.ZoomState copyOf(androidx.camera.core.ZoomState state) {
        // Each value is read once here, so later changes to the source state do not show in the
        // copy.
        return androidx.camera.core.internal.ImmutableZoomState.create(state.getZoomRatio(),
                state.getMaxZoomRatio(), state.getMinZoomRatio(), state.getLinearZoom()
        );
    }

    @Override
    public abstract float getMinZoomRatio();

    @Override
    public abstract float getLinearZoom();

    @Override
    public abstract float getZoomRatio();

    @Override
    public abstract float getMaxZoomRatio();
}
