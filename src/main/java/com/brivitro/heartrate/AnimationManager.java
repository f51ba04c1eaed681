/*
 * Plays a twelve-frame drawable sequence on an ImageView. A lazily created singleton keeps the
 * frame list and frame rate and hands out FrameAnimator objects. Each animator drives a Runnable
 * that reposts itself on a Handler, decoding each frame into one reused mutable bitmap when it
 * can. A start call advances through to the last frame, after which nextFrame shows the first
 * frame again and clears running, and the next tick ends the chain.
 */
package com.brivitro.heartrate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import com.brivitro.main.R;

import java.lang.ref.SoftReference;

public class AnimationManager {

    private int[] frames;
    private int[] defaultFrames;

    public int fps;

    private static AnimationManager instance = null;

    public static AnimationManager getInstance() {

        if (instance == null) {
            instance = new AnimationManager();
        }
        return instance;
    }

    private AnimationManager() {
        fps = 10;
        frames = new int[]{
                R.drawable.b01, R.drawable.b02, R.drawable.b03, R.drawable.b04, R.drawable.b05, R.drawable.b06,
                R.drawable.b07, R.drawable.b08, R.drawable.b09, R.drawable.b10, R.drawable.b11, R.drawable.b12
        };
        defaultFrames = new int[] {
                R.drawable.b01, R.drawable.b02, R.drawable.b03, R.drawable.b04, R.drawable.b05, R.drawable.b06,
                R.drawable.b07, R.drawable.b08, R.drawable.b09, R.drawable.b10, R.drawable.b11, R.drawable.b12
        };
    }

    public FrameAnimator createAnimator(ImageView target) {
        // Built with defaultFrames and the current fps, so changing the public fps only affects
        // animators created afterwards.
        return new FrameAnimator(target, defaultFrames, fps);
    }

    public class FrameAnimator {

        private Handler handler;
        private int[] frames;
        private int frameIndex;
        /**
         * Held softly so the animator does not keep the view alive; once the reference is cleared,
         * the next tick stops the loop.
         */
        private SoftReference<ImageView> targetRef;
        private boolean running;
        private boolean scheduled;
        private int delayMs;
        private Bitmap reusableBitmap;
        private BitmapFactory.Options decodeOptions;

        public FrameAnimator(ImageView target, int[] frames, int fps) {

            reusableBitmap = null;
            // A Handler made this way uses the calling thread's Looper, so the animator must be
            // built on a Looper thread such as the main thread, and its ticks run there.
            handler = new Handler();
            this.frames = frames;
            frameIndex = -1;
            targetRef = new SoftReference<>(target);
            running = false;
            scheduled = false;
            // 10 fps gives 100 ms. fps must be nonzero, and start replaces this value anyway.
            delayMs = 1000 / fps;
            target.setImageResource(this.frames[0]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Requires the frames to be bitmap drawables. The first frame's width, height and
                // config size the bitmap that later decodes write into, and inSampleSize 1 keeps
                // decoded frames at that size, which bitmap reuse needs.
                Bitmap bitmap = ((BitmapDrawable) target.getDrawable()).getBitmap();
                reusableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                decodeOptions = new BitmapFactory.Options();
                decodeOptions.inBitmap = reusableBitmap;
                decodeOptions.inMutable = true;
                decodeOptions.inSampleSize = 1;
            }
        }

        private int nextFrame() {
            frameIndex = frameIndex + 1;
            if (frameIndex >= frames.length) {
                running = false;
                frameIndex = 0;
            }
            return frames[frameIndex];
        }

        public synchronized void start(int delay) {

            delayMs = delay;
            running = true;
            // A second start while a chain is posted only updates delay and running, keeping a
            // single tick chain.
            if (scheduled) return;

            final Runnable tick = new Runnable() {
                @Override
                public void run() {

                    ImageView target = targetRef.get();
                    if (running && target != null) {

                        scheduled = true;
                        // The next tick is posted before drawing, so a hidden view keeps ticking
                        // without advancing frames.
                        handler.postDelayed(this, delayMs);

                        if (target.isShown()) {

                            final int nextFrame = nextFrame();

                            if (reusableBitmap != null) {
                                Bitmap b = null;
                                try {
                                    b = BitmapFactory.decodeResource(target.getResources(), nextFrame, decodeOptions);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // If decoding into the shared bitmap fails, the frame is set from
                                // resources and the shared bitmap is dropped, so later ticks take
                                // the plain setImageResource path.
                                if (b != null) {
                                    target.setImageBitmap(b);
                                } else {
                                    target.setImageResource(nextFrame);
                                    reusableBitmap.recycle();
                                    reusableBitmap = null;
                                }
                            } else {
                                target.setImageResource(nextFrame);
                            }
                        }
                    } else {
                        scheduled = false;
                    }
                }
            };

            scheduled = true;
            handler.post(tick);
        }

    }

}
