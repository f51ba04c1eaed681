// Stand-in for the line-chart library the app calls under com.a.a.a: the line chart view.
package com.a.a.a.c;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.a.a.a.d.c;
import com.a.a.a.d.f;
import com.a.a.a.d.g;
import com.a.a.a.e.i;
import com.a.a.a.e.j;
import com.a.a.a.e.k;
import com.a.a.a.j.d;

public class e extends View {
	private final c legend = new c();
	private final f xAxis = new f();
	private final g axisLeft = new g();
	private final g axisRight = new g();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private j data;
	private float visibleXRange = Float.MAX_VALUE;
	private float viewX = -Float.MAX_VALUE;

	// Settings kept as set.
	private d listener;
	private String description;
	private String noDataText;
	private boolean touchEnabled = true, dragEnabled = true, scaleEnabled = true, drawGridBackground = true,
			pinchZoom;

	public e(Context context) {
		super(context);
	}

	public void setData(j data) {
		this.data = data;
		invalidate();
	}

	public j getData() { return data; }
	public c getLegend() { return legend; }
	public f getXAxis() { return xAxis; }
	public g getAxisLeft() { return axisLeft; }
	public g getAxisRight() { return axisRight; }

	/** The data changed: draw again. */
	public void h() {
		invalidate();
	}

	/** At most this many x units are in view. */
	public void setVisibleXRangeMaximum(float range) {
		visibleXRange = range;
		invalidate();
	}

	/** Moves the view's left edge to x, as far as the data reaches. */
	public void a(float x) {
		viewX = x;
		invalidate();
	}

	public void setOnChartValueSelectedListener(d listener) { this.listener = listener; }
	public void setDescription(String description) { this.description = description; }
	public void setNoDataTextDescription(String text) { noDataText = text; }
	public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
	public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
	public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
	public void setDrawGridBackground(boolean draw) { drawGridBackground = draw; }
	public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }

	/**
	 * Only the lines, or the no-data text, are drawn here. The touch, drag, scale, pinch, grid,
	 * description and listener settings are only stored. The chart this imitates also draws axes,
	 * legend, grid and description, handles touch and reports selected values.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || data.k() == 0) {
			if (noDataText != null) {
				paint.setStyle(Paint.Style.FILL);
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
			}
			return;
		}
		// The x window: from viewX, but never past the last x.
		float left = Math.max(data.xMin, Math.min(viewX, data.xMax - visibleXRange));
		float right = Math.min(data.xMax, left + visibleXRange);
		float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
		for (k set : data.sets) {
			for (i entry : set.entries) {
				if (entry.x >= left && entry.x <= right) {
					yMin = Math.min(yMin, entry.y);
					yMax = Math.max(yMax, entry.y);
				}
			}
		}
		if (yMin > yMax) {
			return;
		}
		float xSpan = Math.max(right - left, 1f), ySpan = Math.max(yMax - yMin, 1f);
		float w = getWidth(), h = getHeight();
		paint.setStyle(Paint.Style.STROKE);
		for (k set : data.sets) {
			Path path = new Path();
			boolean first = true;
			for (i entry : set.entries) {
				if (entry.x < left || entry.x > right) {
					continue;
				}
				float px = (entry.x - left) / xSpan * w;
				float py = h - (entry.y - yMin) / ySpan * h;
				if (first) {
					path.moveTo(px, py);
					first = false;
				} else {
					path.lineTo(px, py);
				}
			}
			paint.setColor(set.color);
			paint.setStrokeWidth(set.lineWidth);
			canvas.drawPath(path, paint);
		}
	}
}
