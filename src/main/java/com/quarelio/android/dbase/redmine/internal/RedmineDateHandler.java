/*
 * Converts between Date and String in both directions, leaving the actual text format to
 * subclasses through getDate and getString.
 */
package com.quarelio.android.dbase.redmine.internal;

import java.text.ParseException;
import java.util.Date;

public abstract class RedmineDateHandler {

    public abstract Date getDate(String s) throws ParseException;

    public abstract String getString(Date d);

    public Class<Date> getFieldType() {
        return Date.class;
    }

    public Object newInstance(Object parent) throws IllegalStateException {
        return null;
    }

    /**
     * A null value passes through as null; any other value must be a Date.
     */
    public Object convertUponGet(Object value) {
        return value == null ? null : getString((Date) value);
    }

    /**
     * An empty string becomes null without reaching getDate; a ParseException is rethrown
     * unchecked as IllegalArgumentException, keeping only its message.
     */
    public Object convertUponSet(Object value) {
        try {
            return ((String)value).length() > 0 ? getDate((String)value) : null;
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

}
