/*
 * Contract for objects that expose an Integer identifier through getId.
 */
package com.quarelio.android.dbase.redmine.beans;

public interface Identifiable {
    public Integer getId();
}
