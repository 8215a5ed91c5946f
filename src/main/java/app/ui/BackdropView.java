/*
 * Custom-drawn background with two modes chosen by the constructor. Mode 0 paints a cropped,
 * centered resource bitmap under a fading gradient, plus a blue wave along the bottom on tall
 * views. Mode 1 draws twenty drifting dots whose positions are computed from the clock and a
 * ViewHelper. The source field holds the Bitmap or the ViewHelper to match, and onDraw casts it by
 * mode.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;

import tech.aircine.tv.R;

public final class BackdropView extends View {
    public final Object source;
    public final Paint paint;
    public final int mode;

    public BackdropView(Context context) {
        super(context);
        this.mode = 0;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.source = BitmapFactory.decodeResource(getResources(), R.drawable.auth_mockup);
    }

    public BackdropView(ViewHelper helper) {
        super(helper.context);
        this.mode = 1;
        this.source = helper;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mode == 0) {
            float width = getWidth();
            float height = getHeight();
            float density = getResources().getDisplayMetrics().density;
            // The smaller of 57% of the width and 238dp; e.g. 1000px wide at density 2 gives
            // min(570, 476) = 476px.
            float heroHeight = Math.min(width * 0.57f, 238f * density);
            canvas.drawColor(0xFF080914);
            Rect crop = new Rect(2, 43, 437, 251);
            // The image is at most 650dp wide and centered. The gradient over the same rectangle
            // blends its edges into the background.
            float targetWidth = Math.min(width, 650f * density);
            float left = (width - targetWidth) / 2f;
            RectF destination = new RectF(left, 0, left + targetWidth, heroHeight);
            canvas.drawBitmap((Bitmap) this.source, crop, destination, paint);
            paint.setShader(new LinearGradient(0, 0, 0, heroHeight,
                    new int[]{0xFF090C17, 0x08090C17, 0x68080914, 0xFF080914},
                    new float[]{0f, 0.16f, 0.60f, 1f}, Shader.TileMode.CLAMP));
            canvas.drawRect(left, 0, left + targetWidth, heroHeight, paint);
            paint.setShader(null);
            if (height >= 485f * density) {
                float waveHeight = 40f * density;
                Path wave = new Path();
                float top = height - waveHeight;
                wave.moveTo(0, top);
                wave.cubicTo(width * 0.24f, top, width * 0.40f, height + waveHeight * 0.48f,
                        width * 0.68f, height - waveHeight * 0.17f);
                wave.quadTo(width * 0.85f, height - waveHeight * 0.33f, width, height - waveHeight * 0.78f);
                wave.lineTo(width, height);
                wave.lineTo(0, height);
                wave.close();
                paint.setShader(new LinearGradient(0, top, 0, height, 0xFF1B3A71, 0xFF0C1127, Shader.TileMode.CLAMP));
                canvas.drawPath(wave, paint);
                paint.setShader(null);
            }
            return;
        }
        boolean animate = ValueAnimator.areAnimatorsEnabled();
        long time = animate ? SystemClock.elapsedRealtime() : 0L;
        // Each dot's period is 24 to 40 seconds, with a start offset of whole seconds from its
        // index; e.g. i=1 has a period of 31000ms and an offset of 11000ms.
        for (int i = 0; i < 20; i++) {
            long duration = 24000L + (i * 7 % 17) * 1000L;
            long elapsed = (time + (i * 11L) % (duration / 1000L) * 1000L) % duration;
            float phase = (float) elapsed / duration;
            // With animators disabled, each dot is frozen at a fixed phase between 0.08 and 0.86.
            if (time == 0L) {
                phase = (8 + i * 23 % 79) / 100f;
            }
            // y runs from 6% above the top to 7% below the bottom, so dots enter and leave
            // off-screen.
            float y = (phase * 1.13f - 0.06f) * getHeight();
            ViewHelper helper = (ViewHelper) source;
            float x = getWidth() * ((11 + i * 37) % 100) / 100f +
                    helper.dpToPx(-18 + i * 13 % 37) * phase;
            // Opacity rises over the first 12% of the period and falls over the last 18%. The halo
            // peaks at alpha 47 and the core at 168.
            float alpha = Math.min(1f, Math.min(phase / 0.12f, (1f - phase) / 0.18f));
            float size = helper.dpToPx(2 + i % 3) / 2f;
            paint.setColor(Color.WHITE);
            paint.setAlpha((int) (47f * alpha));
            canvas.drawCircle(x, y, size + helper.dpToPx(1), paint);
            paint.setAlpha((int) (alpha * 168f));
            canvas.drawCircle(x, y, size, paint);
        }
        // Redrawing every 33ms continues only while the view is shown and animators are enabled.
        if (animate && isShown() && getWindowVisibility() == VISIBLE) {
            postInvalidateDelayed(33L);
        }
    }
}
