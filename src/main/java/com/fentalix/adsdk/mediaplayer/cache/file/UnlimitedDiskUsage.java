/*
 * A DiskUsage whose touch ignores every file, so it keeps no usage record.
 */
package com.fentalix.adsdk.mediaplayer.cache.file;

import java.io.File;
import java.io.IOException;

public class UnlimitedDiskUsage implements DiskUsage {

  @Override
  public void touch(File file) throws IOException {
    // do nothing
  }

}
