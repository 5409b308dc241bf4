/*
 * A stream entry type that joins the StreamItem getters with the status that StatusStreamObject
 * reports.
 */
package stream;

import streamdata.StatusStreamObject;

public interface StatusStreamItem extends StreamItem, StatusStreamObject {
}
