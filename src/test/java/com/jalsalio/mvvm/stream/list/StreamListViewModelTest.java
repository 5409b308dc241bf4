/*
 * Robolectric tests of the paged stream list view model. Each test builds the model for a filter
 * and records every list it publishes through a DataListener. It drives the model with getNextPage
 * or reload, then checks the request lines sent, the last published list, hasMore and the error
 * flag. Answers come from page(), so the number of items and their ids are exactly known.
 */
package com.jalsalio.mvvm.stream.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalsalio.TestApi;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.stream.StreamItemViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StreamListViewModelTest {

	private TestApi api;
	/**
	 * Every list the model publishes, in order. Copies are stored, so each entry keeps the
	 * contents it had when it was published.
	 */
	private final List<List<StreamItemViewModel>> published = new ArrayList<List<StreamItemViewModel>>();

	@Before
	public void setUp() throws Exception {
		api = new TestApi();
		api.pointApp();
	}

	@After
	public void tearDown() throws Exception {
		api.close();
	}

	/**
	 * Builds a JSON array of count status objects with consecutive ids starting at first. For
	 * example, page(11, 3) gives ids 11, 12 and 13, and a count of 0 gives "[]".
	 */
	private static String page(int first, int count) {
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < count; i++) {
			// A comma goes only before the second and later objects, which keeps the array valid.
			json.append(i > 0 ? ", " : "").append("{\"type\": \"status\", \"id\": ").append(first + i)
					.append(", \"title\": \"s\", \"created_on\": \"2024-01-02 10:00:00\", \"created_by\": {\"type\": \"user\", \"id\": 7, \"name\": \"Ann\"},")
					.append(" \"data\": {\"status_id\": ").append(first + i).append(", \"value\": \"s\"}}");
		}
		return json.append("]").toString();
	}

	private StreamListViewModel model(StreamListFilter filter) {
		StreamListViewModel model = new StreamListViewModel(filter);
		model.addListener(new DataListener<List<StreamItemViewModel>>() {
			@Override
			public void onDataChanged(List<StreamItemViewModel> data) {
				published.add(new ArrayList<StreamItemViewModel>(data));
			}
		});
		return model;
	}

	@Test
	public void fullPageAsksForNextOffsetAndShortPageEndsPaging() throws Exception {
		// A full page of 10 at offset 0, then a short page of 3 at offset 10. The model is
		// expected to page with limit 10 and stop after the short page.
		api.answer("GET /stream/space/4/v3/?limit=10&offset=0", 200, page(1, 10));
		api.answer("GET /stream/space/4/v3/?limit=10&offset=10", 200, page(11, 3));
		StreamListViewModel model = model(new StreamListFilter(StreamListFilter.FilterType.STREAM_SPACE, 4, "Sales"));

		model.getNextPage();
		TestApi.settle();
		// After a full page more items may follow, so hasMore is still true.
		assertTrue(model.hasMore());
		model.getNextPage();
		TestApi.settle();

		assertEquals(Arrays.asList("GET /stream/space/4/v3/?limit=10&offset=0", "GET /stream/space/4/v3/?limit=10&offset=10"), api.sent("GET /stream"));
		// The last published list holds both pages, 10 + 3 = 13 items, so the second page is
		// appended rather than replacing the first.
		assertEquals(13, published.get(published.size() - 1).size());
		assertFalse(model.hasMore());
	}

	@Test
	public void failedLoadStopsPagingAndFlagsErrorOnce() throws Exception {
		api.answer("GET /stream/space/99/", 500, "{\"error\": \"unavailable\"}");
		StreamListViewModel model = model(new StreamListFilter(StreamListFilter.FilterType.STREAM_SPACE, 99, "Empty"));

		model.getNextPage();
		TestApi.settle();

		// Even after a failed load the model publishes, with an empty list.
		assertEquals(0, published.get(published.size() - 1).size());
		assertFalse(model.hasMore());
		// consumeErrorFlag reports the error once and clears it, so the second call returns false.
		assertTrue(model.consumeErrorFlag());
		assertFalse(model.consumeErrorFlag());
	}

	@Test
	public void refreshReplacesLoadedItems() throws Exception {
		api.answer("GET /stream/v3/", 200, page(1, 10));
		StreamListViewModel model = model(new StreamListFilter(StreamListFilter.FilterType.STREAM_GLOBAL, 0, null));
		model.getNextPage();
		TestApi.settle();
		// The same request line now gets a two-item page starting at id 50, which only the reload
		// should see.
		api.answer("GET /stream/v3/", 200, page(50, 2));

		model.reload();
		// Settles up to ten times until a second global stream request has gone out, because the
		// reload's request may not start in the first settle. The extra settle after the loop lets
		// its answer be published.
		for (int i = 0; i < 10 && api.sent("GET /stream/v3/").size() < 2; i++) {
			TestApi.settle();
		}
		TestApi.settle();

		List<StreamItemViewModel> shown = published.get(published.size() - 1);
		assertEquals(2, shown.size());
		// The first shown item's URI ends in 50, which shows the ten old items were replaced by
		// the two new ones.
		assertEquals("50", shown.get(0).getNavigationIntent().getData().getLastPathSegment());
	}
}
