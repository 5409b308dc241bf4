/*
 * Base result of a reference search: an id, a display name and a group type, extended by the
 * profile and space variants.
 */
package com.jalsalio.pojos;

public class ReferenceSearchPOJO {

    public int id;
    public String name;
    public String groupType;

    public ReferenceSearchPOJO(String groupType, String name, int id) {
        this.groupType = groupType;
        this.name = name;
        this.id = id;
    }
}
