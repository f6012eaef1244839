/*
 * Plain data holder of public fields, created either empty or from an id and a name.
 */
package com.ixrefen.domainbase;

import java.util.List;

public class User extends EntityBase {
    private static final long serialVersionUID = 1L;

    public String Name;
    public String TypeId;
    public String Icon;
    public String DepartmentName;
    public String DepartmentTypeId;
    public List<String> Modules;
    public String Uhash;
    public String SerialNumber;
    public String HeadPicture;
    /**
     * Boxed Boolean, so it stays null until set rather than defaulting to false.
     */
    public Boolean IsAdmin;

    public User() {
    }

    /**
     * Leaves all other fields null, Modules included.
     */
    public User(String id, String name) {
        this.Id = id;
        this.Name = name;
    }
}
