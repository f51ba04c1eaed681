// Stand-in for the bar-chart library the app calls under org.a: how the chart is drawn.
package org.a.c;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Each setter only stores its value and nothing reads it back; the stub's bar view reads only
 * seriesRenderers, taking series s's bar colour from entry s.
 */
public class d {
	/** One renderer for each series, in the order of the series. */
	public final List<e> seriesRenderers = new ArrayList<e>();

	// Settings kept as set.
	private int qInt, sInt, tInt, vInt, zInt, bInt, eInt, bIndex, bColor;
	private float aFloat, bFloat, dFloat, eFloat;
	private double aDouble, bDouble, cDouble, dDouble;
	private boolean bFlag, cFlag, eFlag, fFlag, bFlag1, bFlag2;
	private int[] margins;
	private double[] aDoubles;
	private Paint.Align aAlign, bAlign;

	public void a(e renderer) { seriesRenderers.add(renderer); }
	public void q(int value) { qInt = value; }
	public void s(int value) { sInt = value; }
	public void t(int color) { tInt = color; }
	public void v(int color) { vInt = color; }
	public void z(int color) { zInt = color; }
	public void b(int color) { bInt = color; }
	public void e(int color) { eInt = color; }
	public void b(int index, int color) { bIndex = index; bColor = color; }
	public void a(float value) { aFloat = value; }
	public void b(float value) { bFloat = value; }
	public void d(float value) { dFloat = value; }
	public void e(float value) { eFloat = value; }
	public void a(double value) { aDouble = value; }
	public void b(double value) { bDouble = value; }
	public void c(double value) { cDouble = value; }
	public void d(double value) { dDouble = value; }
	public void b(boolean flag) { bFlag = flag; }
	public void c(boolean flag) { cFlag = flag; }
	public void e(boolean flag) { eFlag = flag; }
	public void f(boolean flag) { fFlag = flag; }
	public void b(boolean first, boolean second) { bFlag1 = first; bFlag2 = second; }
	public void a(int[] margins) { this.margins = margins; }
	public void a(double[] values) { aDoubles = values; }
	public void a(Paint.Align align) { aAlign = align; }
	public void b(Paint.Align align) { bAlign = align; }
}
