/*
 * Fixed set of alignment constants, each a single instance compared by reference, whose label is
 * returned by toString; the private constructor blocks any other instance.
 */
package com.vallazo.ui.widgets.viewbox;

public final class Alignment {

  public static final Alignment LEFT = new Alignment("left");

  public static final Alignment CENTER = new Alignment("center");

  private static final Alignment RIGHT = new Alignment("right");

  private final String label;

  private Alignment(String label) {
    this.label = label;
  }

  public final String toString() {
    return label;
  }

}
