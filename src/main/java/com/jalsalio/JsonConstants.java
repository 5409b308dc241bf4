/*
 * Collects the string keys used to read and write JSON fields, plus a lookup that turns
 * conversation action strings into an enum. The top-level constants are plain key names, and
 * EXPERIMENT groups the keys for experiment payloads. CONVERSATION_ACTIONS keeps its raw strings
 * private and exposes only the ACTIONS enum and ACTION_MAP, so callers map a string through the
 * map instead of comparing strings. Several constants share the same text, such as ERROR and
 * SSO_ERROR, or TASK and ACTIVITY_TYPE_TASK, so a value alone does not tell which constant
 * produced it.
 */
package com.jalsalio;

import com.jalsalio.utils.DefaultHashMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class JsonConstants {

	public static final String ACTION = "action";
	public static final String AVATAR = "avatar";
	public static final String IOS_BANNER = "ios_banner";
	public static final String IOS_NET_PROMOTER_SCORE = "ios_net_promoter_score";
	public static final String ID = "id";
	public static final String APP = "app";
	public static final String APP_ID = "app_id";
	public static final String CONVERSATION = "conversation";
	public static final String ITEM = "item";
	public static final String ORG = "org";
	public static final String PROFILE = "profile";
	public static final String PROFILE_ID = "profile_id";
	public static final String PROFILES = "profiles";
	public static final String RIGHTS = "rights";
	public static final String SPACE_NAME = "space_name";
	public static final String SPACE_ID = "space_id";
	public static final String TASK = "task";
	public static final String USER = "user";
	public static final String USER_ID = "user_id";
	public static final String ACTIVITY_TYPE = "activity_type";
	/**
	 * Holds the same text as TASK, so comparing against either constant gives the same result.
	 */
	public static final String ACTIVITY_TYPE_TASK = "task";
	public static final String ACTIVITY_TYPE_RATING = "rating";
	public static final String SPACES = "spaces";
	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String TEXT = "text";
	public static final String CREATED_ON = "created_on";
	public static final String CREATED_BY = "created_by";
	public static final String MESSAGE = "message";
	public static final String LIKE = "like";
	public static final String REF = "ref";
	public static final String REF_TYPE = "ref_type";
	public static final String REF_ID = "ref_id";
	public static final String FILE = "file";
	public static final String MAIL = "mail";
	public static final String LIMIT = "limit";
	public static final String UNIT = "unit";
	public static final String GRANT = "grant";
	public static final String GRANT_ID = "grant_id";
	public static final String GRANT_COUNT = "grant_count";
	public static final String MEMBER_COUNT = "member_count";
	public static final String NEW_USER_CREATED = "new_user_created";
	public static final String FIELD_ID = "field_id";
	public static final String SPACE_MEMBERS = "space_members";	
	public static final String SPACE_CONTACTS = "space_contacts";	
	public static final String PODIO = "podio";
	public static final String PRESENCE = "presence";
	public static final String STATUS = "status";
	public static final String DATA = "data";
	public static final String ERROR = "error";
	public static final String ERROR_PARAMETERS = "error_parameters";
	public static final String NOT_FOUND_ERROR = "not_found";
	
    /**
     * Final nested holder, so these keys are reached as JsonConstants.EXPERIMENT followed by the
     * constant name.
     */
    public final static class EXPERIMENT {
        public static final String EXPERIMENTS = "experiments";
        public static final String PROPERTIES = "properties";
        public static final String IDENTIFIER = "identifier";
        public static final String LOCALE = "locale";
        public static final String TIMEZONE = "timezone";
    }
    
	public static class CONVERSATION_ACTIONS {
		
		/**
		 * These strings are private, so only ACTION_MAP translates them. A new action needs a
		 * string here, an enum constant and a put in the static block.
		 */
		private static final String ACTION_MESSAGE = "message";
		private static final String ACTION_PARTICIPANT_ADD = "participant_add";
		private static final String ACTION_PARTICIPANT_LEAVE = "participant_leave";
		private static final String ACTION_LIVE_START = "live_start";
		private static final String ACTION_LIVE_END = "live_end";
		private static final String ACTION_SUBJECT_CHANGE = "subject_change";
		private static final String ACTION_LIVE_ACCEPT = "live_accept";
		private static final String ACTION_LIVE_DECLINE = "live_decline";
		
		/**
		 * DEFAULT has no string entry of its own; it is only handed to the map's constructor
		 * below.
		 */
		public enum ACTIONS {
			MESSAGE, PARTICIPANT_ADD, PARTICIPANT_LEAVE, LIVE_START, LIVE_END, SUBJECT_CHANGE, LIVE_ACCEPT, LIVE_DECLINE, DEFAULT
		}
		
		/**
		 * Public and non-final. The static block replaces the HashMap created here with a
		 * read-only view, so after class loading any put through this field throws
		 * UnsupportedOperationException.
		 */
		public static Map<String, ACTIONS> ACTION_MAP = new HashMap<String, ACTIONS>();
		static {
			// Filled through a local map and wrapped at the end, so ACTION_MAP is never exposed
			// while half-built. DEFAULT is passed to the DefaultHashMap constructor.
			Map<String, ACTIONS> aMap = new DefaultHashMap<String, ACTIONS>(ACTIONS.DEFAULT);
			aMap.put(ACTION_MESSAGE, ACTIONS.MESSAGE); 
			aMap.put(ACTION_PARTICIPANT_ADD, ACTIONS.PARTICIPANT_ADD); 
			aMap.put(ACTION_PARTICIPANT_LEAVE, ACTIONS.PARTICIPANT_LEAVE); 
			aMap.put(ACTION_LIVE_START, ACTIONS.LIVE_START); 
			aMap.put(ACTION_LIVE_END, ACTIONS.LIVE_END);
			aMap.put(ACTION_SUBJECT_CHANGE, ACTIONS.SUBJECT_CHANGE);
			aMap.put(ACTION_LIVE_ACCEPT, ACTIONS.LIVE_ACCEPT);
			aMap.put(ACTION_LIVE_DECLINE, ACTIONS.LIVE_DECLINE);
			// Writes through the wrapper fail, and aMap goes out of scope here, so the eight
			// entries stay as put above.
			ACTION_MAP = Collections.unmodifiableMap(aMap);
		}

	}

	/**
	 * Holds the same text as ERROR, so both constants match the same key.
	 */
	public static final String SSO_ERROR = "error";
	public static final String SSO_NO_SUCH_USER = "sso.user_not_found";
}
