// Stand-in for the line-chart library the app calls under com.a.a.a: one entry (x, y).
package com.a.a.a.e;

public class i {
	public final float x;
	public final float y;

	public i(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
