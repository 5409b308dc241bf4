/*
 * Wraps one comment view model as a field entry that has no backing field (the parent is given
 * null and no configuration is returned), so a comment can be listed among fields. It carries an
 * expanded flag for the view, reports the comments layout id, and never reports a change.
 */
package com.jalsalio.mvvm.item.field.comments;

import com.jalsalio.mvvm.comments.CommentItemViewModel;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.sdk.domain.field.Field2;

public class CommentFieldModel extends FieldViewModel<Void> {

	private CommentItemViewModel comment;

	private boolean expanded;

	public CommentFieldModel(CommentItemViewModel comment) {
		super(null);
		this.comment = comment;
		// New entries start expanded, which makes the view show the divider until
		// setExpanded(false) is called.
		this.expanded = true;
	}

	public CommentItemViewModel getComment() {
		return comment;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	protected Field2.FieldSettings getFieldConfiguration() {
		return null;
	}

	@Override
	public int getLayoutId() {
		return FieldTypeIds.TYPE_COMMENTS;
	}

	@Override
	public boolean isChanged() {
		return false;
	}

}
