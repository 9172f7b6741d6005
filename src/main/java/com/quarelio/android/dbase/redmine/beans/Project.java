package com.quarelio.android.dbase.redmine.beans;

/**
 * A Redmine project, compared by id.
 */
public class Project implements Identifiable {

    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Project && (id == null ? ((Project) obj).id == null : id.equals(((Project) obj).id));
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
