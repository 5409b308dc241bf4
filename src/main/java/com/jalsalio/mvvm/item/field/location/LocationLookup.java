/*
 * Looks up addresses for free text through the SDK location endpoint, blocking the caller for at
 * most 30 × 1000 = 30 000 ms while waiting for the result.
 */
package com.jalsalio.mvvm.item.field.location;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.domain.Address;

public class LocationLookup {

    public Address[] lookupAddresses(String query) {
        ApiRequest<Address[]> request = PodioApi.location.lookupAddress(query);
        return request.waitForResult(30 * 1000);
    }

}
