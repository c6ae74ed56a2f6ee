/*
 * Empty player view class with no fields or methods.
 */
package com.fentalix.adsdk.player;

public class AndExoPlayerView {

}
