/*
 * Reference search result for a profile; it adds a profile id and an avatar string to the shared
 * id, name and group type.
 */
package com.jalsalio.pojos;

public class ReferenceSearchProfile extends ReferenceSearchPOJO {

    public int profileId;
    public String avatar;

    public ReferenceSearchProfile(String groupType, String name, int id, int profileId, String avatar) {
        super(groupType, name, id);
        this.profileId = profileId;
        this.avatar = avatar;
    }
}
