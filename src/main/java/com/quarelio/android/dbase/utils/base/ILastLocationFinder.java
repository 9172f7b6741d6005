/*
 * Declares a location lookup bounded by a minimum distance and time, with a change listener and
 * cancellation.
 */
package com.quarelio.android.dbase.utils.base;

import android.location.Location;
import android.location.LocationListener;

public interface ILastLocationFinder  {

  public void setChangedLocationListener(LocationListener l);
  public Location getLastBestLocation(int minDistance, long minTime);
  public void cancel();
}
