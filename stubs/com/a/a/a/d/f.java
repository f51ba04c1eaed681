// Stand-in for the line-chart library the app calls under com.a.a.a: the x axis.
package com.a.a.a.d;

public class f extends AxisBase {

	/** Where the axis sits. */
	public enum a { BOTTOM }

	private a position;

	public void a(a position) { this.position = position; }
}
