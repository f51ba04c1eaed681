/*
 * All movement happens in onDraw. Each frame moves shownProgress toward progress, advances
 * wavePhase while the wave runs, and draws the circle, the water clipped to it, the border and the
 * percentage. It then asks for another frame while anything still moves. The setters only change
 * state and invalidate, so their effect shows on the next draw.
 */
package com.brivitro.waterwave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle that fills with a moving wave up to its progress, in percent. Values above 100 show a
 * full circle. setProgressAnimation lets the drawn level follow the progress over a few frames,
 * setProgress moves it at once.
 */
public class WaterWaveProgress extends View {

    private float progress = 0;
    private float shownProgress = 0;
    private float waveSpeed = 0;
    /**
     * A fraction of one wavelength, kept in 0..1 and added to the sine angle so the crests move
     * sideways.
     */
    private float wavePhase = 0;
    private boolean waving = false;
    private boolean animating = false;
    private boolean showNumerical = true;

    private Paint circlePaint;
    private Paint borderPaint;
    private Paint wavePaint;
    private Paint textPaint;
    private Path circlePath = new Path();
    private Path wavePath = new Path();

    public WaterWaveProgress(Context context) {
        super(context);
        init();
    }

    public WaterWaveProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(0xFF101C35);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);
        borderPaint.setColor(0xFF3762BD);

        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setColor(0xFF5A80CF);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Both values now match, so no frames are requested to move the level.
        shownProgress = progress;
        animating = false;
        invalidate();
    }

    /**
     * The drawn level moves a tenth of the way to the new progress on each frame.
     */
    public void setProgressAnimation(float progress) {
        this.progress = progress;
        animating = true;
        invalidate();
    }

    /**
     * How far the wave moves on each frame, in thousandths of its wavelength; 0 holds it still.
     */
    public void setWaveSpeed(float waveSpeed) {
        this.waveSpeed = waveSpeed;
        invalidate();
    }

    public void startWave() {
        waving = true;
        invalidate();
    }

    public void setShowNumerical(boolean showNumerical) {
        this.showNumerical = showNumerical;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // 2 px are held back because the 4 px border stroke is centred on the circle, so half of
        // it falls outside the radius. A view 4 px or less across draws nothing.
        float radius = Math.min(cx, cy) - 2f;
        if (radius <= 0) {
            return;
        }

        if (animating) {
            float diff = progress - shownProgress;
            // Each frame closes a tenth of the gap: going from 0 to 100 draws 10, 19, 27.1 and so
            // on. Once the gap is under 0.1, the level snaps to the target and the animation
            // stops.
            if (Math.abs(diff) < 0.1f) {
                shownProgress = progress;
                animating = false;
            } else {
                shownProgress += diff / 10f;
            }
        }
        if (waving) {
            // With waveSpeed 20 the phase grows by 0.02 a frame, so the wave shifts one full
            // wavelength every 50 frames.
            wavePhase = (wavePhase + waveSpeed / 1000f) % 1f;
        }

        canvas.drawCircle(cx, cy, radius, circlePaint);

        // the water: a sine wave at the level, closed along the bottom, clipped to the circle
        float level = Math.max(0f, Math.min(100f, shownProgress));
        if (level > 0) {
            // Level 0 puts the water line at the circle's bottom and level 100 at its top. For
            // radius 100, cy 100 and level 25: top = 100 + 100 - 50 = 150, and the crests rise and
            // fall 5 px around it.
            float top = cy + radius - 2 * radius * level / 100f;
            float amplitude = radius / 20f;
            float left = cx - radius;
            float right = cx + radius;
            wavePath.reset();
            wavePath.moveTo(left, cy + radius);
            // The loop steps 4 px across the diameter. The last step is clamped to right, so the
            // path ends exactly at the edge and the equality test stops the loop.
            for (float x = left; ; x += 4f) {
                if (x > right) {
                    x = right;
                }
                double angle = 2 * Math.PI * ((x - left) / (2 * radius) + wavePhase);
                wavePath.lineTo(x, top + amplitude * (float) Math.sin(angle));
                if (x == right) {
                    break;
                }
            }
            // The path runs down to the bottom-right corner and closes back to the bottom-left
            // start, so the area under the wave is filled. The clip then trims the square corners
            // to the circle.
            wavePath.lineTo(right, cy + radius);
            wavePath.close();

            circlePath.reset();
            circlePath.addCircle(cx, cy, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(circlePath);
            canvas.drawPath(wavePath, wavePaint);
            canvas.restore();
        }

        canvas.drawCircle(cx, cy, radius, borderPaint);

        if (showNumerical) {
            textPaint.setTextSize(radius / 2.5f);
            // ascent is negative, so subtracting half of descent plus ascent centres the digits
            // vertically on cy.
            canvas.drawText((int) level + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }

        // keep drawing while the level moves or the wave runs
        if (animating || (waving && waveSpeed != 0)) {
            postInvalidateOnAnimation();
        }
    }
}
