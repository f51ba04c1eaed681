// Stand-in for the line-chart library the app calls under com.a.a.a: the legend.
package com.a.a.a.d;

public class c extends ComponentBase {

	/** The legend's form. */
	public enum b { LINE }

	private b form;

	public void a(b form) { this.form = form; }
}
