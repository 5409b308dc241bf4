/*
 * Snapshot of a contact-creation screen: the contact built so far, the starting contact, three
 * progress flags, and the profile and space ids. All of it is fixed by the constructor and exposed
 * only through getters.
 */
package com.jalsalio.pojos;

public class ContactAddFragmentState
{
	private int profileID;
	private int spaceID;
	private Contact contactCreatedSoFar; 
	private Contact startContact; 
	
	private boolean isAvatarUploading;
	private boolean isCreatingContact;
	private boolean isSaving;
	
	/**
	 * The argument order differs from the field order. The flags come as creating, saving, then
	 * avatar uploading, and the ids come last as profile, then space.
	 */
	public ContactAddFragmentState(Contact contactCreatedSoFar, 
								   Contact startContact,
								   boolean isCreatingContact,
								   boolean isSaving,
								   boolean isAvatarUploading,
								   int profileID,  
								   int spaceID)
	{
		this.contactCreatedSoFar = contactCreatedSoFar;
		this.startContact = startContact;
		this.isCreatingContact = isCreatingContact;
		this.isSaving = isSaving;
		this.isAvatarUploading = isAvatarUploading;
		this.profileID = profileID;
		this.spaceID = spaceID;
	}

	/**
	 * Returns the contact built so far, not the starting contact held for getStartContact.
	 */
	public Contact getContact()
	{
		return contactCreatedSoFar;
	}
	
	public Contact getStartContact()
	{
		return startContact;
	}

	public int getProfileId()
	{
		return profileID;
	}

	public int getSpaceId()
	{
		return spaceID;
	}

	public boolean isCreatingContact()
	{
		return isCreatingContact;
	}
	
	public boolean isSaving()
	{
		return isSaving;
	}
	
	public boolean isAvatarUploading()
	{
		return isAvatarUploading;
	}
	
}
