/*
 * Stays hidden until it has content, then turns a JSON array of activities into
 * StreamObjectActivity items shown through a StreamObjectActivityAdapter. A static lookup maps
 * each entry's activity_type text to an ACTIVITY_TYPES value, and only RATING and TASK entries are
 * kept. Each createActivityLayout call builds a fresh list, installs a new adapter and shows the
 * view only if at least one entry was kept.
 */
package com.jalsalio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.StreamObjectActivityAdapter;
import com.jalsalio.pojos.StreamObjectActivity;
import com.jalsalio.utils.DefaultHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

public class StreamObjectActivityView extends ScrollViewableListView {

	private static Map<String, ACTIVITY_TYPES> sActivityTypeMap;
	  
    public StreamObjectActivityView(Context context) {
        super(context);
        init();
    }

    public StreamObjectActivityView(Context context, AttributeSet attrs) {
        // The style resource is passed in the defStyle position; the three-argument constructor
        // ignores its own defStyle and passes this one too.
        super(context, attrs, R.style.stream_object_activity_view);
        init();
    }

    public StreamObjectActivityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, R.style.stream_object_activity_view);
        init();
    }
    
    public enum ACTIVITY_TYPES { 
    	RATING,
    	TASK,
    	DEFAULT
    }
    
    static {
        sActivityTypeMap = new HashMap<String, ACTIVITY_TYPES>();
        // Built with DEFAULT as its argument and then wrapped read-only; the switch below needs a
        // non-null result, since switching on null throws.
        Map<String, ACTIVITY_TYPES> aMap = new DefaultHashMap<String, ACTIVITY_TYPES>(ACTIVITY_TYPES.DEFAULT);
        aMap.put("rating", ACTIVITY_TYPES.RATING);
        aMap.put("task", ACTIVITY_TYPES.TASK);
        sActivityTypeMap = Collections.unmodifiableMap(aMap);
    }
    
    /**
     * Creates or re-creates the whole activity layout contents
     * 
     * @param activitiesJson
     *            the list of activities
     * @return true, if any activities were added, else false
     */
    public boolean createActivityLayout(JsonNode activitiesJson) {
        List<StreamObjectActivity> activities = new ArrayList<StreamObjectActivity>();

        // Each element needs type, created_by.name, created_on and activity_type, and TASK entries
        // also need data.text; a missing field makes get return null and the chained call fails.
        for (int i = 0; i < activitiesJson.size(); i++) {
            JsonNode activity = activitiesJson.get(i);
            
            StreamObjectActivity activityObj = new StreamObjectActivity();
            activityObj.mType = activity.get("type").asText();
            activityObj.mCreatedBy = activity.get("created_by").get("name").asText(); ;
            activityObj.mCreatedOn = activity.get("created_on").asText();
            
            switch(sActivityTypeMap.get(activity.get("activity_type").asText())) {
            case RATING:
            	activityObj.mActivityType = ACTIVITY_TYPES.RATING;
            	break;
            case TASK:
            	activityObj.mActivityType = ACTIVITY_TYPES.TASK;
            	activityObj.mValue = activity.get("data").get("text").asText();
            	break;
            // DEFAULT entries are skipped before being added, so they never reach the adapter.
            default:
            	continue;	
            } 

            // Add created activitiyObj to list of all activities
            activities.add(activityObj);
        }

        StreamObjectActivityAdapter adapter = new StreamObjectActivityAdapter(getContext(), activities);

        setAdapter(adapter);
        
        if (!activities.isEmpty()) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }

        // An empty or all-DEFAULT array returns false and leaves the view GONE.
        return !activities.isEmpty();
    }

    private void init() {
        setVisibility(View.GONE);
    }

}
