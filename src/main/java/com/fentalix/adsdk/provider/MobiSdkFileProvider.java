package com.fentalix.adsdk.provider;

import android.support.v4.content.FileProvider;

/**
 * description ：sdk的fileprovider
 */
public class MobiSdkFileProvider extends FileProvider {
}
