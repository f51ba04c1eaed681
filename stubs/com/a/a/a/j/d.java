// Stand-in for the line-chart library the app calls under com.a.a.a: the value-selected listener.
package com.a.a.a.j;

import com.a.a.a.e.i;
import com.a.a.a.g.c;

public interface d {
	/** A value was selected. */
	void a(i entry, c highlight);

	/** Nothing is selected. */
	void a();
}
