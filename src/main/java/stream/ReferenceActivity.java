/*
 * The activity chosen for type "item" with activity_type "reference"; it carries the referenced
 * item as its data.
 */
package stream;

import com.jalsalio.sdk.domain.Item2;

public class ReferenceActivity extends Activity {

	private Item2 data;

	public Item2 getItem() {
		return data;
	}
}
