/*
 * Models an ad server response: a status code, a message and a list of ad entries, each holding
 * display text, images, tracking URL lists, an optional strategy block and an optional video
 * block. Only the nested parseAd method reads JSON, and it builds one ad entry at a time from an
 * org.json object. Its opt* getters never throw on a missing key: absent numbers become 0 and
 * absent strings become empty strings. Absent or empty arrays leave the matching list fields null,
 * and an absent nested object leaves its field null. The code, msg and ads fields of the outer
 * response are filled only through their setters. Each class in the tree declares Serializable,
 * and list fields are filled with ArrayList instances, so a parsed tree can go through Java
 * serialization.
 */
package com.fentalix.adsdk.net.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Outer response holder. Nothing here parses JSON into code, msg or ads, so a fresh instance has
 * code 0 and null ads and msg until a caller sets them.
 */
public class MobiAdEntry implements Serializable {
    private int code;
    private List<MobiAdListEntry> ads;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns the stored list reference itself, not a copy, so a caller that adds to or removes
     * from it changes this response's state.
     */
    public List<MobiAdListEntry> getAds() {
        return ads;
    }

    public void setAds(List<MobiAdListEntry> ads) {
        this.ads = ads;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * One ad. It is either built by parseAd from one JSON object, or filled field by field through
     * setters. List and nested-object fields stay null whenever the source JSON lacked them or had
     * empty arrays. A consumer must null-check img, every tracking list, tact and video_adm before
     * use.
     */
    public static class MobiAdListEntry implements Serializable {
        private int style_type;//样式类型
        private int style;//样式
        private int ctype;//内容类型
        private String adid;//广告ID
        private String pkg;//包名
        private String logo;
        private String desc;
        private String title;
        private List<MobiAdImageEntry> img;
        private String curl;//广告点击 URL
        private List<String> imp_track;//广告曝光 URL
        private List<String> clk_track;//广告点击 URL
        private List<String> start_download;//静默安装类下载开始时上报
        private List<String> finish_download;//静默安装类下载结束时上报
        private List<String> dlink_track;//静默安装类点击时上报
        private String dlink_durl;//静默安装类原始点击目标地址
        private String dlink_wurl;//静默安装类的白名单 URL
        private TactEntry tact;//策略控制
        private MobiAdVideoEntry video_adm; //视频广告content

        /**
         * Both sizes start at -1 when an entry is built with new. parseAd overwrites them with the
         * config's values, so -1 survives there only if the config itself returns -1.
         */
        private int expressViewAcceptedWidth = -1;
        private int expressViewAcceptedHeight = -1;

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
         * Builds one entry from a single ad object. Both arguments are dereferenced without
         * checks, so both must be non-null. The accepted width and height come from the config
         * rather than the JSON, so two ads parsed with the same config share the same size. Every
         * other field is read by key. The method always returns a new entry and never reuses one.
         */
        public static MobiAdListEntry parseAd(JSONObject optJSONObject, MobiAdConfig mobiAdConfig) {
            MobiAdListEntry entry = new MobiAdListEntry();
            // Config sizes are copied before any JSON is read. An entry therefore carries the
            // requesting configuration's size even if the JSON object is empty.
            entry.setExpressViewAcceptedWidth(mobiAdConfig.getExpressViewAcceptedWidth());
            entry.setExpressViewAcceptedHeight(mobiAdConfig.getExpressViewAcceptedHeight());
            // optInt yields 0 when a key is absent or its value cannot be converted to a number. A
            // missing style_type, style or ctype is therefore indistinguishable from an explicit
            // 0.
            entry.setStyle_type(optJSONObject.optInt("style_type"));
            entry.setStyle(optJSONObject.optInt("style"));
            entry.setCtype(optJSONObject.optInt("ctype"));
            // optString yields an empty string, not null, for an absent key. As a result adid,
            // pkg, logo, desc and title are non-null after parsing even when the JSON omits them.
            entry.setAdid(optJSONObject.optString("adid"));
            entry.setPkg(optJSONObject.optString("pkg"));
            entry.setLogo(optJSONObject.optString("logo"));
            entry.setDesc(optJSONObject.optString("desc"));
            entry.setTitle(optJSONObject.optString("title"));
            // The image list is created only for a present, non-empty array. For example, "img":
            // [] or no img key leaves getImg() returning null rather than an empty list.
            JSONArray img = optJSONObject.optJSONArray("img");
            if (img != null && img.length() > 0) {
                List<MobiAdImageEntry> imgs = new ArrayList<>();
                for (int i = 0; i < img.length(); i++) {
                    MobiAdImageEntry imageEntry = new MobiAdImageEntry();
                    // Each array element is read as an object carrying url, w and h. A missing w
                    // or h becomes 0, and a missing url becomes an empty string. Images keep the
                    // JSON order.
                    JSONObject jsonObjectImg = img.optJSONObject(i);
                    imageEntry.setUrl(jsonObjectImg.optString("url"));
                    imageEntry.setW(jsonObjectImg.optInt("w"));
                    imageEntry.setH(jsonObjectImg.optInt("h"));
                    imgs.add(imageEntry);
                }
                entry.setImg(imgs);
            }
            // curl is a single string, unlike the click tracking list read below. Absent, it
            // becomes an empty string.
            entry.setCurl(optJSONObject.optString("curl"));
            // Every tracking list below follows the same pattern. The list exists only for a
            // present, non-empty array, and elements are copied in order through optString(i), so
            // a numeric element such as 5 is stored as "5". For example, "imp_track": ["a","b"]
            // gives a two-element list, and "imp_track": [] leaves the field null.
            JSONArray imp_track = optJSONObject.optJSONArray("imp_track");
            if (imp_track != null && imp_track.length() > 0) {
                List<String> imp_tracks = new ArrayList<>();
                for (int i = 0; i < imp_track.length(); i++) {
                    imp_tracks.add(imp_track.optString(i));
                }
                entry.setImp_track(imp_tracks);
            }
            // Click tracking URLs are kept apart from impression URLs. An ad with only one of the
            // two arrays ends up with the other list null.
            JSONArray clk_track = optJSONObject.optJSONArray("clk_track");
            if (clk_track != null && clk_track.length() > 0) {
                List<String> clk_tracks = new ArrayList<>();
                for (int i = 0; i < clk_track.length(); i++) {
                    clk_tracks.add(clk_track.optString(i));
                }
                entry.setClk_track(clk_tracks);
            }
            // Download start and finish URL lists are read independently of each other. Either can
            // be null while the other is filled.
            JSONArray start_download = optJSONObject.optJSONArray("start_download");
            if (start_download != null && start_download.length() > 0) {
                List<String> start_downloads = new ArrayList<>();
                for (int i = 0; i < start_download.length(); i++) {
                    start_downloads.add(start_download.optString(i));
                }
                entry.setStart_download(start_downloads);
            }
            JSONArray finish_download = optJSONObject.optJSONArray("finish_download");
            if (finish_download != null && finish_download.length() > 0) {
                List<String> finish_downloads = new ArrayList<>();
                for (int i = 0; i < finish_download.length(); i++) {
                    finish_downloads.add(finish_download.optString(i));
                }
                entry.setFinish_download(finish_downloads);
            }
            // The dlink tracking list follows the same present-and-non-empty rule as the other
            // tracking lists.
            JSONArray dlink_track = optJSONObject.optJSONArray("dlink_track");
            if (dlink_track != null && dlink_track.length() > 0) {
                List<String> dlink_tracks = new ArrayList<>();
                for (int i = 0; i < dlink_track.length(); i++) {
                    dlink_tracks.add(dlink_track.optString(i));
                }
                entry.setDlink_track(dlink_tracks);
            }
            // dlink_durl and dlink_wurl are plain strings and become empty strings when absent,
            // never null.
            entry.setDlink_durl(optJSONObject.optString("dlink_durl"));
            entry.setDlink_wurl(optJSONObject.optString("dlink_wurl"));
            // The strategy block is set only when "tact" holds a JSON object. If the key is
            // missing or holds another type, optJSONObject returns null and tact stays null. Any
            // of its three keys that is absent becomes 0.
            JSONObject jsonObject = optJSONObject.optJSONObject("tact");
            if (jsonObject != null) {
                TactEntry tactEntry = new TactEntry();
                tactEntry.setPcache(jsonObject.optInt("pcache"));
                tactEntry.setFreq_time(jsonObject.optInt("freq_time"));
                tactEntry.setFreq_count(jsonObject.optInt("freq_count"));
                entry.setTact(tactEntry);
            }
            // The video block is set only when "video_adm" is a JSON object. When it is, a video
            // entry is always attached, even if every key inside it is missing, in which case its
            // strings are empty and its lists null.
            JSONObject jsonObjectVideo = optJSONObject.optJSONObject("video_adm");
            if (jsonObjectVideo != null) {
                MobiAdVideoEntry videoEntry = new MobiAdVideoEntry();
                // The JSON key is video_url, but it is stored through setVideo_ur. Code that looks
                // up the field by the JSON key name will not match the accessor name.
                videoEntry.setVideo_ur(jsonObjectVideo.optString("video_url"));
                videoEntry.setLogo(jsonObjectVideo.optString("logo"));
                videoEntry.setDesc(jsonObjectVideo.optString("desc"));
                videoEntry.setTitle(jsonObjectVideo.optString("title"));
                videoEntry.setButton(jsonObjectVideo.optString("button"));

                // The five playback progress lists are start, first quarter, mid, third quarter
                // and finish, followed by skip. Each is read independently with the
                // present-and-non-empty rule, so any subset may be null.
                JSONArray start_play = jsonObjectVideo.optJSONArray("start_play");
                if (start_play != null && start_play.length() > 0) {
                    List<String> start_plays = new ArrayList<>();
                    for (int i = 0; i < start_play.length(); i++) {
                        start_plays.add(start_play.optString(i));
                    }
                    videoEntry.setStart_play(start_plays);
                }

                JSONArray first_quarter_play = jsonObjectVideo.optJSONArray("first_quarter_play");
                if (first_quarter_play != null && first_quarter_play.length() > 0) {
                    List<String> first_quarter_plays = new ArrayList<>();
                    for (int i = 0; i < first_quarter_play.length(); i++) {
                        first_quarter_plays.add(first_quarter_play.optString(i));
                    }
                    videoEntry.setFirst_quarter_play(first_quarter_plays);
                }

                JSONArray mid_play = jsonObjectVideo.optJSONArray("mid_play");
                if (mid_play != null && mid_play.length() > 0) {
                    List<String> mid_plays = new ArrayList<>();
                    for (int i = 0; i < mid_play.length(); i++) {
                        mid_plays.add(mid_play.optString(i));
                    }
                    videoEntry.setMid_play(mid_plays);
                }

                JSONArray third_quarter_play = jsonObjectVideo.optJSONArray("third_quarter_play");
                if (third_quarter_play != null && third_quarter_play.length() > 0) {
                    List<String> third_quarter_plays = new ArrayList<>();
                    for (int i = 0; i < third_quarter_play.length(); i++) {
                        third_quarter_plays.add(third_quarter_play.optString(i));
                    }
                    videoEntry.setThird_quarter_play(third_quarter_plays);
                }

                JSONArray finish_play = jsonObjectVideo.optJSONArray("finish_play");
                if (finish_play != null && finish_play.length() > 0) {
                    List<String> finish_plays = new ArrayList<>();
                    for (int i = 0; i < finish_play.length(); i++) {
                        finish_plays.add(finish_play.optString(i));
                    }
                    videoEntry.setFinish_play(finish_plays);
                }

                JSONArray skip_play = jsonObjectVideo.optJSONArray("skip_play");
                if (skip_play != null && skip_play.length() > 0) {
                    List<String> skip_plays = new ArrayList<>();
                    for (int i = 0; i < skip_play.length(); i++) {
                        skip_plays.add(skip_play.optString(i));
                    }
                    videoEntry.setSkip_play(skip_plays);
                }

                // These imp_track and clk_track keys are read from inside the video object. They
                // are stored on the video entry, apart from the same-named lists on the ad entry
                // read earlier, so the two sets never merge.
                JSONArray imp_track2 = jsonObjectVideo.optJSONArray("imp_track");
                if (imp_track2 != null && imp_track2.length() > 0) {
                    List<String> imp_tracks2 = new ArrayList<>();
                    for (int i = 0; i < imp_track2.length(); i++) {
                        imp_tracks2.add(imp_track2.optString(i));
                    }
                    videoEntry.setImp_track(imp_tracks2);
                }

                JSONArray clk_track2 = jsonObjectVideo.optJSONArray("clk_track");
                if (clk_track2 != null && clk_track2.length() > 0) {
                    List<String> clk_tracks2 = new ArrayList<>();
                    for (int i = 0; i < clk_track2.length(); i++) {
                        clk_tracks2.add(clk_track2.optString(i));
                    }
                    videoEntry.setClk_track(clk_tracks2);
                }
                // The video entry is attached only after all its lists are filled. A reader of the
                // returned entry therefore never sees a half-built video block.
                entry.setVideo_adm(videoEntry);
            }
            return entry;
        }

        public int getStyle_type() {
            return style_type;
        }

        public void setStyle_type(int style_type) {
            this.style_type = style_type;
        }

        public int getStyle() {
            return style;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public int getCtype() {
            return ctype;
        }

        public void setCtype(int ctype) {
            this.ctype = ctype;
        }

        public String getAdid() {
            return adid;
        }

        public void setAdid(String adid) {
            this.adid = adid;
        }

        public String getPkg() {
            return pkg;
        }

        public void setPkg(String pkg) {
            this.pkg = pkg;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<MobiAdImageEntry> getImg() {
            return img;
        }

        public void setImg(List<MobiAdImageEntry> img) {
            this.img = img;
        }

        public String getCurl() {
            return curl;
        }

        public void setCurl(String curl) {
            this.curl = curl;
        }

        public List<String> getImp_track() {
            return imp_track;
        }

        public void setImp_track(List<String> imp_track) {
            this.imp_track = imp_track;
        }

        public List<String> getClk_track() {
            return clk_track;
        }

        public void setClk_track(List<String> clk_track) {
            this.clk_track = clk_track;
        }

        public List<String> getStart_download() {
            return start_download;
        }

        public void setStart_download(List<String> start_download) {
            this.start_download = start_download;
        }

        public List<String> getFinish_download() {
            return finish_download;
        }

        public void setFinish_download(List<String> finish_download) {
            this.finish_download = finish_download;
        }

        public List<String> getDlink_track() {
            return dlink_track;
        }

        public void setDlink_track(List<String> dlink_track) {
            this.dlink_track = dlink_track;
        }

        public String getDlink_durl() {
            return dlink_durl;
        }

        public void setDlink_durl(String dlink_durl) {
            this.dlink_durl = dlink_durl;
        }

        public String getDlink_wurl() {
            return dlink_wurl;
        }

        public void setDlink_wurl(String dlink_wurl) {
            this.dlink_wurl = dlink_wurl;
        }

        public TactEntry getTact() {
            return tact;
        }

        public void setTact(TactEntry tact) {
            this.tact = tact;
        }

        public MobiAdVideoEntry getVideo_adm() {
            return video_adm;
        }

        public void setVideo_adm(MobiAdVideoEntry video_adm) {
            this.video_adm = video_adm;
        }
    }


    /**
     * Three integer strategy values taken from the "tact" object. They default to 0 when absent,
     * and nothing in this code interprets them.
     */
    public static class TactEntry implements Serializable {
        private int pcache;
        private int freq_time;
        private int freq_count;

        public int getPcache() {
            return pcache;
        }

        public void setPcache(int pcache) {
            this.pcache = pcache;
        }

        public int getFreq_time() {
            return freq_time;
        }

        public void setFreq_time(int freq_time) {
            this.freq_time = freq_time;
        }

        public int getFreq_count() {
            return freq_count;
        }

        public void setFreq_count(int freq_count) {
            this.freq_count = freq_count;
        }
    }

    /**
     * One ad image. w and h hold the JSON integers as given and default to 0 when absent, so a 0
     * size means unknown rather than an empty image.
     */
    public static class MobiAdImageEntry implements Serializable {
        private String url;
        private int w;
        private int h;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }

        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }
    }

    /**
     * Video ad content with its own text fields and per-event tracking URL lists. parseAd fills it
     * from "video_adm", and its list fields stay null when the matching arrays are absent or
     * empty.
     */
    public static class MobiAdVideoEntry implements Serializable {
        private String video_ur; /*视屏播放地址*/
        private String logo;/*Logo 图片地址*/
        private String desc; /*广告描述*/
        private String title; /*标题*/
        private String button; /*按钮文案*/

        private List<String> start_play; /*视屏播放开始时，上报*/
        private List<String> first_quarter_play;
        private List<String> mid_play;
        private List<String> third_quarter_play;
        private List<String> finish_play; /*完整播放完时，上报*/
        private List<String> skip_play;/**跳过时，上报*/
        private List<String> imp_track; /**曝光时，上报*/
        private List<String> clk_track;/**点击时，上报*/

        /**
         * Not read from JSON. It stays false for every parsed entry unless a caller sets it
         * afterwards, and it goes through serialization with the rest of the entry.
         */
        private boolean volumeType = false;//是否使用静音播放

        public boolean isVolumeType() {
            return volumeType;
        }

        public void setVolumeType(boolean volumeType) {
            this.volumeType = volumeType;
        }

        public String getVideo_ur() {
            return video_ur;
        }

        public void setVideo_ur(String video_ur) {
            this.video_ur = video_ur;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getButton() {
            return button;
        }

        public void setButton(String button) {
            this.button = button;
        }

        public List<String> getStart_play() {
            return start_play;
        }

        public void setStart_play(List<String> start_play) {
            this.start_play = start_play;
        }

        public List<String> getFirst_quarter_play() {
            return first_quarter_play;
        }

        public void setFirst_quarter_play(List<String> first_quarter_play) {
            this.first_quarter_play = first_quarter_play;
        }

        public List<String> getMid_play() {
            return mid_play;
        }

        public void setMid_play(List<String> mid_play) {
            this.mid_play = mid_play;
        }

        public List<String> getThird_quarter_play() {
            return third_quarter_play;
        }

        public void setThird_quarter_play(List<String> third_quarter_play) {
            this.third_quarter_play = third_quarter_play;
        }

        public List<String> getFinish_play() {
            return finish_play;
        }

        public void setFinish_play(List<String> finish_play) {
            this.finish_play = finish_play;
        }

        public List<String> getSkip_play() {
            return skip_play;
        }

        public void setSkip_play(List<String> skip_play) {
            this.skip_play = skip_play;
        }

        /**
         * Returns the video-level impression list, distinct from the ad-level one on the ad entry.
         * It is null when the video object had no non-empty imp_track array.
         */
        public List<String> getImp_track() {
            return imp_track;
        }

        public void setImp_track(List<String> imp_track) {
            this.imp_track = imp_track;
        }

        /**
         * Returns the video-level click list, which is null when the video object had no non-empty
         * clk_track array, whatever the ad-level click list holds.
         */
        public List<String> getClk_track() {
            return clk_track;
        }

        public void setClk_track(List<String> clk_track) {
            this.clk_track = clk_track;
        }
    }
}
