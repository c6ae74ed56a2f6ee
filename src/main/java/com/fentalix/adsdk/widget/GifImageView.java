/*
 * setGifData decodes the bytes once. The result is either a Movie, which onDraw plays frame by
 * frame, or a still bitmap handed to ImageView. onMeasure and onDraw both check the movie field to
 * choose between their own path and the ImageView one. Playback starts at the first draw after new
 * data and loops over the GIF's duration.
 */
package com.fentalix.adsdk.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that plays an animated GIF given as bytes. Where the platform cannot decode the
 * animation, the first frame is shown as a still image.
 */
public class GifImageView extends ImageView {

    private Movie movie;
    private long movieStart;

    public GifImageView(Context context) {
        this(context, null);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Movie draws only on a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setGifData(byte[] data) {
        Movie decoded = null;
        try {
            // Bad data may throw rather than return null, so anything thrown is treated as a
            // failed decode.
            decoded = Movie.decodeByteArray(data, 0, data.length);
        } catch (Throwable e) {
        }
        // A movie with zero width or height is rejected. This also keeps the divisions in
        // onMeasure and onDraw away from zero.
        movie = decoded != null && decoded.width() > 0 && decoded.height() > 0 ? decoded : null;
        // Zero means not started, so new data plays from its first frame.
        movieStart = 0;
        if (movie == null) {
            // BitmapFactory returns null for undecodable bytes, and the view then shows nothing.
            setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        } else {
            // The old drawable is cleared so that ImageView does not paint under the movie.
            setImageDrawable(null);
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = resolveSize(movie.width(), widthMeasureSpec);
        // Keeps the GIF's aspect ratio at the width it gets.
        int height = resolveSize(width * movie.height() / movie.width(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // Stills report a duration of 0. Using 1000 instead avoids a modulo by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        canvas.save();
        // The view is stretched to fill both dimensions independently, so the picture can distort
        // if its bounds don't match the GIF's ratio.
        canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Asks for a redraw on the next frame, which keeps the animation going for as long as the
        // view is drawn.
        postInvalidateOnAnimation();
    }
}
