/*
 * A splash ad handle whose only operation is releasing it through destroy.
 */
package com.fentalix.adsdk.ads.splash;

public interface SplashAd {

    void destroy();

}
