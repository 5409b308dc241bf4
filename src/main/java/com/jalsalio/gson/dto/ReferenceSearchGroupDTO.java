/*
 * Holds one named group of reference search results whose contents all share the
 * IReferenceSearchContentDTO interface. The Name enum ties each group name to the concrete class
 * its contents belong to, because the declared list type names only the interface. The constructor
 * stores the given name and list as they are, and the getters return them.
 */
package com.jalsalio.gson.dto;

import com.google.gson.annotations.SerializedName;
import com.jalsalio.pojos.IReferenceSearchContentDTO;

import java.util.List;

public class ReferenceSearchGroupDTO {
	
	public enum Name {
		/**
		 * Gson matches these constants by their exact names, such as "space_members";
		 * space_members and profiles both map to UserDTO.
		 */
		space_members(UserDTO.class),
		profiles(UserDTO.class),
		spaces(SpaceDTO.class),
		space_contacts(SpaceContactDTO.class),
		app(ItemDTO.class),
		undefined(ReferenceSearchUndefinedDTO.class);
		
		private final Class<? extends IReferenceSearchContentDTO> mReferenceSearchContentClass;
		
		private Name(Class<? extends IReferenceSearchContentDTO> referenceSearchContentClass) {
			mReferenceSearchContentClass = referenceSearchContentClass;
		}
		
		public Class<? extends IReferenceSearchContentDTO> getReferenceSearchContentClass() {
			return mReferenceSearchContentClass;
		}
	}
	
	@SerializedName("name")
	private Name mName;
	
	@SerializedName("contents")
	private List<IReferenceSearchContentDTO> mContents;
	
	public ReferenceSearchGroupDTO(Name name, List<IReferenceSearchContentDTO> contents) {
		this.mName = name;
		this.mContents = contents;
	}	
	
	public List<IReferenceSearchContentDTO> getContents() {
		return mContents;
	}

	public Name getName() {
		return mName;
	}

}
