/*
 * Lists organizations as expandable groups with their spaces as children. A group shows its
 * spaces, or its available spaces when toggled, plus up to two synthetic rows: a "shared with you"
 * row when the organization is private and has grants, and a trailing show more/less row when the
 * group reports a change. getChildrenCount, getChildType and getChild all derive positions from
 * getSharedIndex and getChildList, so they must stay in step. Views are inflated by type and
 * reused through OrgSpaceViewHolder on each row's tag.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.pojos.SpaceSelection;
import com.jalsalio.sdk.domain.Organization;
import com.jalsalio.sdk.domain.Space2;

import java.util.List;

public class OrgSpaceExpandableAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Child row types; getChildTypeCount returns 3 to match them, so recycled views keep their
	 * layout.
	 */
	public static final int TYPE_SPACE = 0;
	public static final int TYPE_SHARED_WITH_YOU = 1;
	public static final int TYPE_SHOW_MORE = 2;
	
	private Context context;
	private List<SpaceSelection> groups;
	
	public OrgSpaceExpandableAdapter(Context context, List<SpaceSelection> groups) {
		this.context = context;
		this.groups = groups;
	}
	
	// returns index of shared space
	private int getSharedIndex(int groupPosition) {
        // Private organizations with at least one grant get a shared row, at index 1 for admins
        // and 0 for everyone else; -1 means no row.
        SpaceSelection group = getGroup(groupPosition);
        if (group.isPrivate() && (group.getOrganization().getGrantCount() > 0)) {
            return (group.isAdmin()) ? 1 : 0; //to add "Shared With You" after Employee Network
        }
		
		return -1;
	}
	
	private List<Space2> getChildList(SpaceSelection group) {
		// A toggled group lists its available spaces instead of its own spaces.
		return (group.isToggled()) ? group.getAvailableSpaces() : group.getSpaces();
	}

	@Override
	public Space2 getChild(int groupPosition, int childPosition) {
		SpaceSelection group = getGroup(groupPosition);
		List<Space2> children = getChildList(group);
		
		// The shared row and the show-more row have no space behind them, so getChild returns null
		// for both.
		int sharedIndex = getSharedIndex(groupPosition);
		if (sharedIndex >= 0 && childPosition == sharedIndex) {
			return null;
		}
		
		// otherwise return show less option
		if (group.hasChanged() && (childPosition == getChildrenCount(groupPosition) - 1)) {
			return null;
		}
		
		// Positions after the shared row shift back by one: with shared index 1, position 0 maps
		// to space 0, 1 is null, and 2 maps to space 1.
		return children.get(sharedIndex >= 0 && childPosition >= sharedIndex ? childPosition - 1 : childPosition); 
	}
	
	@Override
	public SpaceSelection getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		SpaceSelection group = getGroup(groupPosition);
		
		int sharedIndex = getSharedIndex(groupPosition);
		if (sharedIndex >= 0 && childPosition == sharedIndex) {
			return TYPE_SHARED_WITH_YOU;
		}
		
		// otherwise return show less option
		if (group.hasChanged() && (childPosition == getChildrenCount(groupPosition) - 1)) {
			return TYPE_SHOW_MORE;
		}
		
		return TYPE_SPACE;
	}

	@Override
	public int getChildTypeCount() {
		return 3;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		OrgSpaceViewHolder holder;
		
		int type = getChildType(groupPosition, childPosition);
		if (convertView == null) {	
			holder = new OrgSpaceViewHolder();
			
			// The shared row has no name view, so its holder stays empty; only space rows and
			// show-more rows set text later.
			if (type != TYPE_SPACE) {
				if (type == TYPE_SHARED_WITH_YOU) {
					convertView = View.inflate(context, R.layout.list_item_org_space_shared_with_you, null);
				} else if (type == TYPE_SHOW_MORE) {
					convertView = View.inflate(context, R.layout.list_item_show_more_less, null);
					holder.setName((TextView) convertView.findViewById(R.id.name));
				}
			} else {
				convertView = View.inflate(context, R.layout.list_item_space, null);
				holder.setName((TextView) convertView.findViewById(R.id.li_space_name));
			}
			
			convertView.setTag(holder);
		} else {
			holder = (OrgSpaceViewHolder) convertView.getTag();
		}
		
		SpaceSelection group = getGroup(groupPosition);
		
		if (type == TYPE_SPACE) {
			Space2 space = getChild(groupPosition, childPosition);
			
			// Zero clears the left drawable, so recycled rows lose an employee-network icon.
			int icon = 0;
			if (space.getType() == Space2.SpaceType.emp_network) {
				icon = R.drawable.green_employeenetwork;
			}
			
			holder.getName().setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
			holder.getName().setText(space.getName());
		} else if (type == TYPE_SHOW_MORE) {
			// A toggled group offers to show fewer spaces, otherwise more, each with its own
			// arrow.
			if (group.isToggled()) {
				holder.getName().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show_less_blue_arrow, 0);
				holder.getName().setText(R.string.fewer_workspaces);
			} else {
				holder.getName().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show_more_blue_arrow, 0);
				holder.getName().setText(R.string.more_workspaces);
			}
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		SpaceSelection group = getGroup(groupPosition);
		List<Space2> children = getChildList(group);
		
		// For example, 4 spaces, a changed group and a shared row give 6 children.
		int count = children.size();
		if (group.hasChanged()) {
			count++;
		}
		
		int shared = getSharedIndex(groupPosition);
		if (shared >= 0) {
			count++;
		}
		
		return count;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		OrgSpaceViewHolder holder;
		
		if (convertView == null) {
			holder = new OrgSpaceViewHolder();
			convertView = View.inflate(context, R.layout.list_item_org, null);
			
			holder.setName((TextView) convertView.findViewById(R.id.li_org_name));
			holder.setIcon((ImageView) convertView.findViewById(R.id.org_expand_state));
			
			convertView.setTag(holder);
		} else {
			holder = (OrgSpaceViewHolder) convertView.getTag();
		}
		
		SpaceSelection group = getGroup(groupPosition);
		
		Organization org = group.getOrganization();
		holder.getName().setText(org.getName());
		// The arrow's selected state tracks whether the group is expanded.
		holder.getIcon().setSelected(isExpanded);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which shift when synthetic rows appear, so they are not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Holder used by group rows (name and expand arrow) and by child rows (name only).
	 */
	private static class OrgSpaceViewHolder {
		private TextView name; 
		private ImageView icon;
		
		public TextView getName() {
			return name;
		}
		
		public ImageView getIcon() {
			return icon;
		}
		
		public void setName(TextView name) {
			this.name = name;
		}
		
		public void setIcon(ImageView icon) {
			this.icon = icon;
		}
	}

}
