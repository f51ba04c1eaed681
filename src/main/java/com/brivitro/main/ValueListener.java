package com.brivitro.main;

// We implement this interface for objects that want to receive String labels
// which hold the name of String selections

public interface ValueListener {
    // The index tells use the NEW index of the value
    void setIndex(int index);

    // Set the label which matches this selection, numbered "index" of "count"
    void setLabel (String label);

    /**
     * Receives the total number of selections, the "count" that setLabel's comment refers to.
     */
    void setCount(int size);
}
