/*
 * Holds one department the user can work in as an immutable record that is set wholly through the
 * constructor and only read afterwards. Nothing is checked, so any string may be null or empty. It
 * carries two identifiers, the numeric id and the string departmentId, plus its group's id and
 * name.
 */
package it.smi.palmax.connection.profile;

/**
 * A department (company) the user can work in
 */
public class Department {

    private final long id;
    private final String departmentId;
    private final String user;
    private final String name;
    private final String description;
    private final String specialization;
    private final long groupId;
    private final String groupName;

    /**
     * Takes two long values and six strings by position, so the order of arguments must match the
     * fields exactly.
     */
    public Department(long id, String departmentId, String user, String name, String description,
            String specialization, long groupId, String groupName) {
        this.id = id;
        this.departmentId = departmentId;
        this.user = user;
        this.name = name;
        this.description = description;
        this.specialization = specialization;
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public long getId() {
        return id;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getUser() {
        return user;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSpecialization() {
        return specialization;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
