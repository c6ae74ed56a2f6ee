package com.fentalix.adsdk.mediaplayer.cache.sourcestorage;

import com.fentalix.adsdk.mediaplayer.cache.SourceInfo;

public interface SourceInfoStorage {

  /**
   * Returns meta about cached source by specified {@code url}.
   *
   * @param url the url of source
   * @return meta about cached source
   */
  SourceInfo get(String url);

  /**
   * Inserts or updates source info.
   * @param url the url of source
   * @param sourceInfo source info to insert or update
   */
  void put(String url, SourceInfo sourceInfo);

  void release();
}
