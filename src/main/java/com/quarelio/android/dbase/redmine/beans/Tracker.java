/*
 * Serializable value holding a tracker id and a name, where equals and hashCode both depend on
 * exactly those two fields, so any two equal trackers also produce the same hash code.
 */
package com.quarelio.android.dbase.redmine.beans;

import java.io.Serializable;

public class Tracker implements Serializable  {

	private static final long serialVersionUID = 1L;

	private Integer tracker_id;
    private String name;

    public Tracker() {}

    public Tracker(final Integer id, final String name) {
    	this.tracker_id = id;
    	this.name = name;
    }

    public Integer getId() {
        return tracker_id;
    }

	public void setId(final Integer id) {
        this.tracker_id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

	/**
	 * Example: id 5 and a null name give 31*1+5 = 36, then 31*36+0 = 1116.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((tracker_id == null) ? 0 : tracker_id.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	/**
	 * The getClass comparison means an instance of a subclass is never equal to a plain Tracker,
	 * even with the same id and name.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Tracker other = (Tracker) obj;
		if (tracker_id == null)
		{
			if (other.tracker_id != null)
				return false;
		}
		else if (!tracker_id.equals(other.tracker_id))
			return false;
		if (name == null)
		{
			if (other.name != null)
				return false;
		}
		else if (!name.equals(other.name))
			return false;
		return true;
	}
}
