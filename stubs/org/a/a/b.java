// Stand-in for the bar-chart library the app calls under org.a: the bar chart view.
package org.a.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.a.b.c;
import org.a.b.d;

public class b extends View {

	/** How the series' bars are placed. */
	public enum a { STACKED }

	private final c dataset;
	private final org.a.c.d renderer;
	private final a type;
	private final Paint paint = new Paint();

	public b(Context context, c dataset, org.a.c.d renderer, a type) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.type = type;
	}

	/** One bar per point, the series stacked, scaled to the highest stack. */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = 0;
		for (d series : dataset.series) {
			count = Math.max(count, series.ys.size());
		}
		double[] stack = new double[count];
		double max = 0;
		for (d series : dataset.series) {
			for (int p = 0; p < series.ys.size(); p++) {
				stack[p] += series.ys.get(p);
				max = Math.max(max, stack[p]);
			}
		}
		if (count == 0 || max <= 0) {
			return;
		}
		float slot = getWidth() / (float) count, h = getHeight();
		double[] base = new double[count];
		for (int s = 0; s < dataset.series.size(); s++) {
			d series = dataset.series.get(s);
			paint.setColor(renderer.seriesRenderers.get(s).color);
			for (int p = 0; p < series.ys.size(); p++) {
				double top = base[p] + series.ys.get(p);
				canvas.drawRect(p * slot + slot / 4, (float) (h - top / max * h), (p + 1) * slot - slot / 4,
						(float) (h - base[p] / max * h), paint);
				base[p] = top;
			}
		}
	}
}
