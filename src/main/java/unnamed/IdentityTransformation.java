/*
 * Transcoder that hands back the same resource it receives, for when input and output types match.
 * One shared instance serves every type.
 */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * A {@link Transcoder} that returns the given {@link Resource} unchanged.
 */
public class IdentityTransformation<Z> implements ResourceTranscoder<Z, Z> {

  private static final IdentityTransformation<?> INSTANCE = new IdentityTransformation<>();

  public static <Z> ResourceTranscoder<Z, Z> identity() {
    // The unchecked cast works for any Z because transcode only returns its argument.
    return (ResourceTranscoder<Z, Z>) INSTANCE;
  }

  @Override
  public Resource<Z> transcode(Resource<Z> resource, Options options) {
    return resource;
  }
}
