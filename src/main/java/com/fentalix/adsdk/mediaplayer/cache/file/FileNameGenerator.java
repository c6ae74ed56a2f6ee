package com.fentalix.adsdk.mediaplayer.cache.file;

public interface FileNameGenerator {

  /**
   * Returns generated file name for {@code url} to be used as file name in cache directory.
   *
   * @param url the url to generate name for
   * @return generated file name for {@code url}
   */
  String generate(String url);

}
