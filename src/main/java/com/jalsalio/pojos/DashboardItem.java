/*
 * Holds one dashboard row as public mutable fields. Two items count as equal when type, spaceId
 * and appId match, and equals and hashCode both ignore the other fields.
 */
package com.jalsalio.pojos;

public class DashboardItem {
    public int type;
    public int tableIndexId;
    public int spaceId;
    public int appId;
    public String title;
    public String appItemName;
    public String iconId;
    public boolean isRegularSpace;

    @Override
    public boolean equals(Object o) {
        DashboardItem i = (DashboardItem) o;
        return this.type == i.type && this.spaceId == i.spaceId && this.appId == i.appId;
    }

    // Combines type, space and app into one key
    @Override
    public int hashCode() {
        // For example, type 1, space 23 and app 4 give the string "1234", which is then hashed as
        // a String.
        StringBuilder code = new StringBuilder("" + type + spaceId + appId);
        return code.toString().hashCode();
    }
}
