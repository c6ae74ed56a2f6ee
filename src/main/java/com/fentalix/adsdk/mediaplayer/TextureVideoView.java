/*
 * Plays a video on a TextureView through a MediaPlayer it owns. setVideoPath releases any previous
 * player, builds a new one, wires its prepared, completion and error callbacks to the listeners
 * set here, and starts async preparation. start, pause and stop act only once mPrepared is true.
 * The surface callbacks attach and detach the Surface independently of the player, so either may
 * come first. A Runnable on the main-looper handler polls progress while playing, and every path
 * that stops playback removes it.
 */
package com.fentalix.adsdk.mediaplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.fentalix.adsdk.utility.Logger;

/**
 * A TextureView that plays a video with a MediaPlayer. The player is prepared as soon as the path
 * is set and gets the surface whenever the view's SurfaceTexture becomes available. While playing,
 * the position is polled four times a second and reported once for each whole second. stop() ends
 * playback for good: it releases the player.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "TextureVideoView";
    /**
     * The poll period in ms. At 250 ms each second is seen about four times, yet it is reported
     * only once.
     */
    private static final int PROGRESS_INTERVAL = 250;

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private boolean mPrepared;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private OnPlayStateListener mOnPlayStateListener;
    private PlayProgreessListener mPlayProgreessListener;
    /**
     * Starts at -1 so that the first poll, at second 0, always reports.
     */
    private int mLastReportedSecond = -1;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            // Polling ends when the player is gone or not playing; only start() posts the task
            // again.
            if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
                return;
            }
            int position = mMediaPlayer.getCurrentPosition();
            // Integer division groups positions by second: 2350 and 2600 both give 2, so only the
            // first of them reaches the listener.
            if (position / 1000 != mLastReportedSecond) {
                mLastReportedSecond = position / 1000;
                if (mPlayProgreessListener != null) {
                    mPlayProgreessListener.onPlayProgress(position);
                }
            }
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        // Releasing first drops any old player and resets mPrepared and the reported second, so
        // state from the previous video does not carry over.
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion and error end polling without onStateChanged(false); the caller
                // learns of them only through these callbacks.
                stopProgress(false);
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopProgress(false);
                // Returning false when no listener handles the error lets MediaPlayer go on to
                // call the completion listener.
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        // If the surface arrived before the path, it is attached now; otherwise
        // onSurfaceTextureAvailable attaches it later.
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.e(TAG, "setVideoPath: " + e.getMessage());
            // A setDataSource or prepareAsync failure reaches the error listener as
            // MEDIA_ERROR_UNKNOWN; the player stays unprepared, so start() does nothing.
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void start() {
        if (mMediaPlayer != null && mPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            // Removing any pending task before posting keeps only one polling chain running.
            mHandler.removeCallbacks(mProgressTask);
            mHandler.post(mProgressTask);
            if (mOnPlayStateListener != null) {
                mOnPlayStateListener.onStateChanged(true);
            }
        }
    }

    public void pause() {
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            stopProgress(true);
        }
    }

    public void stop() {
        if (mMediaPlayer != null && mPrepared) {
            // This is read before stop(), because isPlaying is false afterwards;
            // onStateChanged(false) fires only if playback was running.
            boolean wasPlaying = mMediaPlayer.isPlaying();
            mMediaPlayer.stop();
            stopProgress(wasPlaying);
        }
        // The player is released even when it was never prepared, so setVideoPath must be called
        // again before any further playback.
        release();
    }

    public void release() {
        mHandler.removeCallbacks(mProgressTask);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mLastReportedSecond = -1;
    }

    private void stopProgress(boolean notify) {
        mHandler.removeCallbacks(mProgressTask);
        if (notify && mOnPlayStateListener != null) {
            mOnPlayStateListener.onStateChanged(false);
        }
    }

    /**
     * In milliseconds; 0 until the player is prepared.
     */
    public int getDuration() {
        return mMediaPlayer != null && mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    public int getVideoWidth() {
        // The width and height are 0 until the player knows the video size.
        return mMediaPlayer != null ? mMediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoHeight() : 0;
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnPlayStateListener(OnPlayStateListener listener) {
        mOnPlayStateListener = listener;
    }

    public void setPlayProgreessListener(PlayProgreessListener listener) {
        mPlayProgreessListener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface is made each time the texture becomes available, and it is kept for a
        // later setVideoPath.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached before the Surface is released so it stops drawing into it;
        // returning true lets the TextureView release the SurfaceTexture itself.
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public interface OnPlayStateListener {
        void onStateChanged(boolean isPlaying);
    }

    public interface PlayProgreessListener {
        void onPlayProgress(int positionMs);
    }
}
