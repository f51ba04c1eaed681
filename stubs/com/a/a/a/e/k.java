// Stand-in for the line-chart library the app calls under com.a.a.a: a line data set.
package com.a.a.a.e;

import com.a.a.a.d.g;
import com.a.a.a.h.b.e;

import java.util.ArrayList;
import java.util.List;

public class k implements e {

	/** How the line runs between entries. */
	public enum a { CUBIC_BEZIER }

	public final List<i> entries;
	public final String label;
	/** The line's colour and width, used in drawing. */
	public int color = 0xFF000000;
	public float lineWidth = 1f;

	// Other settings, kept as set.
	private a mode;
	private g.a axis;
	private int colorA, colorD, colorH, colorI, colorJ, valueK;
	private float sizeA, sizeD;
	private boolean flagA;

	public k(List<i> entries, String label) {
		this.entries = entries == null ? new ArrayList<i>() : new ArrayList<i>(entries);
		this.label = label;
	}

	@Override
	public int o() {
		return entries.size();
	}

	public void c(int color) { this.color = color; }
	public void c(float width) { lineWidth = width; }
	/**
	 * The mode is only stored. e draws straight segments between entries even for CUBIC_BEZIER,
	 * where the chart this imitates draws a smooth curve.
	 */
	public void a(a mode) { this.mode = mode; }
	public void a(g.a axis) { this.axis = axis; }
	public void a(int color) { colorA = color; }
	public void d(int color) { colorD = color; }
	public void h(int color) { colorH = color; }
	public void i(int color) { colorI = color; }
	public void j(int color) { colorJ = color; }
	public void k(int value) { valueK = value; }
	public void a(float size) { sizeA = size; }
	public void d(float size) { sizeD = size; }
	public void a(boolean flag) { flagA = flag; }
}
