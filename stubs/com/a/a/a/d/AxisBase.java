// Stand-in for the line-chart library the app calls under com.a.a.a: what the x and y axes share.
package com.a.a.a.d;

public class AxisBase extends ComponentBase {
	// Settings kept as set.
	private int colorA, colorB;
	private boolean flagA, flagB, flagD;
	private float sizeA;

	public void a(int color) { colorA = color; }
	public void b(int color) { colorB = color; }
	public void a(boolean flag) { flagA = flag; }
	public void b(boolean flag) { flagB = flag; }
	public void d(boolean flag) { flagD = flag; }
	public void a(float size) { sizeA = size; }
}
