// Stand-in for the line-chart library the app calls under com.a.a.a: a y axis.
package com.a.a.a.d;

public class g extends AxisBase {

	/** Which y axis a data set is drawn against. */
	public enum a { LEFT }
}
