/*
 * Base for animatable values backed by a list of keyframes, built from either one fixed value or
 * an explicit list.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Maintains a generic list of keyframes.
 */
abstract class KeyframeList<V, O> implements AnimatableValue<V, O> {

  final List<Keyframe<V>> keyframes;

  KeyframeList(V value) {
    // A single static value becomes one keyframe in a fixed-size, immutable singleton list.
    this(Collections.singletonList(new Keyframe<>(value)));
  }

  KeyframeList(List<Keyframe<V>> keyframes) {
    this.keyframes = keyframes;
  }

  /**
   * An empty list prints as "", otherwise as "values=[...]" using each keyframe's toString.
   */
  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    if (!keyframes.isEmpty()) {
      sb.append("values=").append(Arrays.toString(keyframes.toArray()));
    }
    return sb.toString();
  }
}
