package unnamed;

/**
 * Value copy of an {@link androidx.camera.core.hr}.
 */
public abstract class ZoomStateSnapshot implements androidx.camera.core.hr {
    /**
     * Reads the four values once into a new ZoomStateValue, so later changes to state do not reach
     * the copy. The argument order must match that constructor.
     */
    public static androidx.camera.core.hr copyOf(androidx.camera.core.hr state) {
        return new ZoomStateValue(state.h(),
                state.l(), state.B(), state.W()
        );
    }

    @Override
    public abstract float B();

    @Override
    public abstract float W();

    @Override
    public abstract float h();

    @Override
    public abstract float l();
}
