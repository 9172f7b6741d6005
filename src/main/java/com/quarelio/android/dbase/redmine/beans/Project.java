package com.quarelio.android.dbase.redmine.beans;

/**
 * The Redmine project a Version belongs to.
 */
public class Project {
}
