// Stand-in for the bar-chart library the app calls under org.a: makes the chart views.
package org.a;

import android.content.Context;
import android.view.View;

import org.a.b.c;
import org.a.c.d;

public class ChartFactory {

	/** A view that draws the dataset's series as bars, with the renderer's settings. */
	public static View getBarChartView(Context context, c dataset, d renderer, org.a.a.b.a type) {
		return new org.a.a.b(context, dataset, renderer, type);
	}
}
