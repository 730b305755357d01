/*
 * Builds a Glide ModelLoader from T to Y out of a MultiModelLoaderFactory, and has a release
 * method.
 */
package unnamed;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public interface Transformer<T, Y> {

  ModelLoader<T, Y> transform(MultiModelLoaderFactory input);

  void release();
}
