/*
 * The activity read for type "rating"; its JSON data object is deserialized as a Rating.
 */
package stream;

import com.jalsalio.sdk.domain.Rating;

public class RatingActivity extends Activity {

	private Rating data;

	public Rating getRating() {
		return data;
	}
}
