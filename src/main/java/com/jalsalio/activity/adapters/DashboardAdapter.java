/*
 * Supplies a grid of dashboard buttons: six fixed shortcuts inserted at construction, followed by
 * app and space entries appended through addAppsAndSpaces without repeats. getView inflates one of
 * two layouts, the one with a count badge for item types 1 and 2. bindView then fills in the
 * button text and icon and stores item fields as keyed view tags for click handlers to read. The
 * two unread counts are kept as adapter state and shown as badges on the next bind. If a resource
 * lookup or a null field fails while binding, the stored dashboard rows are deleted and the
 * Dashboard activity is started again.
 */
package com.jalsalio.activity.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.Dashboard;
import com.jalsalio.pojos.DashboardItem;
import com.jalsalio.rest.Podio;
import com.jalsalio.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DashboardAdapter extends BaseAdapter
{
	private final LayoutInflater inflater;
	private static final int VIEW_TYPE_NORMAL = 0;
	private static final int VIEW_TYPE_COUNT = 1;
	
	/**
	 * Display order: the six defaults first, then apps and spaces in the order they arrive.
	 */
	private List<DashboardItem> dashItems;
	/**
	 * Records which app and space items are already in dashItems so repeats are skipped; HashSet
	 * relies on DashboardItem's equals and hashCode, and the default items are never added to it.
	 */
	private Set<DashboardItem> dashAppsAndSpacesSet;

	/**
	 * Shown as the badge on the type 1 item; values of 100 or more are shown as "..".
	 */
	private int mNotificationUnreadCount;
	private int mConversationsUnreadCount;
	protected Context context;

	public DashboardAdapter(Context context)
	{
		this.context = context;
		dashAppsAndSpacesSet = new HashSet<DashboardItem>();
		dashItems = new ArrayList<DashboardItem>();
		insertDefaultDashboardIcons();
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Appends each item whose equal is not yet in the set, keeping input order; repeats within the
	 * same list are dropped too, because the set is updated per item. A single notify after the
	 * loop refreshes the grid once.
	 */
	public void addAppsAndSpaces(List<DashboardItem> dashAppsAndSpaces)
	{
		for(DashboardItem dashItem:dashAppsAndSpaces)
		{
			if(!dashAppsAndSpacesSet.contains(dashItem))
			{
				dashItems.add(dashItem);
				dashAppsAndSpacesSet.add(dashItem);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * The type numbers set here drive layout and binding: 1 and 2 get the badge layout, 7 and 8
	 * are handled as apps and spaces, and the rest show a localized title looked up by the
	 * resource name stored in title.
	 */
	private void insertDefaultDashboardIcons()
	{
		DashboardItem dashItem = new DashboardItem();
		dashItem.title = "dashboard_btn_activity_stream";
		dashItem.iconId = "activity_dash";
		dashItem.type = 0;
		dashItems.add(dashItem);
		

		dashItem = new DashboardItem();
		dashItem.title = "dashboard_btn_notifications";
		dashItem.iconId = "notification";
		dashItem.type = 1;
		dashItems.add(dashItem);

		dashItem = new DashboardItem();
		dashItem.title = "dashboard_btn_messages";
		dashItem.iconId = "chat";
		dashItem.type = 2;
		dashItems.add(dashItem);

		dashItem = new DashboardItem();
		dashItem.title = "dashboard_btn_tasks";
		dashItem.iconId = "task_dash";
		dashItem.type = 4;
		dashItems.add(dashItem);

		dashItem = new DashboardItem();
		dashItem.title = "dashboard_btn_contacts";
		dashItem.iconId = "contacts_dash";
		dashItem.type = 5;
		dashItems.add(dashItem);

		dashItem = new DashboardItem();
		dashItem.title = "dashboard_btn_org_spaces";
		dashItem.iconId = "workspaces_dash";
		dashItem.type = 6;
		dashItems.add(dashItem);
	}

	/**
	 * Stores the count and triggers a rebind so the badge text and visibility update.
	 */
	public void setUnreadNotificationCount(int inboxNewCount)
	{
		mNotificationUnreadCount = inboxNewCount;
		notifyDataSetChanged();
	}
	
	public void setUnreadConversationCount(int messageUnreadCount)
	{
		mConversationsUnreadCount = messageUnreadCount;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return dashItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dashItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Two view types, the plain button and the button with a count badge, matching the two values
	 * getItemViewType returns.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	/**
	 * Maps types 1 and 2 to value 1 and every other type to value 0, so a recycled view always has
	 * the count TextView that bindView writes into.
	 */
	@Override
	public int getItemViewType(int position)
	{
		int type = dashItems.get(position).type;
		if(type == 1||type == 2)
		{
			return VIEW_TYPE_COUNT;
		}
		else
		{
			return VIEW_TYPE_NORMAL;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DashboardItem dashItem = dashItems.get(position);
		if (convertView == null)
		{
			// A new holder is built only when no recycled view is passed in; holder.count is set
			// only for the badge layout and stays null otherwise.
			ViewHolder holder = new ViewHolder();
			
			int type = dashItems.get(position).type;
			if(type == 1 || type == 2)
			{
				convertView = inflater.inflate(R.layout.grid_item_dash_count, null);
				holder.count = (TextView) convertView.findViewById(R.id.count);
			}
			else
			{
				convertView = inflater.inflate(R.layout.grid_item_dash, null);
			}
			holder.dashboardButton = (Button) convertView.findViewById(R.id.dashboard_button);
			convertView.setTag(holder);
		}
		else
		{
			ViewHolder holder = (ViewHolder) convertView.getTag();
		}
		// Binding runs for both new and recycled views, and bindView reads the holder back from
		// the view's tag.
		bindView(dashItem, convertView, parent);

		return convertView;
	}

	public void bindView(DashboardItem dashItem, View view, ViewGroup parent)
	{
		try
		{
			ViewHolder holder = (ViewHolder) view.getTag();
			int type = dashItem.type;
			String title = dashItem.title;
			String iconId = dashItem.iconId;
			// Negative tag keys carry item data for click handling: -16 is the table index and -15
			// the type on every item, -2 to -4 hold space id, title and regular flag for type 8,
			// and -5, -6, -7 and -14 hold app id, title, item name and icon id for type 7.
			view.setTag(-16, dashItem.tableIndexId);
			view.setTag(-15, type);
			// Type 8 entries are spaces; the regular flag picks the workspace icon over the other
			// dashboard icon.
			if(type == 8)
			{
				view.setTag(-2, dashItem.spaceId);
				view.setTag(-3, title);
				view.setTag(-4, dashItem.isRegularSpace);
				
				holder.dashboardButton.setText(title);
				if(dashItem.isRegularSpace)
				{
					holder.dashboardButton.setText(title);
					holder.dashboardButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.workspaceicon, 0, 0);
				}
				else
				{
					holder.dashboardButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.em_dashboard, 0, 0);
				}
			}
			else if(type == 7)
			{
				// Type 7 entries are apps, and iconId is matched to an app icon resource by name.
				view.setTag(-5, dashItem.appId);
				view.setTag(-6, title);
				view.setTag(-7, dashItem.appItemName);
				// Concatenating with "" means a null iconId is stored as the text "null".
				view.setTag(-14, iconId + "");
				
				holder.dashboardButton.setText(title);
				holder.dashboardButton.setCompoundDrawablesWithIntrinsicBounds(0, AppUtils.findAppIconResourceIdByName(iconId), 0, 0);
			}
			else
			{
				// Default badge text for counts of 100 or more; for example 42 shows "42" and 150
				// shows "..".
				String podioString = "..";
				if (type == 1)
				{
					if (mNotificationUnreadCount < 100)
					{
						podioString = mNotificationUnreadCount + "";
					}
					
					holder.count.setText(podioString);
					// A zero count hides the badge with INVISIBLE, which keeps its space in the
					// layout.
					if(mNotificationUnreadCount == 0)
					{
						holder.count.setVisibility(View.INVISIBLE);
					}
					else
					{
						holder.count.setVisibility(View.VISIBLE);
					}
				}
				else if (type == 2)
				{
					if (mConversationsUnreadCount < 100)
					{
						podioString = mConversationsUnreadCount + "";
					}
					
					holder.count.setText(podioString);
					if(mConversationsUnreadCount == 0)
					{
						holder.count.setVisibility(View.INVISIBLE);
					}
					else
					{
						holder.count.setVisibility(View.VISIBLE);
					}
				}
				// For the fixed items, title holds a string resource name resolved through
				// AppUtils; getString throws Resources.NotFoundException for an unknown id, which
				// is handled below.
				holder.dashboardButton.setText(context.getString(AppUtils
				    .findContextStringByName(title)));
				holder.dashboardButton.setCompoundDrawablesWithIntrinsicBounds(0, AppUtils.findIconResourceIdByName(iconId), 0, 0);
			}
		}
		catch(Resources.NotFoundException e)
		{
			e.printStackTrace();
			recoverFromCrash();
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
			recoverFromCrash();
		}
	}
	
	/**
	 * Clears the "cleaned_old_dash" flag, deletes every row at the dashboard content URI on a
	 * background thread, then starts a new Dashboard and finishes the current one; the context
	 * must be a Dashboard activity for the cast to succeed.
	 */
	private void recoverFromCrash()
	{
		SharedPreferences privatePref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before the background delete starts.
		privatePref.edit().putBoolean("cleaned_old_dash", false).commit();
		new AsyncTask<ContentResolver, Void, Void>(){
			@Override
			protected Void doInBackground(ContentResolver ... cr)
			{
				cr[0].delete(Podio.CONTENT_URI_DASHBOARD, null, null);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result)
			{
				// Runs on the main thread after the delete has completed, so the new dashboard
				// reads an emptied table.
				context.startActivity(new Intent(context, Dashboard.class));
				((Dashboard)context).finish();
			}
		}.execute(context.getContentResolver());
	}

	static class ViewHolder
	{
		Button dashboardButton;
		TextView count;
	}

}
