/*
 * Holds one shared, mutable highlight Color, so changing its components affects every user.
 */
package com.brivitro.main;

import com.badlogic.gdx.graphics.Color;

public class ThemeColors {
  final static Color highlightColor = new Color(0.93f, 0.9f, 0.54f, 1.0f);
}
