/*
 * Holds one group from a reference-search response: the group's type and its list of content
 * entries. The enum pairs each group name with the content class its entries use, so a
 * deserializer can choose a concrete class for each group. The undefined constant pairs with
 * NullReferenceSearchContent.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;
import com.jalsalio.pojos.IReferenceSearchContentDTO;

import java.util.List;

/**
 * Class used to deserialize response from reference search for respective
 * groups.
 *
 */
public class ReferenceSearchGroup {

	/**
	 * Constants are matched against JSON group names exactly as spelled, so renaming one changes
	 * which value it reads. Both profiles and space_members map to UserReference, while
	 * space_contacts maps to ProfileReference.
	 */
	public static enum ReferenceSearchGroupType {
		space_members(UserReference.class), profiles(UserReference.class), spaces(
				SpaceReference.class), space_contacts(ProfileReference.class), app(
				ReferenceSearchItem.class), undefined(
				NullReferenceSearchContent.class);

		private final Class<? extends IReferenceSearchContentDTO> mReferenceSearchContentClass;

		private ReferenceSearchGroupType(
				Class<? extends IReferenceSearchContentDTO> referenceSearchContentClass) {
			mReferenceSearchContentClass = referenceSearchContentClass;
		}

		public Class<? extends IReferenceSearchContentDTO> getReferenceSearchContentClass() {
			return mReferenceSearchContentClass;
		}
	}

	/**
	 * Declared with the interface type, so Gson cannot build these entries by itself; the concrete
	 * class has to come from the group type's content class.
	 */
	@SerializedName("contents")
	private List<IReferenceSearchContentDTO> mContents;

	@SerializedName("name")
	private ReferenceSearchGroupType mName;

	public ReferenceSearchGroup(ReferenceSearchGroupType name,
			List<IReferenceSearchContentDTO> contents) {
		super();
		mName = name;
		mContents = contents;
	}

	public List<IReferenceSearchContentDTO> getContents() {
		return mContents;
	}

	public ReferenceSearchGroupType getName() {
		return mName;
	}
}
