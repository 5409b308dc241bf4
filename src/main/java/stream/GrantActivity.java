/*
 * The activity read for type "grant"; its data object holds the user that the grant names.
 */
package stream;

import com.jalsalio.sdk.domain.User;

public class GrantActivity extends Activity {

	public static class Grant {

		private User user;

		public User getUser() {
			return user;
		}
	}

	private Grant data;

	public Grant getGrant() {
		return data;
	}
}
