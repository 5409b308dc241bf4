/*
 * Feeds location autocomplete by turning the typed text into an address lookup and wrapping each
 * returned Address as a LocationField2. performFiltering waits on the lookup, which allows up to
 * 30 seconds. A null constraint is looked up as an empty string, and a null lookup result gives an
 * empty list with count 0. LocationSuggestionAdapter registers itself as this filter's listener to
 * receive the results.
 */
package com.jalsalio.mvvm.item.field.location;

import com.jalsalio.activity.adapters.filters.BaseFilter;
import com.jalsalio.sdk.domain.Address;

import java.util.ArrayList;
import java.util.List;

public class LocationFilter extends BaseFilter {

    private LocationLookup lookup;

    public LocationFilter() {
        lookup = new LocationLookup();
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResult filterResult = new FilterResult();
        String query = constraint == null ? "" : constraint.toString();

        List<LocationField2> addresses = new ArrayList<LocationField2>();
        // Blocks until the lookup returns or its wait ends.
        Address[] results = lookup.lookupAddresses(query);
        if (results != null) {
            for (Address result : results) {
                addresses.add(new LocationField2(result));
            }
        }

        filterResult.values = addresses;
        // count always equals the list size, including 0 for no matches.
        filterResult.count = addresses.size();
        return filterResult;
    }

}
