/*
 * Pairs a text label, such as "Floor", with any payload object.
 */
package com.brivitro.main;

public class FixtureUserData {
  String label;
  Object data;

  public FixtureUserData (String label, Object userData) {
    this.label = label;
    this.data = userData;
  }
}
