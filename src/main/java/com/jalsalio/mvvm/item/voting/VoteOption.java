package com.jalsalio.mvvm.item.voting;

import com.jalsalio.R;

/**
 * Immutable display data for one poll answer: label, vote count, total votes, and whether the
 * option is selected and primary.
 */
public class VoteOption {

    private final Long id;
    private final String label;
    private final Integer count;
    private final Integer total;
    private final Boolean selected;
    private final Boolean primary;

    public VoteOption(String label, Integer count, Integer total, Boolean selected, Boolean primary, Long id) {
        this.label = label;
        this.count = count;
        this.total = total;
        this.selected = selected;
        this.primary = primary;
        this.id = id;
    }

    public Boolean isSelected() {
        return selected;
    }

    public String getLabel() {
        return label;
    }

    public Long getId() {
        return id;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getPercentage() {
        // Integer division truncates, so 2 of 3 votes gives 66. A total of 0 returns 0 instead of
        // dividing by zero.
        return (total == 0) ? 0 : ((count * 100) / total);
    }

    public Integer getColorRes() {
        // The primary flag picks the primary colour, and any other option gets the secondary
        // colour. A null flag throws on unboxing.
        return (primary) ? R.color.color_primary : R.color.color_secondary;
    }

    public Integer getIconRes() {
        return (selected) ? R.drawable.radio_button_selected : R.drawable.radio_button_unselected;
    }
}
