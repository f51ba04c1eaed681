// Stand-in for the line-chart library the app calls under com.a.a.a: the data of a line chart.
package com.a.a.a.e;

import com.a.a.a.h.b.e;

import java.util.ArrayList;
import java.util.List;

public class j {
	public final List<k> sets = new ArrayList<k>();
	/** Bounds of all entries, as of the last c(). */
	public float xMin, xMax, yMin, yMax;

	// Settings kept as set.
	private int colorB;
	private boolean flagA;

	/** The data set at that index, or null. */
	public e a(int index) {
		return index >= 0 && index < sets.size() ? sets.get(index) : null;
	}

	public void a(e set) {
		sets.add((k) set);
	}

	/** Adds the entry to the data set at that index. */
	public void a(i entry, int index) {
		sets.get(index).entries.add(entry);
	}

	/** Data changed: the bounds are found again. */
	public void c() {
		xMin = yMin = Float.MAX_VALUE;
		xMax = yMax = -Float.MAX_VALUE;
		for (k set : sets) {
			for (i entry : set.entries) {
				xMin = Math.min(xMin, entry.x);
				xMax = Math.max(xMax, entry.x);
				yMin = Math.min(yMin, entry.y);
				yMax = Math.max(yMax, entry.y);
			}
		}
		if (k() == 0) {
			xMin = xMax = yMin = yMax = 0;
		}
	}

	/** The number of entries in all sets. */
	public int k() {
		int count = 0;
		for (k set : sets) {
			count += set.o();
		}
		return count;
	}

	public void b(int color) { colorB = color; }
	public void a(boolean flag) { flagA = flag; }
}
