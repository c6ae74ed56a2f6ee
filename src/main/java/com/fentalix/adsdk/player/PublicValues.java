/*
 * Constant holder for media type suffixes (mp4, mp3, m3u8), a user-agent string, a permission
 * request code of 1 and a player height of 500.
 */
package com.fentalix.adsdk.player;

public class PublicValues {

  public static final String KEY_MP4 = "mp4";
  public static final String KEY_MP3 = "mp3";
  public static final String KEY_HLS = "m3u8";
  public static final String KEY_USER_AGENT = "exoplayer-codelab";
  public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 0x0001;
  public static final Integer PLAYER_HEIGHT = 500;
}
