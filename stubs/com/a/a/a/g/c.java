// Stand-in for the line-chart library the app calls under com.a.a.a: a highlight (a selected value).
package com.a.a.a.g;

public class c {
}
