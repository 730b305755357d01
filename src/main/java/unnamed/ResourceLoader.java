/*
 * Produces a Glide transition for a resource from its data source and first-load flag.
 */
package unnamed;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;

public interface ResourceLoader<R> {

  Transition<R> load(final DataSource source, final boolean isFirst);

}
