// Stand-in for the bar-chart library the app calls under org.a: the series a chart shows.
package org.a.b;

import java.util.ArrayList;
import java.util.List;

public class c {
	public final List<d> series = new ArrayList<d>();

	public void a(d series) {
		this.series.add(series);
	}
}
