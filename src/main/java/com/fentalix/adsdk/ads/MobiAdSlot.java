/*
 * Holds the parameters of one ad request: code ID, ad count and the accepted width and height for
 * express views, which MobiAdLoader copies into a MobiAdConfig.
 */
package com.fentalix.adsdk.ads;

public class MobiAdSlot {
    private String codeId;//广告ID
    private int adCount;//加载广告数量
    private int expressViewAcceptedWidth;// 开屏广告或模版广告（信息流、开屏、插屏、全屏视频）的宽高
    private int expressViewAcceptedHeight;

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

    /**
     * Builder width and height default to -1, while new MobiAdSlot() leaves them at the int
     * default 0; adCount is 0 either way unless set. Each setter returns the builder for chaining.
     */
    public static class Builder {
        private String codeId;//广告ID
        private int adCount;//加载广告数量
        private int expressViewAcceptedWidth = -1;// 开屏广告或模版广告（信息流、开屏、插屏、全屏视频）的宽高
        private int expressViewAcceptedHeight = -1;

        /**
         * 开屏广告或模版广告（信息流、开屏、插屏、全屏视频）的宽高
         */
        public MobiAdSlot.Builder setExpressViewAcceptedSize(int expressViewAcceptedWidth, int expressViewAcceptedHeight) {
            this.expressViewAcceptedWidth = expressViewAcceptedWidth;
            this.expressViewAcceptedHeight = expressViewAcceptedHeight;
            return this;
        }

        /**
         * 广告代码ID
         */
        public MobiAdSlot.Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /**
         * 广告数量
         */
        public MobiAdSlot.Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        /**
         * Copies the builder's current values into a new slot, so later setter calls leave built
         * slots unchanged; setCodeId(id).setAdCount(1).build() gives width and height -1.
         */
        public MobiAdSlot build() {
            MobiAdSlot adCode = new MobiAdSlot();
            adCode.codeId = codeId;
            adCode.adCount = adCount;
            adCode.expressViewAcceptedWidth = expressViewAcceptedWidth;
            adCode.expressViewAcceptedHeight = expressViewAcceptedHeight;
            return adCode;
        }

    }
}
