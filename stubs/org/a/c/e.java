// Stand-in for the bar-chart library the app calls under org.a: how one series is drawn.
package org.a.c;

public class e {
	/** The series' colour, used in drawing. */
	public int color = 0xFF0000FF;

	// Settings kept as set.
	private boolean flagA, flagB;
	private float sizeA;

	public void a(int color) { this.color = color; }
	public void a(boolean flag) { flagA = flag; }
	public void a(float size) { sizeA = size; }
	public void b(boolean flag) { flagB = flag; }
}
