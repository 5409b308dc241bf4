/*
 * Represents a list entry that is not an app view: type 0 entries and type 1 section headers, with
 * no AppView and an id of -1. Together with ViewItem, its compareTo sorts type 0 first, then a
 * special header, then private views, then a plain header, then public views.
 */
package com.jalsalio.mvvm.appviewer.viewsdialog;

import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.sdk.domain.AppView;

public class FixedItem extends BasePresenter<Void> implements ViewItem2 {

    private String name;
    private boolean special;
    private boolean checked;
    private int type;
    
    public FixedItem(String name, boolean special, int type) {
        this.name = name;
        this.special = special;
        this.type = type;
    }
    
    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean isSelectable() {
        // The special flag doubles as the selectable flag that compareTo uses to place a header.
        return special;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }
    
    @Override
    public AppView getView() {
        return null;
    }
    
    @Override
    public long getId() {
        return -1L;
    }

    @Override
    public void setChecked(boolean checked) {
        // Section headers (type 1) never become checked
        if (type != 1) {
            this.checked = checked;
        }
    }

    @Override
    public int compareTo(ViewItem2 other) {
        if (type == 0) {
            if (other.getType() == 0) {
                return 0;
            }
            return -1;
        } else if (type == 1) {
            if (other.getType() == 0) {
                return 1;
            } else if (other.getType() == 1) {
                if ((this.special && other.isSelectable()) || (!this.special && !other.isSelectable())) {
                    return 0;
                } else if (this.special && !other.isSelectable()) {
                    return -1;
                } else if (!this.special && other.isSelectable()) {
                    return 1;
                }
            }  else if (other.getType() == 2) {
                // Worked case: a plain header (type 1, special false) against a private view
                // returns 1, so the header sorts after it. Against a public view it returns -1, so
                // the header sorts before it.
                if (special) {
                    return -1;
                } else if (other.isSelectable()) {
                    return 1;
                } else if (!other.isSelectable()) {
                    return -1;
                }
            }
        }
        
        return 0;
    }
}
