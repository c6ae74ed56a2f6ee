/*
 * Wraps one loaded full-screen video ad and shows it by starting FullVideoActivity with the ad
 * entry as an intent extra. Before starting the activity, it hands its inner FullAdListener to the
 * activity through a static setter, so the activity's playback events land in that listener. The
 * listener forwards show, click, close, completion, error and skip events to the app listener set
 * with setFullScreenVideoListenner. It also reports playback milestones, clicks and download
 * stages by passing the entry's tracking data to MobiApi.uploadTrack.
 */
package com.fentalix.adsdk.net.ads.fullscreenvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fentalix.adsdk.ads.fullrewardvideo.MobiFullScreenVideoListenner;
import com.fentalix.adsdk.net.MobiApi;
import com.fentalix.adsdk.net.bean.MobiAdEntry;
import com.fentalix.adsdk.receiver.MibiDownloadListener;
import com.fentalix.adsdk.utility.AdClickUtils;

public class FullScreenVideoAd {

    private String TAG = FullScreenVideoAd.class.getSimpleName();
    private Context mContext;
    /**
     * The one ad this object shows, and the source of every tracking value the inner listener
     * uploads.
     */
    private MobiAdEntry.MobiAdListEntry entry;
    /**
     * Read each time an event arrives, so a listener set after showFullScreenVideoAd still
     * receives the later events.
     */
    private MobiFullScreenVideoListenner fullScreenVideoListenner;
    private FullAdListener fullAdListener;

    public FullScreenVideoAd(Context mContext, MobiAdEntry.MobiAdListEntry data) {
        this.mContext = mContext;
        this.entry = data;
        fullAdListener = new FullAdListener();
    }

    public void setFullScreenVideoListenner(MobiFullScreenVideoListenner fullScreenVideoListenner) {
        this.fullScreenVideoListenner = fullScreenVideoListenner;
    }

    public void showFullScreenVideoAd(Activity activity) {

        Intent intent = new Intent(activity, FullVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (entry != null) {
            // The activity reads this back with getSerializableExtra under the same "ENTRY" key;
            // without it the activity fills in no ad content and sets no video path.
            intent.putExtra("ENTRY", entry);

        }
        if (fullAdListener != null) {
            // Must come before startActivity, because the activity reports onAdShow to this static
            // listener from onCreate.
            FullVideoActivity.setListener(fullAdListener);

        }
        activity.startActivity(intent);


    }

    private class FullAdListener implements MobiFullScreenVideoListenner, MibiDownloadListener {
        private AdClickUtils adClickUtils;

        public FullAdListener() {
            // AdClickUtils is given this object, which also implements MibiDownloadListener.
            adClickUtils = new AdClickUtils(this);
        }


        @Override
        public void onAdShow() {
            if (fullScreenVideoListenner != null) {
                fullScreenVideoListenner.onAdShow();
            }

            if (entry != null) {
                MobiApi.uploadTrack(entry.getImp_track());

            }
        }

        /**
         * The start, quarter, half and threeQuarters milestones only upload tracking and are not
         * forwarded to the app listener.
         */
        @Override
        public void start() {
            if (entry != null && entry.getVideo_adm() != null) {
                MobiApi.uploadTrack(entry.getVideo_adm().getStart_play());

            }
        }


        @Override
        public void onAdVideoBarClick() {
            if (fullScreenVideoListenner != null) {
                fullScreenVideoListenner.onAdVideoBarClick();
            }
            if (entry != null) {
                // The entry's ctype is passed to AdClickUtils first, and the click tracking is
                // uploaded after it.
                adClickUtils.clickAd(entry.getCtype(), entry);
                MobiApi.uploadTrack(entry.getClk_track());
            }
        }

        /**
         * Close events, like video errors below, are only forwarded; no tracking value is uploaded
         * for either.
         */
        @Override
        public void onAdClose() {
            if (fullScreenVideoListenner != null) {
                fullScreenVideoListenner.onAdClose();
            }
        }

        @Override
        public void onVideoComplete() {
            if (fullScreenVideoListenner != null) {
                fullScreenVideoListenner.onVideoComplete();
            }

            if (entry != null && entry.getVideo_adm() != null) {
                MobiApi.uploadTrack(entry.getVideo_adm().getFinish_play());

            }


        }

        @Override
        public void onVideoError() {
            if (fullScreenVideoListenner != null) {
                fullScreenVideoListenner.onVideoError();
            }
        }

        @Override
        public void onSkippedVideo() {
            if (fullScreenVideoListenner != null) {
                fullScreenVideoListenner.onSkippedVideo();
            }

            if (entry != null && entry.getVideo_adm() != null) {
                MobiApi.uploadTrack(entry.getVideo_adm().getSkip_play());

            }
        }

        @Override
        public void quarter() {

            if (entry != null && entry.getVideo_adm() != null) {
                MobiApi.uploadTrack(entry.getVideo_adm().getFirst_quarter_play());

            }
        }

        @Override
        public void half() {
            if (entry != null && entry.getVideo_adm() != null) {
                MobiApi.uploadTrack(entry.getVideo_adm().getMid_play());

            }
        }

        @Override
        public void threeQuarters() {
            if (entry != null && entry.getVideo_adm() != null) {
                MobiApi.uploadTrack(entry.getVideo_adm().getThird_quarter_play());

            }
        }

        /**
         * Download stages upload the entry's start and finish download tracking; downloadId and
         * uri are not used.
         */
        @Override
        public void onDownloadFinished(String downloadId, Uri uri) {
            if (entry != null) {
                MobiApi.uploadTrack(entry.getFinish_download());

            }
        }

        @Override
        public void onDownloadStart() {
            if (entry != null) {
                MobiApi.uploadTrack(entry.getStart_download());

            }
        }

        @Override
        public void onInstalled(String pkg) {
            if (entry != null) {
                // After an install, the entry and its ctype go to AdClickUtils again, with no
                // tracking upload.
                adClickUtils.clickAd(entry.getCtype(), entry);
            }
        }
    }
}
