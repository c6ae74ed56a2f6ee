/*
 * Marker type with no methods, extended by the ad listener interfaces here.
 */
package com.fentalix.adsdk.listener;

public interface CommonAdListener {
}
