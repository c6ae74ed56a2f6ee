package com.fentalix.adsdk.mediaplayer.cache;

import java.io.File;

/**
 * Listener for caching progress of source by proxy.
 */
public interface CacheListener {

  /**
   * Invokes when data for {@code url} cached to {@code cacheFile}.
   *
   * @param cacheFile          new cached source.
   * @param url                url for what this method is invoked in proxy.
   * @param percentsAvailable  approximately percents of caching.
   */
  void onCacheAvailable(File cacheFile, String url, int percentsAvailable);

}
