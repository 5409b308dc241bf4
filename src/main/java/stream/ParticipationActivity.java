/*
 * The activity read for type "item_participation"; its JSON data object is read as a
 * Participation.
 */
package stream;

import com.jalsalio.sdk.domain.Participation;

public class ParticipationActivity extends Activity {

	private Participation data;

	public Participation getItemParticipation() {
		return data;
	}
}
