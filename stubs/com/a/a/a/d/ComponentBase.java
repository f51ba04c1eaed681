// Stand-in for the line-chart library the app calls under com.a.a.a: what legend and axes share.
package com.a.a.a.d;

public class ComponentBase {
	// Settings kept as set.
	private boolean flagC = true;
	private int colorD;

	public void c(boolean flag) { flagC = flag; }
	public void d(int color) { colorD = color; }
}
