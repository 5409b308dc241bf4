/*
 * Looks up people and spaces that match a typed mention query through the reference search
 * service. It blocks the filtering thread until the receiver has parsed the reply into a flat list
 * with one section header per group type. Queries that returned nothing are remembered as
 * FailString prefixes, so longer queries that start with them are answered empty without a
 * request. Results are wrapped in a MentionSearchResult that carries the query and the item list,
 * and are published through PodioFilter's listeners.
 */
package com.jalsalio.activity.adapters.filters;

import android.content.Context;
import android.os.Handler;
import android.os.ResultReceiver;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.jsons.ReferenceSearchJson;
import com.jalsalio.pojos.MentionSearchPOJO;
import com.jalsalio.pojos.MentionSearchProfile;
import com.jalsalio.pojos.MentionSearchResult;
import com.jalsalio.pojos.MentionSearchSection;
import com.jalsalio.pojos.MentionSearchSpace;
import com.jalsalio.service.API;
import com.jalsalio.service.receiver.LiveDataReceiver;
import com.jalsalio.utils.WaitingMonitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.codehaus.jackson.JsonNode;

public class MentionsFilter extends  PodioFilter {
	
	/**
	 * Released by the receiver's callbacks and awaited in performFiltering, so each request blocks
	 * until its reply is handled.
	 */
	private WaitingMonitor mWaitingMonitor;
	/**
	 * Bound to the looper of the thread that constructs the filter, and passed to each result
	 * receiver.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Held weakly so the filter does not keep the context alive; searches return an empty result
	 * once it has been collected.
	 */
	private WeakReference<Context> mWeakContext;
	private Set<FailString> mFailingMentions;
	private int limit;
	
	public  MentionsFilter(Context context) {
		mWeakContext = new WeakReference<Context>(context);
		this.mFailingMentions = new HashSet<FailString>();
		// Maximum number of results asked of the service per request.
		this.limit = 4;
		mWaitingMonitor = new WaitingMonitor();
	}
	
	/**
	 * True unless constraint starts with a query already known to return nothing: after "Ann" came
	 * back empty, notFailing("Anna") is false.
	 */
	public boolean notFailing(String constraint) {
		return !mFailingMentions.contains(new FailString(constraint.toString())); 
	}
	
	
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		// Runs on Filter's worker thread. referenceSearchItems is filled by the receiver's
		// callbacks and read here after the wait.
		PodioFilterResults results = new PodioFilterResults();
		final Set<String> sections = new HashSet<String>();

		final ArrayList<MentionSearchPOJO> referenceSearchItems = new ArrayList<MentionSearchPOJO>();

		if (constraint != null) {
			// A prefix hit in the failure cache returns an empty result without starting a
			// request.
			if(mFailingMentions.contains(new FailString(constraint.toString()))){
				MentionSearchResult refSearchResult = null;
				refSearchResult = new MentionSearchResult(constraint.toString(),
					referenceSearchItems);
				
			
				results.values = refSearchResult;
				results.count = referenceSearchItems.size();
				return results;
			}
			ReferenceSearchJson ref = new ReferenceSearchJson("alert",
					constraint.toString(), limit);
			
			Context context = mWeakContext.get();
			if (context == null) {
				MentionSearchResult refSearchResult = null;
				refSearchResult = new MentionSearchResult(constraint.toString(),
					referenceSearchItems);
				
			
				results.values = refSearchResult;
				results.count = referenceSearchItems.size();
				return results;
			}
			
			// A one-element array lets the anonymous receiver set a flag that this method reads
			// after waiting.
			final boolean[] requestFailed = new boolean[1];
			ResultReceiver resultReceiver = new LiveDataReceiver(mHandler, context) {
				@Override
				public void onChildPostExecute(JsonNode node) {
					// Each node is a group with a name and contents. Only the profiles and spaces
					// groups add items; other groups are skipped.
					for (int i = 0; i < node.size(); i++) {

						JsonNode refSearchResJson = node.get(i);
						String groupType = refSearchResJson.get("name")
								.asText();
						JsonNode contents = refSearchResJson.get("contents");
						for (int j = 0; j < contents.size(); j++) {

							JsonNode content = contents.get(j);
							String name = content.get("name").asText();
							
							Context context = mWeakContext.get();
							if (context == null) {
								return;
							}
													
	
							if (groupType.equals("profiles")) {
								// The sections set makes sure each header is added once, before
								// the first item of its group type.
								if (!sections
										.contains(groupType)) {
									referenceSearchItems
											.add(new MentionSearchSection(
													"section",
													context.getString(R.string.people)));
									sections.add(groupType);


								}
								int userId = content.get("user_id")
										.asInt();
								int profileId = content.get("profile_id")
										.asInt();
								String avatar = content.get("avatar").asText();
								referenceSearchItems
										.add(new MentionSearchProfile(
												groupType, name, userId,
												profileId, avatar));
							} else if (groupType.equals("spaces")) {
								if (!sections
										.contains(groupType)) {
									referenceSearchItems
											.add(new MentionSearchSection(
													"section",
													context.getString(R.string.dashboard_btn_org_spaces)));
									sections.add(groupType);

								}
								int memberCount = content.get("member_count")
										.asInt();
								String orgName = content.get("org")
										.get("name").asText();
								int spaceId = content.get("space_id")
										.asInt();
								referenceSearchItems
										.add(new MentionSearchSpace(groupType,
												name, spaceId, memberCount,
												orgName));

							}

						}

					}
					// Wakes performFiltering after all groups have been parsed.
					mWaitingMonitor.setWaitDone();
				}
				
				@Override
				public boolean onFailure(boolean httpSuccess, JsonNode node) {
					// Marks the request as failed so its empty result is not cached as a query
					// with no matches.
					requestFailed[0] = true;
					mWaitingMonitor.setWaitDone();
					return false;
				}

				

				@Override
				public void onServerResponse(int resultCode,
						String responseString) {
					
				}
			};				
			// The call returns at once; waitForNotify then blocks until a callback releases the
			// monitor.
			PodioApplication.getContext().startService(API.Reference.referenceSearch(ref, resultReceiver));
			mWaitingMonitor.waitForNotify();
			if(referenceSearchItems.isEmpty() && !requestFailed[0]){
				// A query that returned no results is cached, so all its extensions are
				// answered empty too. A failed request is not cached.
				mFailingMentions.add(new FailString(constraint.toString()));
			}
		}
		MentionSearchResult refSearchResult = null;
		// A null constraint skips the search and yields an empty result for the query "".
		if (constraint == null) {
			constraint = "";
		}
		refSearchResult = new MentionSearchResult(constraint.toString(),
				referenceSearchItems);
		   
		
		results.values = refSearchResult;
		results.count = referenceSearchItems.size();
		return results;
	}
}
