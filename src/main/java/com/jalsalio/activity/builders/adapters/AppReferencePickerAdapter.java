/*
 * Backs an autocomplete drop-down of app references for one field, with a Filter that fetches
 * entries through the API service and blocks its worker thread until the reply arrives. An empty
 * constraint loads the top references once into originalAppReferences and reuses them, while typed
 * text runs a new search each time. References removed through removeItem or removeItems are
 * dropped from the shown list and left out of later results until unremoveItem is called.
 * publishResults swaps in the new list, refreshes the adapter and opens the attached text view's
 * drop-down when there is anything to show.
 */
package com.jalsalio.activity.builders.adapters;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.PodioActivity;
import com.jalsalio.activity.parsers.ParserUtils;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.pojos.appfields.pojo.AppReferenceItem;
import com.jalsalio.service.API;
import com.jalsalio.service.receiver.LiveDataReceiver;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.widget.PodioAutoCompleteTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.JsonNode;

public class AppReferencePickerAdapter extends BaseAdapter implements Filterable {
	
	private final PodioActivity activity;
	private Handler handler = new Handler();
	/**
	 * Lock and wait/notify monitor shared by both request paths. It pairs the filter thread's wait
	 * with the receiver setting its completion flag.
	 */
	private final Object mutex = new Object();
	
	private final long fieldId;
	/**
	 * Passed to every request. The three-argument constructor sets it to -1.
	 */
	private final long notItemId;
	private final PodioAutoCompleteTextView autoText;

	/**
	 * Rows currently shown. publishResults replaces this list wholesale, and the remove methods
	 * edit it in place.
	 */
	private ArrayList<AppReferenceItem> presentAppReferences;
	/**
	 * Cached result of the top-references request, kept whole. Removed entries are subtracted from
	 * a copy each time it is used.
	 */
	private ArrayList<AppReferenceItem> originalAppReferences;
	private Set<AppReferenceItem> removedAppRefs;
	private AppReferenceFilter filter;
	private final API api;
	
	public AppReferencePickerAdapter(PodioActivity activity, long fieldId, long notItemId, PodioAutoCompleteTextView autoText) {
		this.activity = activity;
		this.fieldId = fieldId;
		this.notItemId = notItemId;
		this.autoText = autoText;

		this.presentAppReferences = new ArrayList<AppReferenceItem>();
		this.originalAppReferences = new ArrayList<AppReferenceItem>();
		
		this.api = PodioApplication.getAPI();
		
		this.removedAppRefs = new HashSet<AppReferenceItem>();
	}
	
	public AppReferencePickerAdapter(PodioActivity activity, long fieldId, PodioAutoCompleteTextView autoText) {
		this.activity = activity;
		this.fieldId = fieldId;
		this.notItemId = -1;
		this.autoText = autoText;
		
		this.presentAppReferences = new ArrayList<AppReferenceItem>();
		this.originalAppReferences = new ArrayList<AppReferenceItem>();
		
		this.api = PodioApplication.getAPI();
		
		this.removedAppRefs = new HashSet<AppReferenceItem>();
	}
	
	@Override
	public int getCount() {
		return presentAppReferences == null ? 0 : presentAppReferences.size();
	}

	@Override
	public AppReferenceItem getItem(int position) {
		return presentAppReferences.get(position);
	}

	public void removeItem(AppReferenceItem refItem) {
		presentAppReferences.remove(refItem);
		removedAppRefs.add(refItem);
	}
	
	public void unremoveItem(AppReferenceItem refItem) {
		// Re-adds the reference at the end of the shown list, not at its former position. Nothing
		// checks that it was removed first, so calling this twice shows the row twice.
		presentAppReferences.add(refItem);
		removedAppRefs.remove(refItem);
	}

