package com.fentalix.adsdk.mediaplayer.cache.file;

import java.io.File;
import java.io.IOException;

public interface DiskUsage {

  /**
   * Touches file. Touch can be used to calculate file's LRU.
   * @param file to be touched
   * @throws IOException if an I/O error occurs
   */
  void touch(File file) throws IOException;

}
