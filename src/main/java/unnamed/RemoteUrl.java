/*
 * Image-loading key for a remote address given as either a string or a URL, paired with request
 * headers. equals and hashCode use the address text plus the headers. The disk-cache key uses only
 * the address bytes, so entries that differ only in headers share a disk entry without being
 * equal. getSafeUrl and toURL build a percent-encoded form lazily and cache it.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;

public class RemoteUrl implements Key {
  private final String stringValue;

  private final URL urlValue;

  private final HeadersProvider headers;
  /**
   * Computed lazily; threads that race here compute identical bytes, so either result may be kept.
   */
  private volatile byte[] cacheKeyBytes;

  private String stringUrl;

  private URL url;

  /**
   * Zero means not yet computed, so an address whose combined hash really is 0 is recomputed on
   * every call.
   */
  private int hashCode;

  public RemoteUrl(String url) {
    this(url, HeadersProvider.DEFAULT);
  }

  /**
   * Exactly one of stringValue and urlValue is set, and getUrl reads whichever is present.
   */
  public RemoteUrl(String url, HeadersProvider headers) {
    this.urlValue = null;
    this.stringValue = Preconditions.checkNotEmpty(url);
    this.headers = Preconditions.checkNotNull(headers);
  }

  public RemoteUrl(URL url) {
    this(url, HeadersProvider.DEFAULT);
  }

  public RemoteUrl(URL url, HeadersProvider headers) {
    this.urlValue = Preconditions.checkNotNull(url);
    this.stringValue = null;
    this.headers = Preconditions.checkNotNull(headers);
  }

  private URL buildUrl() throws MalformedURLException {
    if (url == null) {
      url = new URL(buildSafeUrl());
    }
    return url;
  }

  private byte[] getCacheKeyBytes() {
    if (cacheKeyBytes == null) {
      cacheKeyBytes = getUrl().getBytes(CHARSET);
    }
    return cacheKeyBytes;
  }

  private String buildSafeUrl() {
    // Uri.encode escapes everything except letters, digits and the listed characters. A space
    // becomes "%20", while "%" is kept so existing escapes are not encoded twice.
    if (TextUtils.isEmpty(stringUrl)) {
      final String wrapped = stringValue;
      this.stringUrl = Uri.encode(TextUtils.isEmpty(wrapped) ? Preconditions.checkNotNull(urlValue).toString() : wrapped, "@#&=*+-_.,:!?()/~'%;$");
    }
    return stringUrl;
  }

  public String getUrl() {
    return stringValue == null
            ? Preconditions.checkNotNull(urlValue).toString() : stringValue;
  }

  public URL toURL() throws MalformedURLException {
    return buildUrl();
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    messageDigest.update(getCacheKeyBytes());
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof RemoteUrl)) {
      return false;
    }
    final RemoteUrl that = (RemoteUrl) o;
    return getUrl().equals(that.getUrl()) && headers.equals(that.headers);
  }

  @Override
  public int hashCode() {
    if (hashCode == 0) {
      hashCode = getUrl().hashCode();
      hashCode = 31 * hashCode + headers.hashCode();
    }
    return hashCode;
  }

  public String getSafeUrl() {
    return buildSafeUrl();
  }

  @Override
  public String toString() {
    return getUrl();
  }

  public Map<String, String> getHeaders() {
    return headers.getHeaders();
  }
}
