// Stand-in for the bar-chart library the app calls under org.a: one series of points.
package org.a.b;

import java.util.ArrayList;
import java.util.List;

public class d {
	public final String title;
	public final List<Double> xs = new ArrayList<Double>();
	public final List<Double> ys = new ArrayList<Double>();

	public d(String title) {
		this.title = title;
	}

	/** Adds the point (x, y). */
	public void a(double x, double y) {
		xs.add(x);
		ys.add(y);
	}
}
