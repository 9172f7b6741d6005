/*
 * Declares one operation that switches on Android StrictMode checks.
 */
package com.quarelio.android.dbase.utils.base;

public interface IStrictMode {

  /**
   * Enables StrictMode.
   */
  public void enableStrictMode();
}
