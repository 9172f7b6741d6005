/*
 * Mutable bean for a version entry: an id, a name, the owning project, a status, a description,
 * and created, updated and due dates. getId and getName read fixed_version_id and
 * fixed_version_name, and getId is what satisfies Identifiable. equals and hashCode both cover all
 * eight fields, so two instances match only when every field matches, the project included.
 */
package com.quarelio.android.dbase.redmine.beans;

import java.util.Date;

public class Version implements Identifiable {
    private Date created_on;
    private String description;
    private Date due_date;
    private Integer fixed_version_id;
    private String fixed_version_name;
    private Project project;
    private String status;
    private Date updated_on;

    public Version() {}

    /**
     * Only project and name are set here; id, description, status and the three dates stay null
     * until their setters run.
     */
    public Version(Project project, String name) {
        this.project = project;
        this.fixed_version_name = name;
    }

    /**
     * The getClass comparison rules out subclasses; each field pair counts as equal when both are
     * null or when equals on this side returns true, and the first mismatch returns false.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Version other = (Version) obj;
        if (created_on == null)
        {
            if (other.created_on != null)
                return false;
        }
        else if (!created_on.equals(other.created_on))
            return false;
        if (description == null)
        {
            if (other.description != null)
                return false;
        }
        else if (!description.equals(other.description))
            return false;
        if (due_date == null)
        {
            if (other.due_date != null)
                return false;
        }
        else if (!due_date.equals(other.due_date))
            return false;
        if (fixed_version_id == null)
        {
            if (other.fixed_version_id != null)
                return false;
        }
        else if (!fixed_version_id.equals(other.fixed_version_id))
            return false;
        if (fixed_version_name == null)
        {
            if (other.fixed_version_name != null)
                return false;
        }
        else if (!fixed_version_name.equals(other.fixed_version_name))
            return false;
        // The project comparison delegates to Project.equals, so the outcome depends on how
        // Project defines equality.
        if (project == null)
        {
            if (other.project != null)
                return false;
        }
        else if (!project.equals(other.project))
            return false;
        if (status == null)
        {
            if (other.status != null)
                return false;
        }
        else if (!status.equals(other.status))
            return false;
        if (updated_on == null)
        {
            if (other.updated_on != null)
                return false;
        }
        else if (!updated_on.equals(other.updated_on))
            return false;
        return true;
    }

    public Date getCreatedOn() {
        return created_on;
    }

    public String getDescription() {
        return description;
    }

    public Date getDueDate() {
        return due_date;
    }

    /**
     * Returns the value setId stores, which is null for a Version made by either constructor until
     * setId is called.
     */
    public Integer getId() {
        return fixed_version_id;
    }

    public String getName() {
        return fixed_version_name;
    }

    public Project getProject() {
        return project;
    }

    public String getStatus() {
        return status;
    }

    public Date getUpdatedOn() {
        return updated_on;
    }

    /**
     * Every field feeds the hash, so changing any of them while the instance is a HashSet element
     * or HashMap key leaves it filed under its old hash. Example: new Version() has all fields
     * null, so each step only multiplies by 31, and 31^8 wraps in int arithmetic to -1807454463.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((created_on == null) ? 0 : created_on.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((due_date == null) ? 0 : due_date.hashCode());
        result = prime * result + ((fixed_version_id == null) ? 0 : fixed_version_id.hashCode());
        result = prime * result + ((fixed_version_name == null) ? 0 : fixed_version_name.hashCode());
        result = prime * result + ((project == null) ? 0 : project.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((updated_on == null) ? 0 : updated_on.hashCode());
        return result;
    }

    public void setCreatedOn(Date createdOn) {
        this.created_on = createdOn;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDueDate(Date dueDate) {
        this.due_date = dueDate;
    }

    public void setId(Integer id) {
        this.fixed_version_id = id;
    }

    public void setName(String name) {
        this.fixed_version_name = name;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdatedOn(final Date updated_on) {
        this.updated_on = updated_on;
    }

    /**
     * Only id and name appear, as in "Version [id=3, name=1.0]"; the other six fields are left
     * out.
     */
    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder();
        builder.append("Version [id=").append(fixed_version_id).append(", name=").append(fixed_version_name).append("]");
        return builder.toString();
    }
}
