// Stand-in for the line-chart library the app calls under com.a.a.a: the data-set interface.
package com.a.a.a.h.b;

public interface e {
	/** The number of entries in the set. */
	int o();
}
