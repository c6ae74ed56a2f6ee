/*
 * Plays one full-screen video ad, then shows an end page with the app's logo, title, description,
 * button and a close control. The ad entry comes in through the intent and the event listener
 * through the static setListener, and both stay in static fields until onDestroy clears them. Once
 * the player is prepared, the video starts, a countdown of the video's length brings up the end
 * page, and a five-second timer reveals the skip button. Progress, clicks, skip, completion and
 * errors are reported to the listener. The back key is swallowed, so the end page's close button
 * is what finishes the activity.
 */
package com.fentalix.adsdk.net.ads.fullscreenvideo;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.adsdk.MobiSdk;
import com.fentalix.adsdk.R;
import com.fentalix.adsdk.ads.fullrewardvideo.MobiFullScreenVideoListenner;
import com.fentalix.adsdk.imageload.ImageLoader;
import com.fentalix.adsdk.mediaplayer.TextureVideoView;
import com.fentalix.adsdk.mediaplayer.cache.HttpProxyCacheServer;
import com.fentalix.adsdk.net.bean.MobiAdEntry;
import com.fentalix.adsdk.net.bean.MobiAdStyle;
import com.fentalix.adsdk.utility.DeviceUtils;
import com.fentalix.adsdk.widget.CountDownTimer;

public class FullVideoActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = FullVideoActivity.this.getClass().getSimpleName();

    private TextureVideoView textureVideoView;
    /**
     * Set in onStop when the video is paused, so onResume restarts playback only if playback was
     * paused there.
     */
    private boolean isPause = false;
    /**
     * Set once the video completes, fails or is skipped; from then on onResume leaves the video
     * and timers alone.
     */
    private boolean isFinish = false;
    /**
     * Static so that a listener passed to setListener before startActivity reaches the new
     * instance; onDestroy sets it back to null.
     */
    private static MobiFullScreenVideoListenner mlistener;

    /**
     * Also static; onCreate overwrites it from the "ENTRY" extra and onDestroy sets it to null.
     */
    private static MobiAdEntry.MobiAdListEntry adEntry;

    private ImageView video_close;
    private ImageView app_icon;
    private TextView app_name;
    private TextView app_des;
    private TextView btn_track;
    private TextView time_down;
    private CountDownTimer mTimer;
    private CountDownTimer skipTimer;
    private RelativeLayout countdown_item;
    private ImageView app_smallicon;
    private FrameLayout sounds_layout;
    private ImageView sounds_icon;

    private ImageView item_app_icon;
    private TextView item_app_name;
    private TextView item_app_des;
    private TextView item_btn_down;
    private RelativeLayout itme_layout;
    private FrameLayout end_page;
    private TextView tv_skill;
    private ContentLoadingProgressBar mobi_video_progressBar;

    /**
     * FULL means portrait with the vertical end page, and any other value means landscape with the
     * landscape end page; it stays 0 when no entry arrives.
     */
    private int style;


    private View endView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_video);
        adEntry = (MobiAdEntry.MobiAdListEntry) getIntent().getSerializableExtra("ENTRY");
        if (adEntry != null) {
            style = adEntry.getStyle();
            if (style == MobiAdStyle.FULL) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        }
        initView();


    }

    /**
     * 结束页面倒计时
     */
    private void countDown(long time) {
        countdown_item.setVisibility(View.VISIBLE);
        // The null check keeps a second onPrepared from starting another timer while one is
        // running.
        if (mTimer == null) {

            // Runs for the given number of seconds with one tick per second; onTick shows whole
            // seconds, so 14,500 ms remaining displays 14.
            mTimer = new CountDownTimer(time * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int remainTime = (int) (millisUntilFinished / 1000);
                    time_down.setText(String.valueOf(remainTime));
                }

                @Override
                public void onFinish() {

                    // Clearing the field lets countDown start a fresh timer later; changeView then
                    // brings up the end page.
                    mTimer.cancel();
                    mTimer = null;
                    changeView();

                }
            };
            mTimer.start();

        }
    }

    /**
     * 播放完成后更换布局
     */
    private void changeView() {
        // Hides the skip button and the countdown and shows the end page, whose close button is
        // the only control that calls finish.
        tv_skill.setVisibility(View.GONE);
        countdown_item.setVisibility(View.GONE);
        end_page.setVisibility(View.VISIBLE);
    }

    /**
     * 跳过倒计时
     */
    private void skipCountDown(long time) {
        if (skipTimer == null) {

            // No per-tick work is needed; only the end matters, when the skip button becomes
            // visible.
            skipTimer = new CountDownTimer(time * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    skipTimer.cancel();
                    skipTimer = null;
                    tv_skill.setVisibility(View.VISIBLE);
                }
            };
            skipTimer.start();

        }
    }


    public static void setListener(MobiFullScreenVideoListenner listener) {
        mlistener = listener;
    }

    private void initView() {


        end_page = findViewById(R.id.end_page);
        // A click on the end page counts as an ad click; the close button inside it has its own
        // listener.
        end_page.setOnClickListener(this);
        // The end layout matches the orientation chosen in onCreate and is added into end_page, so
        // its views are looked up on endView rather than on the activity.
        if (style == MobiAdStyle.FULL) {
            endView = LayoutInflater.from(this).inflate(R.layout.video_endvertical, null);
        } else {
            endView = LayoutInflater.from(this).inflate(R.layout.video_endlandscape, null);
        }
        end_page.addView(endView);
        textureVideoView = findViewById(R.id.texture_view);
        time_down = findViewById(R.id.time_down);
        video_close = endView.findViewById(R.id.mobi_video_close);
        video_close.setOnClickListener(this);
        app_icon = endView.findViewById(R.id.mobi_app_icon);
        app_name = endView.findViewById(R.id.mobi_app_name);
        app_des = endView.findViewById(R.id.mobi_app_des);
        btn_track = endView.findViewById(R.id.mobi_btn_track);
        countdown_item = findViewById(R.id.countdown_item);
        app_smallicon = findViewById(R.id.app_smallicon);
        sounds_layout = findViewById(R.id.sounds_layout);
        sounds_layout.setOnClickListener(this);
        sounds_icon = findViewById(R.id.sounds_icon);
        itme_layout = findViewById(R.id.itme_layout);
        itme_layout.setOnClickListener(this);
        item_app_icon = findViewById(R.id.item_app_icon);
        item_app_name = findViewById(R.id.item_app_name);
        item_app_des = findViewById(R.id.item_app_des);
        item_btn_down = findViewById(R.id.item_btn_down);
        tv_skill = findViewById(R.id.tv_skill);
        tv_skill.setOnClickListener(this);

        mobi_video_progressBar = findViewById(R.id.mobi_video_progressBar);
        // Tints the spinner white; it stays visible until the player is prepared or fails.
        mobi_video_progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);

        // Each field is set only when non-empty, otherwise the layout's own content stays; the
        // logo fills three image views, and the title, description and button text fill both the
        // end page and the in-video bar.
        if (adEntry != null && adEntry.getVideo_adm() != null) {
            if (!TextUtils.isEmpty(adEntry.getVideo_adm().getLogo())) {

                ImageLoader.with(this).load(adEntry.getVideo_adm().getLogo()).into(app_icon);
                ImageLoader.with(this).load(adEntry.getVideo_adm().getLogo()).into(app_smallicon);
                ImageLoader.with(this).load(adEntry.getVideo_adm().getLogo()).into(item_app_icon);

            }
            if (!TextUtils.isEmpty(adEntry.getVideo_adm().getTitle())) {
                app_name.setText(adEntry.getVideo_adm().getTitle());
                item_app_name.setText(adEntry.getVideo_adm().getTitle());

            }
            if (!TextUtils.isEmpty(adEntry.getVideo_adm().getDesc())) {
                app_des.setText(adEntry.getVideo_adm().getDesc());
                item_app_des.setText(adEntry.getVideo_adm().getDesc());

            }

            if (!TextUtils.isEmpty(adEntry.getVideo_adm().getButton())) {
                btn_track.setText(adEntry.getVideo_adm().getButton());
                item_btn_down.setText(adEntry.getVideo_adm().getButton());
            }
        }


        textureVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The end page is not shown here; the countdown started in onPrepared switches to
                // it when it runs out.
                isFinish = true;

                if (mlistener != null) {
                    mlistener.onVideoComplete();
                }


            }
        });

        textureVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The video cannot play: the end page with its close button replaces it. Returning
                // true keeps MediaPlayer from reporting a completion.
                isFinish = true;
                mobi_video_progressBar.hide();
                changeView();
                if (mlistener != null) {
                    mlistener.onVideoError();
                }
                return true;
            }
        });


        textureVideoView.setOnPlayStateListener(new TextureVideoView.OnPlayStateListener() {

            @Override
            public void onStateChanged(boolean isPlaying) {

            }

        });


        textureVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Order matters: the view is sized to the video, the stored volume choice is
                // applied without toggling it, then playback starts and the countdown uses the
                // duration in whole seconds, so 30,400 ms gives 30.
                mobi_video_progressBar.hide();
                setScreen();
                changeVolume(false);
                textureVideoView.start();

                int time = textureVideoView.getDuration() / 1000;
                countDown(time);
                skipCountDown(5);
            }
        });

        textureVideoView.setPlayProgreessListener(new TextureVideoView.PlayProgreessListener() {
            @Override
            public void onPlayProgress(int playProgress) {
                // Progress is compared in whole seconds; for a 20-second video, start fires at
                // second 1, quarter at 5, half at 10 and three quarters at 15. The branches
                // exclude each other, so for 4 to 7 second videos, where a quarter is second 1,
                // only start is reported.
                long currProgress = playProgress / 1000;
                long totalDuration = textureVideoView.getDuration() / 1000;
                if (currProgress == 1) {
                    if (mlistener != null) {
                        mlistener.start();
                    }
                } else if (currProgress == totalDuration / 4) {
                    if (mlistener != null) {
                        mlistener.quarter();
                    }
                } else if (currProgress == totalDuration / 2) {
                    if (mlistener != null) {
                        mlistener.half();
                    }
                } else if (currProgress == (totalDuration / 4) * 3) {
                    if (mlistener != null) {
                        mlistener.threeQuarters();
                    }
                }


            }
        });

        if (adEntry != null && adEntry.getVideo_adm() != null) {
            // The remote video URL is passed to MobiSdk's HttpProxyCacheServer, and the player
            // opens the proxy URL it returns.
            HttpProxyCacheServer proxy = MobiSdk.getProxy();
            String proxyUrl = proxy.getProxyUrl(adEntry.getVideo_adm().getVideo_ur());
            textureVideoView.setVideoPath(proxyUrl);
        }

        if (mlistener != null) {
            // Reported once the views are set up, before the video is prepared.
            mlistener.onAdShow();
        }

    }

    /**
     * 设置横竖屏视频例如填充的模式
     */
    private void setScreen() {
        // Fills the screen edge for the current orientation while keeping the video's aspect
        // ratio; does nothing until the video size is known.
        int width = textureVideoView.getVideoWidth();
        int height = textureVideoView.getVideoHeight();
        if (width > 0 && height > 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textureVideoView.getLayoutParams();
            float scale = 1;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait uses the full screen width and derives the height; a 1280x720 video on
                // a 1080-wide screen gives a scale of 1.78 and a height of 607.
                scale = (1.0f * width) / height;

                params.width = DeviceUtils.getScreenWidth(this);
                params.height = (int) (DeviceUtils.getScreenWidth(this) / scale);
            } else {
                // Landscape uses the full screen height and derives the width; a 1280x720 video on
                // a 1080-high screen gives a scale of 0.5625 and a width of 1920.
                scale = (1.0f * height) / width;

                params.width = (int) (DeviceUtils.getScreenHeight(this) / scale);
                params.height = DeviceUtils.getScreenHeight(this);
            }
            textureVideoView.setLayoutParams(params);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (textureVideoView != null) {
            // The video and both timers pause here and resume together in onResume, keeping them
            // in step while the activity is hidden.
            textureVideoView.pause();

            isPause = true;
        }

        if (mTimer != null) {
            mTimer.pause();

        }
        if (skipTimer != null) {
            skipTimer.pause();

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // After completion, skip or an error, resuming restarts neither the video nor the timers.
        if (isFinish) {
            return;
        }
        if (isPause && textureVideoView != null) {
            textureVideoView.start();
            isPause = false;

        }
        if (mTimer != null) {
            mTimer.resume();

        }
        if (skipTimer != null) {
            skipTimer.resume();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (textureVideoView != null) {
            // Releases the player and clears the static listener and entry, then cancels any timer
            // still running.
            textureVideoView.release();
            textureVideoView = null;
        }
        mlistener = null;
        adEntry = null;

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (skipTimer != null) {
            skipTimer.cancel();
            skipTimer = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back key event is consumed, so the ad cannot be left with the back key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mobi_video_close) {
            if (mlistener != null) {
                mlistener.onAdClose();
            }

            textureVideoView.stop();
            textureVideoView = null;
            finish();
        } else if (v.getId() == R.id.end_page || v.getId() == R.id.itme_layout) {
            if (mlistener != null) {
                mlistener.onAdVideoBarClick();
            }
        } else if (v.getId() == R.id.sounds_layout) {
            changeVolume(true);
        } else if (v.getId() == R.id.tv_skill) {
            if (mlistener != null) {
                mlistener.onSkippedVideo();
            }
            // Marking the video finished keeps onResume from restarting it; the end page appears
            // at once instead of waiting for the countdown.
            isFinish = true;

            textureVideoView.stop();
            changeView();

        }

    }


    private void changeVolume(boolean isNeedChange) {
        if (adEntry != null) {
            if (isNeedChange) {
                // The on/off choice is kept on the entry's video data, where false means muted;
                // with isNeedChange false the stored choice is only applied.
                adEntry.getVideo_adm().setVolumeType(!adEntry.getVideo_adm().isVolumeType());
            }

            sounds_icon.setImageResource(adEntry.getVideo_adm().isVolumeType() ? R.drawable.sound_on : R.drawable.sound_off);
            if (adEntry.getVideo_adm().isVolumeType()) {

                // Before the player exists only the icon changes.
                if (textureVideoView.getMediaPlayer() != null) {
                    textureVideoView.getMediaPlayer().setVolume(1, 1);

                }
            } else {
                if (textureVideoView.getMediaPlayer() != null) {
                    textureVideoView.getMediaPlayer().setVolume(0, 0);

                }
            }
        }
    }


}
