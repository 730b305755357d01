package unnamed;

import java.io.IOException;

/**
 * Stateless singleton; getInstance always returns the same instance.
 */
final class BooleanEncoder implements com.google.firebase.encoders.u {

  private static final BooleanEncoder INSTANCE = new BooleanEncoder();

  private BooleanEncoder() {}

  public static com.google.firebase.encoders.u getInstance() {
    return INSTANCE;
  }

  @Override
  public void l(Object obj, Object context)
      throws IOException {
    // A non-Boolean argument throws ClassCastException here, while null passes the cast.
    EncoderConfig.access$11800((Boolean) obj, (com.google.firebase.encoders.o) context);
  }
}
