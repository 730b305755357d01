/*
 * Supplies request headers, with a deprecated provider that always returns an empty map and a
 * default backed by Glide's LazyHeaders.
 */
package unnamed;

import com.bumptech.glide.load.model.LazyHeaders;

import java.util.Collections;
import java.util.Map;

public interface HeadersProvider {
    Map<String, String> getHeaders();

    @Deprecated
    HeadersProvider EMPTY = new HeadersProvider() {
        @Override
        public Map<String, String> getHeaders() {
            return Collections.emptyMap();
        }
    };

    /**
     * One LazyHeaders instance is built when the interface is initialised, and every call returns
     * its headers.
     */
    HeadersProvider DEFAULT = new LazyHeaders.Builder().build()::getHeaders;
}
