/*
 * Wraps one AppView as a type 2 list entry, with private views counting as selectable. Against
 * type 0 or type 1 entries, it negates FixedItem's answer so both sides agree. Between two views,
 * private ones come first, and names then compare case-insensitively through toUpperCase.
 */
package com.jalsalio.mvvm.appviewer.viewsdialog;

import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.sdk.domain.AppView;

public class ViewItem extends BasePresenter<Void> implements ViewItem2 {

    private AppView view;
    private boolean checked;
    
    public ViewItem(AppView view) {
        this.view = view;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isSelectable() {
        return view.isPrivate();
    }

    @Override
    public String getName() {
        return view.getName();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public AppView getView() {
        return view;
    }
    
    @Override
    public long getId() {
        return view.getId();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    
    @Override
    public int compareTo(ViewItem2 other) {
        if (other.getType() == 0 || other.getType() == 1) {
            return -other.compareTo(this);
        } else {
            if ((this.isSelectable() && other.isSelectable()) || (!this.isSelectable() && !other.isSelectable())) {
                // For example, alpha and Beta become ALPHA and BETA, so alpha sorts first.
                return this.getName().toUpperCase().compareTo(other.getName().toUpperCase());
            } else if (this.isSelectable() && !other.isSelectable()) {
                return -1;
            } else if (!this.isSelectable() && other.isSelectable()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Shown as the count in parentheses on a view's row.
     */
    public int getItemsCount() {
        return view.getItemsCount();
    }
}
