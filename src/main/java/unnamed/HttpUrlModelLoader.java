/*
 * Glide model loader that fetches a RemoteUrl as an InputStream. buildLoadData swaps the model for
 * an equal one already cached, then hands its URL and headers to HttpUrlFetcher through a
 * GlideUrl, with the timeout taken from the options. Loaders made by one Factory share its
 * 500-entry cache.
 */
package unnamed;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class HttpUrlModelLoader implements ModelLoader<RemoteUrl, InputStream> {
	/**
	 * Gives 2500 when the Options set no timeout; the key string is the one Glide's
	 * HttpGlideUrlLoader uses.
	 */
	public static final Option<Integer> TIMEOUT_OPTION = Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

	private final ModelCache<RemoteUrl, RemoteUrl> modelCache;

	public HttpUrlModelLoader(ModelCache<RemoteUrl, RemoteUrl> modelCache) {
		this.modelCache = modelCache;
	}

	@Override
	public LoadData<InputStream> buildLoadData(RemoteUrl model, int width, int height, Options options) {
		RemoteUrl url = model;
		if(this.modelCache != null) {
			// Both size arguments are 0, so the cache is keyed on the model alone; a miss stores
			// the model itself.
			url = modelCache.get(model, 0, 0);
			if(url == null) {
				this.modelCache.put(model, 0, 0, model);
				url = model;
			}
		}

		int timeout = options.get(TIMEOUT_OPTION).intValue();
		return new LoadData<>(url, new HttpUrlFetcher(new GlideUrl(url.getUrl(), url::getHeaders), timeout));
	}

	@Override
	public boolean handles(RemoteUrl paramRemoteUrl) {
		return true;
	}

	public static class Factory implements Transformer<RemoteUrl, InputStream> {
		private final ModelCache<RemoteUrl, RemoteUrl> cache = new ModelCache<>(500L);

		public Factory() {
		}

		@Override
		public ModelLoader<RemoteUrl, InputStream> transform(MultiModelLoaderFactory input) {
			return new HttpUrlModelLoader(this.cache);
		}

		@Override
		public void release() {
		}
	}
}
