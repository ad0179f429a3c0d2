package com.talravik.flitsersnet;

/**
 * Process-wide holder for the road name; null until one is set.
 */
public class LastKnownLocation {
  private static String lastKnownRoad = null;
  
  public static String getLastKnownRoad()
  {
    return lastKnownRoad;
  }
  /**
   * Sets the new road name
   * @param roadName: The new roadname
   */
  public static void setLastKnownRoad(String roadName)
  {
    lastKnownRoad = roadName;
  }
}
