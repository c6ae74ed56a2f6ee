package com.fentalix.adsdk.mediaplayer.cache.headers;

import java.util.Map;

public interface HeaderInjector {

  /**
   * Invoked for each proxy request to inject headers.
   *
   * @param url to inject headers
   * @return map with headers to be injected
   */
  Map<String, String> addHeaders(String url);

}
