package com.fentalix.adsdk.net.bean;

/**
 * 广告样式描述
 */
public interface MobiAdStyle {
    //模板渲染-图文信息流
    int NATIVE_EXPRESS_TXT_IMAGE = 10201;
    //模板渲染-图文信息流3图
    int NATIVE_EXPRESS_IMAGE_THREE = 10211;


    //模板渲染-左文右图信息流
    int NATIVE_EXPRESS_LEFT_TXT_RIGHT_IMAGE = 10212;

    //模板渲染-开屏
    int SPLASH_FULL = 10602;

    //模板渲染-激励视频
    int REWARD = 10301;

    //模板渲染-全屏视频
    int FULL = 10401;
}
