/*
 * Runs a Search either alone or reporting to a given result receiver.
 */
package com.jalsalio.widget.interfaces;

import com.jalsalio.jsons.Search;
import com.jalsalio.service.receiver.PodioResultReceiver;

public interface SearchExecuter {
	
	void doSearch(Search search);
	
	void doSearch(Search search, PodioResultReceiver receiver);

}
