/*
 * Writes a Boolean to an encoder context as a primitive boolean.
 */
package unnamed;

import java.io.IOException;

final class BooleanEncoder implements com.google.firebase.encoders.ValueEncoder<Boolean> {

  /**
   * This single shared instance is created eagerly; the private constructor makes getInstance the
   * only way to reach an instance.
   */
  private static final BooleanEncoder INSTANCE = new BooleanEncoder();

  private BooleanEncoder() {}

  public static com.google.firebase.encoders.ValueEncoder<Boolean> getInstance() {
    return INSTANCE;
  }

  @Override
  public void encode(Boolean obj, com.google.firebase.encoders.ValueEncoderContext context)
      throws IOException {
    // A null value throws NullPointerException when it is unboxed.
    context.add((boolean) obj);
  }
}
