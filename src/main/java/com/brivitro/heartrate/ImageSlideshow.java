package com.brivitro.heartrate;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Plays a looping list of drawable frames in one ImageView, each shown for its own delay, by
 * reposting a runnable on the Handler of the thread that called init.
 */
public class ImageSlideshow {

	private static ImageSlideshow instance;

	private SoftReference<ImageView> viewRef;

	private ArrayList<Frame> frames;

	private Handler handler;

	private boolean scheduled;
	
	private boolean running;

	private int index;

	private Bitmap bitmap;

	private OnFrameListener frameListener;

	private OnFinishListener finishListener;

	private ImageSlideshow(ImageView view) {
		init(view);
	}

	/**
	 * One shared instance: the view is used only on the first call, so later views must be passed
	 * to init. Each call drops the reused bitmap so the next decode allocates a fresh one.
	 */
	public static ImageSlideshow getInstance(ImageView view) {
		if (instance == null) {
			instance = new ImageSlideshow(view);
		}
		instance.bitmap = null;
		return instance;
	}

	/**
	 * Wraps around. index starts at -1, so with 3 frames it yields 0, 1, 2, 0. frames must hold at
	 * least one frame.
	 */
	private Frame nextFrame() {
		index += 1;
		if (index >= frames.size()) {
			index = 0;
		}
		return frames.get(index);
	}

	public void clear() {
		frames.clear();
	}

	public void addFrames(int[] drawables, int delay) {
		for (int d : drawables)
			frames.add(new Frame(d, delay));
	}

	/**
	 * Starts the slide show.
	 */
	public synchronized void start() {
		// running is set before the scheduled check, so calling start while a runnable is still
		// posted keeps that loop alive instead of posting a second one.
		running = true;
		if (scheduled) {
			return;
		}

		handler.post(new FrameRunnable());
	}

	/**
	 * Initialises the slide show for the given view and clears its frames.
	 * 
	 * @param view the view that shows the frames
	 */
	public void init(ImageView view) {
		frames = new ArrayList<>();
		viewRef = new SoftReference<ImageView>(view);
		// A frame still posted from the last view is dropped, so a later start runs one loop.
		if (handler != null) handler.removeCallbacksAndMessages(null);
		handler = new Handler();
		if (scheduled) /* stop a slide show that is still scheduled */stop();
		running = false;
		scheduled = false;
		index = -1; // reset
	}

	/**
	 * Stops the slide show
	 */
	public synchronized void stop() {
		running = false;
	}

	private class FrameRunnable implements Runnable {

		@Override
		public void run() {
			ImageView view = viewRef.get();
			// When stopped or the view is gone, no repost happens; scheduled is cleared and the
			// finish listener fires once for this loop.
			if (running && view != null) {
				scheduled = true;
				if (view.isShown()) // only advance while the view is visible
				{
					// change frame
					Frame next = nextFrame();
					new LoadFrameTask(view).execute(next.getResId());
					// The next frame is posted after the delay of the frame just loaded.
					handler.postDelayed(this, next.getDelay());
				} else {
					// Hidden: the loop goes on without advancing and looks again after the current
					// frame's delay.
					handler.postDelayed(this, frames.get(Math.max(index, 0)).getDelay());
				}
			} else {
				scheduled = false;
				if (finishListener != null) {
					finishListener.onFinished();
				}
			}

		}

	}

	private class LoadFrameTask extends AsyncTask<Integer, Integer, Drawable> {

		private ImageView imageView;

		public LoadFrameTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@SuppressLint("NewApi")
		@Override
		protected Drawable doInBackground(Integer... params) {
			return loadDrawable(params);
		}

		@SuppressLint("NewApi")
		protected Drawable loadDrawable(Integer... params) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				return this.imageView.getContext().getResources()
						.getDrawable(params[0]);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inMutable = true;
				// Decoding into the previous bitmap reuses its memory; inMutable is required for a
				// bitmap to be reusable this way.
				if (bitmap != null) {
					options.inBitmap = bitmap;
				}
				
				bitmap = BitmapFactory.decodeResource(this.imageView
						.getContext().getResources(), params[0], options);
				return new BitmapDrawable(this.imageView.getContext()
						.getResources(), bitmap);
			}
		}

		@Override
		protected void onPostExecute(Drawable p) {
			applyDrawable(p);
		}

		protected void applyDrawable(Drawable p) {
			super.onPostExecute(p);
			if (p != null) {
				this.imageView.setImageDrawable(p);
			}
			if (frameListener != null) {
				frameListener.onFrame(index);
			}
		}
	}

	/**
	 * Frame is just a container class that holds data for each frame used in
	 * animation.
	 * 
	 */
	private class Frame {
		private int resId;
		private int delay;

		Frame(int res, int delay) {
			this.resId = res;
			this.delay = delay;
		}

		public int getResId() {
			return resId;
		}

		public int getDelay() {
			return delay;
		}

	}

	public interface OnFrameListener {
		public void onFrame(int frameNumber);
	}

	public interface OnFinishListener {
		public void onFinished();
	}
}
