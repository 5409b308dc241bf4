package com.jalsalio.pojos;

public interface EmailItem extends IReferenceSearch {

	public String getEmail();
}