	/**
	 * The parameter shadows the field, which is why the set is reached through this.
	 */
	public void removeItems(List<AppReferenceItem> removedAppRefs) {
		presentAppReferences.removeAll(removedAppRefs);
		this.removedAppRefs.addAll(removedAppRefs);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// The scale type is set only when a row is first inflated; recycled rows keep it, so it
		// need not be set again.
		if (v == null) {
			v = View.inflate(activity, R.layout.list_item_reference_search, null);
			(((ImageView) v.findViewById(R.id.icon))).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		ImageView icon = (ImageView) v.findViewById(R.id.icon);
		TextView name = (TextView) v.findViewById(R.id.name);

		AppReferenceItem appRefItem = presentAppReferences.get(position);
		// iconId is turned into its decimal string so that a bundled drawable can be looked up by
		// name.
		icon.setImageDrawable(AppUtils.findAppIconResourceDrawableByName(appRefItem.iconId + ""));
		name.setText(appRefItem.title);

		return v;
	}

	@Override
	public Filter getFilter() {
		// Created lazily and reused, so every call returns the same filter instance.
		if (filter == null) {
			this.filter = new AppReferenceFilter();
		}
		return filter;
	}

	private class AppReferenceFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			
			if (constraint == null || constraint.length() == 0) {
				// No prefix, show the top app references
				if (originalAppReferences == null || originalAppReferences.isEmpty()) {
					// Populate if not present
					originalAppReferences = new ArrayList<AppReferenceItem>();
					// A one-element array lets the anonymous receiver change a flag through a
					// reference that must be effectively final to be captured.
					final boolean[] topDone = new boolean[1];
					
					activity.startAPIService(
							api.getTopAppReferences(
							fieldId,
							notItemId, 
							new LiveDataReceiver(handler, activity) {
								@Override
								public void onServerResponse(int resultCode, String content) {
									// Do nothing as we react on the content returned in task creation
								}

								@Override
								public void onChildPostExecute(JsonNode node) {
									for (@SuppressWarnings("unchecked")
									Iterator<JsonNode> nodes = node.getElements(); nodes.hasNext(); ) {
										JsonNode nodeItem = nodes.next();
										AppReferenceItem appRefItem = getAppReference(nodeItem);
										// Items are added before the flag is set inside the
										// synchronized block, so the waiting thread sees the
										// filled list once it wakes.
										originalAppReferences.add(appRefItem);
									}
									
									synchronized (mutex) 
									{
										topDone[0] = true;
										mutex.notifyAll();
									}
								}

								@Override
								public boolean onFailure(boolean errorPropagate,
										JsonNode response) {
									synchronized (mutex) 
									{
										topDone[0] = true;
										mutex.notifyAll();
									}
									return false;
								}
							})	
					);
					
					  // The wait loops on a flag set by the reply, so a reply that arrives before
					  // wait() is entered, or a spurious wakeup, neither stalls nor ends it early.
					  synchronized (mutex) 
					  {
					    try 
					    {
					      while (!topDone[0]) {
					        mutex.wait();
					      }
					    } catch (InterruptedException e) {}
					  }
				}
				
				ArrayList<AppReferenceItem> returnAppReferences = new ArrayList<AppReferenceItem>(originalAppReferences);
				// Copying first keeps removed entries in the cache, so they can come back after
				// unremoveItem.
				returnAppReferences.removeAll(removedAppRefs);

				results.values = returnAppReferences;
				results.count = returnAppReferences.size();
			} else {
				final ArrayList<AppReferenceItem> newItems = new ArrayList<AppReferenceItem>();
				final boolean[] searchDone = new boolean[1];
				
				activity.startAPIService(
						api.getAppReferencesSearch(
						fieldId, 
						notItemId, 
						constraint.toString(), 
						new LiveDataReceiver(handler, activity) {
							@Override
							public void onServerResponse(int resultCode,
									String content) {
							}

							@Override
							public void onChildPostExecute(JsonNode node) {
								for (@SuppressWarnings("unchecked")
								Iterator<JsonNode> nodes = node.getElements(); nodes.hasNext(); ) {
									JsonNode nodeItem = nodes.next();
									AppReferenceItem appRefItem = getAppReference(nodeItem);
									// Search results drop removed references here, so no removeAll
									// is needed afterwards.
									if(!removedAppRefs.contains(appRefItem)) {
										newItems.add(appRefItem);
									}
								}
								
								synchronized (mutex) 
								{
									searchDone[0] = true;
									mutex.notifyAll();
								}
							}

							@Override
							public boolean onFailure(boolean errorPropagate,
									JsonNode response) {
								synchronized (mutex) 
								{
									// Failure also sets the flag, which ends the wait with
									// whatever newItems holds, normally nothing.
									searchDone[0] = true;
									mutex.notifyAll();
								}
								return false;
							}
						}
				));
				
				  synchronized (mutex) 
				  {
				    try 
				    {
				      // An InterruptedException ends the wait early and returns newItems as it
				      // stands.
				      while (!searchDone[0]) {
				        mutex.wait();
				      }
				    } catch (InterruptedException e) {}
				  }
				

				results.values = newItems;
				results.count = newItems.size();
			}

			return results;
		}
		
		@Override
		protected synchronized void publishResults(CharSequence prefix, FilterResults results) {
			// Null values leave the current list in place, and the drop-down may still be shown
			// for that list.
			if (results.values != null) {
				presentAppReferences = (ArrayList<AppReferenceItem>) results.values;
				notifyDataSetChanged();
			}
			
			try {
				if (!presentAppReferences.isEmpty()) {
					autoText.showDropDown();
				}
			} catch (WindowManager.BadTokenException e) {
				// The window may already be gone when the results arrive
			}
		}
	}

	private AppReferenceItem getAppReference(JsonNode node) {
		AppReferenceItem appReference = new AppReferenceItem();
		// Integer.parseInt and Long.parseLong throw NumberFormatException when item_id or icon_id
		// is missing or not numeric.
		appReference.appReferenceId = Integer.parseInt(ParserUtils.getValue(node, "item_id"));
		appReference.title = ParserUtils.getValue(node, "title");
		appReference.appName = ParserUtils.getValue(node, "app", "name");
		appReference.iconId = Long.parseLong(ParserUtils.getValue(node, "app", "icon_id"));
		return appReference;
	}
}
