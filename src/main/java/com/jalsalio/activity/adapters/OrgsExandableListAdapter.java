/*
 * Adapts a list of organization states into an expandable list: each organization is a group row,
 * and its children are its spaces. Depending on the state, the children may include a "shared with
 * you" grant row and a trailing show more/less row. getChildrenCount, getChildType and getChild
 * all derive positions from the same rules: the grant row sits at index 0 or 1, and the toggle row
 * is always last. Whether the space rows come from all spaces or only the top spaces is decided by
 * the state's expansion flag, which also picks the toggle row's label.
 */
package com.jalsalio.activity.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.pojos.OrganizationState;
import com.jalsalio.sdk.domain.Organization;
import com.jalsalio.sdk.domain.Space;

import java.util.List;

public class OrgsExandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * These values are returned by getChildType and must stay within 0 to getChildTypeCount() - 1,
	 * since the list uses them to recycle child views by type.
	 */
	public static final int VIEW_TYPE_CHILD_SPACE = 0;
	public static final int VIEW_TYPE_CHILD_SHARED_WITH_YOU = 1;
	public static final int VIEW_TYPE_CHILD_SHOW_MORE_LESS = 2;

	private Context mContext;
	private List<OrganizationState> mOrgs;

	public OrgsExandableListAdapter(Context context,
			List<OrganizationState> orgs) {
		mContext = context;
		mOrgs = orgs;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;
		final ViewHolder holder;
		// The type is computed once so the inflate switch and the bind switch agree, and a
		// recycled convertView arrives already matching this type.
		int viewType = getChildType(groupPosition, childPosition);

		if (v == null) {
			holder = new ViewHolder();
			switch (viewType) {

			case VIEW_TYPE_CHILD_SPACE:
				v = View.inflate(mContext, R.layout.list_item_space, null);
				holder.mName = (TextView) v.findViewById(R.id.li_space_name);
				break;

			// The shared-with-you layout needs no holder fields and is not bound below, so its
			// holder stays empty.
			case VIEW_TYPE_CHILD_SHARED_WITH_YOU:
				v = View.inflate(mContext,
						R.layout.list_item_org_space_shared_with_you, null);
				break;

			case VIEW_TYPE_CHILD_SHOW_MORE_LESS:
				v = View.inflate(mContext, R.layout.list_item_show_more_less,
						null);
				holder.mName = (TextView) v.findViewById(R.id.name);
				break;

			}
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		OrganizationState orgState = getGroup(groupPosition);

		switch (viewType) {

		case VIEW_TYPE_CHILD_SPACE:
			Space space = getChild(groupPosition, childPosition);
			// A drawable id of 0 clears any left drawable left over from a recycled
			// employee-network row.
			int drawableId = (space.getType() == Space.Type.emp_network) ? R.drawable.green_employeenetwork
					: 0;
			holder.mName.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0,
					0, 0);
			holder.mName.setText(space.getName());
			break;

		case VIEW_TYPE_CHILD_SHOW_MORE_LESS:
			// The toggle offers the opposite of the current state: when expanded it shows the
			// "fewer" label and arrow, otherwise the "more" ones.
			boolean expanded = orgState.isSpacesExpanded();
			if (expanded) {
				holder.mName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.show_less_blue_arrow, 0);
				holder.mName.setText(R.string.fewer_workspaces);
			} else {
				holder.mName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.show_more_blue_arrow, 0);
				holder.mName.setText(R.string.more_workspaces);
			}
			break;

		}

		return v;
	}

	@Override
	public Space getChild(int groupPosition, int childPosition) {
		OrganizationState orgState = getGroup(groupPosition);
		List<Space> spaceList = getSpaceList(orgState);
		// For example, with an employee network, grants shown, three top spaces and show-more set,
		// the grant is at 1 and the toggle at 4. Position 3 is past the grant, so it maps to space
		// index 2.
		int grantPosition = getGrantChildPosition(groupPosition);
		int showMorePosition = getChildrenCount(groupPosition) - 1;

		// Return null if the position for the grant child or the show more/less
		// child is requested, otherwise return the space at @param
		// childPosition
		if ((grantPosition >= 0 && childPosition == grantPosition)
				|| orgState.hasShowMoreWorkspaces()
				&& childPosition == showMorePosition)
			return null;
		else
			return spaceList.get((grantPosition < 0 || childPosition < grantPosition) ? childPosition
					: childPosition - 1);
	}

	/**
	 * Helper method that returns the position of the grant child in the list,
	 * or -1 if no grant child is shown.
	 */
	private int getGrantChildPosition(int groupPosition) {
		// The grant row appears only when grants are shown and the org has at least one grant. It
		// follows the employee-network space when one exists, otherwise it is first.
		OrganizationState orgState = getGroup(groupPosition);
		return orgState.showGrants() && orgState.getOrg().getGrantCount() > 0 ? (orgState
				.hasEmployeeNetwork() ? 1 : 0) : -1;
	}

	/**
	 * Helper method that returns the correct List of Space from an
	 * OrgnizationState.
	 * 
	 * @param orgState
	 * @return A List of all Space if the OrganizationState is set to expanded,
	 *         otherwise a List of Top Spaces is returned
	 */
	private List<Space> getSpaceList(OrganizationState orgState) {
		// Every child lookup goes through this, so toggling the expansion flag changes both the
		// count and the mapping.
		return (orgState.isSpacesExpanded() ? orgState.getAllSpaces()
				: orgState.getTopSpaces());
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		OrganizationState orgState = getGroup(groupPosition);
		List<Space> spaceList = getSpaceList(orgState);

		// With three spaces, a toggle row and a grant row, this grows from 3 to 5.
		int childrenCount = spaceList.size();

		// We always display the show more/less child if it's set to true
		if (orgState.hasShowMoreWorkspaces())
			childrenCount++;

		// We might need to display a grant child in the list
		if (getGrantChildPosition(groupPosition) >= 0)
			childrenCount++;

		return childrenCount;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		OrganizationState orgState = getGroup(groupPosition);

		// The grant position is checked before the toggle, so that row's type wins if both indices
		// coincide.
		int grantChildPosition = getGrantChildPosition(groupPosition);
		if (grantChildPosition >= 0 && childPosition == grantChildPosition) {
			return VIEW_TYPE_CHILD_SHARED_WITH_YOU;
		} else if (orgState.hasShowMoreWorkspaces()
				&& childPosition == (getChildrenCount(groupPosition) - 1)) {
			return VIEW_TYPE_CHILD_SHOW_MORE_LESS;
		}
		return VIEW_TYPE_CHILD_SPACE;
	}

	@Override
	public int getChildTypeCount() {
		// Must equal the number of VIEW_TYPE_CHILD constants.
		return 3;
	}

	@Override
	public OrganizationState getGroup(int groupPosition) {
		return mOrgs.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mOrgs.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v;
		final ViewHolder holder;

		// Re-use the views in the ListView if possible
		if (convertView == null) {

			holder = new ViewHolder();

			v = View.inflate(mContext, R.layout.list_item_org, null);
			holder.mName = (TextView) v.findViewById(R.id.li_org_name);
			holder.mOrgExpandState = (ImageView) v
					.findViewById(R.id.org_expand_state);
			v.setTag(holder);

		} else {

			v = convertView;
			holder = (ViewHolder) v.getTag();

		}

		OrganizationState orgState = getGroup(groupPosition);
		Organization org = orgState.getOrg();

		// Set the name of the organization
		holder.mName.setText(org.getName());
		// The expansion flag is passed into the indicator's selected state.
		holder.mOrgExpandState.setSelected(isExpanded);

		return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the looked-up child views in the row's tag so recycled rows skip findViewById; unused
	 * fields stay null for layouts that lack them.
	 */
	private static class ViewHolder {
		private TextView mName;
		private ImageView mOrgExpandState;

	}

}
