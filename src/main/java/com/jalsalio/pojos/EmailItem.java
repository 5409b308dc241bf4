package com.jalsalio.pojos;

public interface EmailItem extends SelectableEntry {

	public String getEmail();
}
