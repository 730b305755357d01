// Stand-in for the sticker kit's BitmojiDownloader (the kit is not served): Picasso's downloader
// for sticker images, handing the requests to the served OkHttp3Downloader over the kit's client.
package com.dorberel.kit.sdk.bitmoji.networking;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttp3Downloader;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BitmojiDownloader implements Downloader {

  private final OkHttp3Downloader downloader;

  public BitmojiDownloader(OkHttpClient client) {
    this.downloader = new OkHttp3Downloader(client);
  }

  @Override
  public Response load(Request request) throws IOException {
    return downloader.load(request);
  }

  @Override
  public void shutdown() {
    downloader.shutdown();
  }
}
