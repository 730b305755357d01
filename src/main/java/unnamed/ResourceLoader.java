package unnamed;

import com.bumptech.glide.load.DataSource;

/**
 * Implementations produce a LoadResult of R from the given data source.
 */
public interface ResourceLoader<R> {

  LoadResult<R> load(final DataSource source, final boolean isFirst);

}
