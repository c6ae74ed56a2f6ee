/*
 * Shows one reward video ad full-screen and reports its progress to a listener kept in a static
 * field. The caller sets the listener with setListener and passes the ad as the "ENTRY" intent
 * extra before the activity starts. onCreate fixes the orientation from the entry's style, and
 * initView binds the views, fills in the ad text and icons, and points the player at a proxy URL.
 * When the player is prepared, a countdown as long as the video runs, and the end page replaces it
 * when the countdown ends or playback fails. The stop, resume and destroy callbacks pause, restart
 * and release both the player and the timer.
 */
package com.fentalix.adsdk.net.ads.rewardVideo;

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
import com.fentalix.adsdk.ads.rewardvideo.MobiRewardVideoListener;
import com.fentalix.adsdk.imageload.ImageLoader;
import com.fentalix.adsdk.mediaplayer.TextureVideoView;
import com.fentalix.adsdk.mediaplayer.cache.HttpProxyCacheServer;
import com.fentalix.adsdk.net.bean.MobiAdEntry;
import com.fentalix.adsdk.net.bean.MobiAdStyle;
import com.fentalix.adsdk.utility.DeviceUtils;
import com.fentalix.adsdk.utility.Logger;
import com.fentalix.adsdk.widget.CountDownTimer;

/**
 * 激励视频广告页面
 */
