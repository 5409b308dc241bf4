package com.jalsalio.pojos;

/**
 * Plain holder for one dashboard entry describing a space or an app.
 */
public class DashboardObject {
	public long spaceId;
	public int appId;
	public String title;
	public String iconId;
	public int type;
	public boolean isRegularSpace;
	
}
