/*
 * Plain holder for one ad request's settings: the slot id, how many ads to ask for, the type code
 * and the express view's accepted size. It has only a default constructor and getters and setters,
 * with no checks on any value.
 */
package com.fentalix.adsdk.net.bean;

/**
 * 广告配置，包含广告应用【广告位】ID,广告加载数量，广告类型等
 */
public class MobiAdConfig {

    /**
     * Type codes for the adType field. The values are fixed numbers, not an enum.
     */
    public interface AdType{
        int NATIVE_EXPRESS_AD = 102;
        int INTERSTITIAL_AD = 105;
        int SPLASH_AD = 106;
    }

    /**
     * 广告位ID
     */
    private String codeId;
    /**
     * 广告数量
     */
    private int adCount;

    /**
     * 广告类型
     */
    private int adType;

    /**
     * 针对信息流广告的参数：进入页面时ExpressView的接收宽度
     */
    private int expressViewAcceptedWidth;
    /**
     * 针对信息流广告的参数：进入页面时ExpressView的接收高度
     */
    private int expressViewAcceptedHeight;


    /**
     * Leaves every field at its default, null for codeId and 0 for the numbers, until the setters
     * are called.
     */
    public MobiAdConfig() {
    }


    /**
     * Returns 0 if setAdType was never called, and 0 matches none of the AdType codes.
     */
    public int getAdType() {
        return adType;
    }

    /**
     * Any int is accepted, including values outside AdType.
     */
    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public int getExpressViewAcceptedWidth() {
        return expressViewAcceptedWidth;
    }

    public void setExpressViewAcceptedWidth(int expressViewAcceptedWidth) {
        this.expressViewAcceptedWidth = expressViewAcceptedWidth;
    }

    public int getExpressViewAcceptedHeight() {
        return expressViewAcceptedHeight;
    }

    public void setExpressViewAcceptedHeight(int expressViewAcceptedHeight) {
        this.expressViewAcceptedHeight = expressViewAcceptedHeight;
    }
}