public class RewardVideoActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "RewardVideoActivity";
    private ImageView video_close;
    private TextureVideoView textureVideoView;
    private TextView time_down;
    private RelativeLayout countdown_item;


    private FrameLayout sounds_layout;
    private ImageView sounds_icon;
    /**
     * Set only in onStop, so onResume restarts playback only after a real stop and not on the
     * first resume.
     */
    private boolean isPause = false;
    /**
     * Set on completion or error; once true, onResume no longer restarts the player or the
     * countdown.
     */
    private boolean isFinish = false;

    private ImageView app_icon, app_smallicon;
    private TextView app_name, app_des;


    private RelativeLayout itme_layout;
    private ImageView item_app_icon;
    private TextView item_app_name, item_app_des;

    private FrameLayout end_page;
    private View endView;
    private TextView btn_track, item_btn_down;

    /**
     * Static so the launching code can hand the listener over before the activity exists;
     * onDestroy clears it, so each launch must call setListener again.
     */
    private static MobiRewardVideoListener mlistener;
    /**
     * Static as well; onCreate overwrites it from the intent, changeVolume writes the mute state
     * into it, and onDestroy nulls it.
     */
    private static MobiAdEntry.MobiAdListEntry adEntry;
    //视频加载中
    private ContentLoadingProgressBar mobi_video_progressBar;
    /**
     * Created once in countDown after the player is prepared; null before that and after it
     * finishes or is cancelled, which the lifecycle methods check before pausing or resuming it.
     */
    private CountDownTimer mTimer;
    /**
     * Left at the int default when the intent carries no entry; initView reads it, so onCreate
     * must set it before calling initView.
     */
    private int style;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobi_activity_reward_video);
        // Without the "ENTRY" extra the orientation is left as is, and no ad text or video path is
        // set.
        adEntry = (MobiAdEntry.MobiAdListEntry) getIntent().getSerializableExtra("ENTRY");
        if (adEntry != null) {
            style = adEntry.getStyle();
            if (style == MobiAdStyle.REWARD) {
                //竖版
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                //横版
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        // Runs after style is known because initView picks the end-page layout from it.
        initView();
    }

    /**
     * 倒计时
     *
     * @param time
     */
    private void countDown(long time) {
        countdown_item.setVisibility(View.VISIBLE);
        // Guarded so that a second call while a timer exists does not start a second countdown.
        if (mTimer == null) {
            // Runs for time seconds with one-second ticks, so a 30-second video gives a 30000 ms
            // timer.
            mTimer = new CountDownTimer((time) * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds left, truncated: 29400 ms remaining shows 29.
                    int remainTime = (int) (millisUntilFinished / 1000);
                    time_down.setText(String.valueOf(remainTime));
                }

                @Override
                public void onFinish() {
                    // Drops the reference so the lifecycle methods stop pausing or resuming a
                    // finished timer, then reveals the end page.
                    mTimer.cancel();
                    mTimer = null;
                    changeView();
                }
            };
            mTimer.start();
        }
    }

    /**
     * 切换界面
     */
    private void changeView() {
        // Used both by the timer's finish and by the player's error callback, so either path ends
        // on the page that holds the close button.
        countdown_item.setVisibility(View.GONE);
        end_page.setVisibility(View.VISIBLE);
    }

    /**
     * Must be called before the activity is created, since initView fires onAdShow on whatever
     * listener is set at that moment.
     */
    public static void setListener(MobiRewardVideoListener listener) {
        mlistener = listener;
    }

    private void initView() {

        // The end page itself is clickable, and onClick treats a tap on it as an ad click.
        end_page = findViewById(R.id.mobi_reward_end_page);
        end_page.setOnClickListener(this);
        // Uses the vertical end layout for the REWARD style and the landscape one otherwise,
        // matching the orientation chosen in onCreate.
        if (style == MobiAdStyle.REWARD) {
            endView = LayoutInflater.from(this).inflate(R.layout.video_endvertical, null);
        } else {
            endView = LayoutInflater.from(this).inflate(R.layout.video_endlandscape, null);
        }
        end_page.addView(endView);


        textureVideoView = findViewById(R.id.mobi_texture_view);
        time_down = findViewById(R.id.mobi_time_down);
        // The close button lives in the end page. Together with the blocked back key, this means
        // the user can only leave after the countdown or a playback error.
        video_close = endView.findViewById(R.id.mobi_video_close);
        video_close.setOnClickListener(this);
        app_icon = endView.findViewById(R.id.mobi_app_icon);
        app_name = endView.findViewById(R.id.mobi_app_name);
        app_des = endView.findViewById(R.id.mobi_app_des);
        btn_track = endView.findViewById(R.id.mobi_btn_track);


        countdown_item = findViewById(R.id.mobi_countdown_item);
        app_smallicon = findViewById(R.id.mobi_app_smallicon);
        sounds_layout = findViewById(R.id.mobi_sounds_layout);
        sounds_layout.setOnClickListener(this);
        sounds_icon = findViewById(R.id.mobi_sounds_icon);

        itme_layout = findViewById(R.id.mobi_itme_layout);
        itme_layout.setOnClickListener(this);
        item_app_icon = findViewById(R.id.mobi_item_app_icon);
        item_app_name = findViewById(R.id.mobi_item_app_name);
        item_app_des = findViewById(R.id.mobi_item_app_des);
        item_btn_down = findViewById(R.id.mobi_item_btn_down);
        //加载中
        mobi_video_progressBar = findViewById(R.id.mobi_video_progressBar);
        // Tints the loading spinner white; it is hidden when the player is prepared or fails.
        mobi_video_progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        //设置广告图
        if (adEntry != null && adEntry.getVideo_adm() != null) {
            if (!TextUtils.isEmpty(adEntry.getVideo_adm().getLogo())) {
                ImageLoader.with(this)
                        .load(adEntry.getVideo_adm().getLogo())
                        .into(app_icon);
                ImageLoader.with(this)
                        .load(adEntry.getVideo_adm().getLogo())
                        .into(app_smallicon);
                ImageLoader.with(this)
                        .load(adEntry.getVideo_adm().getLogo())
                        .into(item_app_icon);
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


        // Marks the video finished, so a later onResume does not restart it, then reports the
        // completion.
        textureVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isFinish = true;
                if (mlistener != null)
                    mlistener.onVideoComplete();
            }
        });
        textureVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The video cannot play: the end page with its close button replaces it. Returning
                // true keeps MediaPlayer from reporting a completion, so no reward is earned.
                isFinish = true;
                mobi_video_progressBar.hide();
                changeView();
                if (mlistener != null)
                    mlistener.onVideoError();
                return true;
            }
        });
        textureVideoView.setOnPlayStateListener(new TextureVideoView.OnPlayStateListener() {
            @Override
            public void onStateChanged(boolean isPlaying) {
            }
        });
        // Startup order: hide the spinner, size the view to the video, apply the stored volume,
        // start playback, then start a countdown as long as the video.
        textureVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mobi_video_progressBar.hide();
                //根据宽高比调整Scree
                setScreen();
                changeVolume(false);
                textureVideoView.start();
                //倒计时
                int time = textureVideoView.getDuration() / 1000;
                countDown(time);
            }
        });
        // Converts the position to whole seconds and fires the milestone whose second it equals;
        // for a 20-second video that is start at 1, quarter at 5, half at 10 and three quarters at
        // 15. The checks run in this order, so when totalDuration / 4 is also 1 (videos of 4 to 7
        // seconds), only start is reported at that second.
        textureVideoView.setPlayProgreessListener(new TextureVideoView.PlayProgreessListener() {
            @Override
            public void onPlayProgress(int playProgress) {
                long currProgress = playProgress / 1000;
                long totalDuration = textureVideoView.getDuration() / 1000;
                if (currProgress == 1) {
                    //开始播放
                    if (mlistener != null)
                        mlistener.start();
                } else if (currProgress == totalDuration / 4) {
                    //1/4
                    if (mlistener != null)
                        mlistener.quarter();
                } else if (currProgress == totalDuration / 2) {
                    //1/2
                    if (mlistener != null)
                        mlistener.half();
                } else if (currProgress == (totalDuration / 4) * 3) {
                    //3/4
                    if (mlistener != null)
                        mlistener.threeQuarters();
                }

            }
        });

        //设置视频地址
        if (adEntry != null && adEntry.getVideo_adm() != null) {

            Logger.e(TAG, "videoUrl==" + adEntry.getVideo_adm().getVideo_ur());
            //添加本地代理地址
            HttpProxyCacheServer proxy = MobiSdk.getProxy();
            String proxyUrl = proxy.getProxyUrl(adEntry.getVideo_adm().getVideo_ur());
            textureVideoView.setVideoPath(proxyUrl);

        }
        // Reported as soon as the views are set up, before the video has been prepared.
        if (mlistener != null)
            mlistener.onAdShow();

    }


    /**
     * 根据宽高比调整视频的显示的宽高
     */
    private void setScreen() {
        int width = textureVideoView.getVideoWidth();
        int height = textureVideoView.getVideoHeight();

        // Both sizes are 0 until the player knows them, and in that case the layout is left
        // unchanged.
        if (width > 0 && height > 0) {
            float ratio = 1f;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textureVideoView.getLayoutParams();
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {  //竖屏
                // Portrait fills the screen width and derives the height: a 1280x720 video on a
                // 1080-wide screen gets ratio 1.78 and height 607.
                ratio = (width * 1.0f) / (height * 1.0f);
                //根据宽高比调整显示比例
                layoutParams.width = DeviceUtils.getScreenWidth(this);
                layoutParams.height = (int) (DeviceUtils.getScreenWidth(this) / ratio);
            } else {    //横屏
                // Landscape fills the screen height and derives the width: 1280x720 gives ratio
                // 0.5625, so a 1080-high screen gets width 1920.
                ratio = (height * 1.0f) / (width * 1.0f);
                //根据宽高比调整显示比例
                layoutParams.width = (int) (DeviceUtils.getScreenHeight(this) / ratio);
                layoutParams.height = DeviceUtils.getScreenHeight(this);
            }
            textureVideoView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses in onStop rather than onPause, so playback goes on while the activity is only
        // partly covered; isPause tells onResume to restart it.
        if (textureVideoView != null) {
            textureVideoView.pause();
            isPause = true;
        }
        if (mTimer != null)
            mTimer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once the video has completed or failed, neither the player nor the timer is resumed.
        if (isFinish)
            return;
        if (isPause && textureVideoView != null) {
            textureVideoView.start();
            isPause = false;
        }
        if (mTimer != null)
            mTimer.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (textureVideoView != null) {
            textureVideoView.release();
            textureVideoView = null;
        }
        // Clears both static fields so the next launch cannot reuse this ad's listener or entry,
        // then cancels the timer so that its finish callback no longer runs.
        mlistener = null;
        adEntry = null;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 屏蔽返回按钮
     *
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up event of the back key are consumed, so the activity's own back
        // handling never runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // The close button reports onAdClose before stopping playback; the end page and the
        // in-video banner both report an ad click, and the sound area toggles mute.
        if (v.getId() == R.id.mobi_video_close) {
            //关闭广告
            if (mlistener != null)
                mlistener.onAdClose();
            textureVideoView.stop();
            textureVideoView = null;
            finish();
        } else if (v.getId() == R.id.mobi_reward_end_page || v.getId() == R.id.mobi_itme_layout) {
            //跳转
            if (mlistener != null)
                mlistener.onAdVideoBarClick();
        } else if (v.getId() == R.id.mobi_sounds_layout) {
            //切换静音
            changeVolume(true);
        }
    }

    /**
     * 改变声音状态
     *
     * @param isNeedChange 是否需要改变状态
     */
    private void changeVolume(boolean isNeedChange) {
        // The mute state lives on the entry's video_adm, so a toggle flips it there and the icon
        // and volume follow; with isNeedChange false the stored state is only applied. The volume
        // is set only once the player exists, so onPrepared applies it after preparation.
        if (adEntry != null) {
            if (isNeedChange)
                adEntry.getVideo_adm().setVolumeType(!adEntry.getVideo_adm().isVolumeType());
            sounds_icon.setImageResource(adEntry.getVideo_adm().isVolumeType() ? R.drawable.sound_on : R.drawable.sound_off);
            if (adEntry.getVideo_adm().isVolumeType()) {
                if (textureVideoView.getMediaPlayer() != null)
                    textureVideoView.getMediaPlayer().setVolume(1, 1);
            } else {
                if (textureVideoView.getMediaPlayer() != null)
                    textureVideoView.getMediaPlayer().setVolume(0, 0);
            }
        }

    }


}
