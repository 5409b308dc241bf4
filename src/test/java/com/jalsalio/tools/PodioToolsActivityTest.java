/*
 * Checks that picking the second entry in the experiment spinner of the tools list's first row
 * stores "disabled" as the value of the TRACK_GROUP_1UX experiment, read back through
 * ExperimentMetricsService.
 */
package com.jalsalio.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalsalio.R;
import com.jalsalio.experiment.ExperimentMetricsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PodioToolsActivityTest {

	@Test
	public void pickedExperimentVariationIsStored() {
		PodioToolsActivity tools = Robolectric.buildActivity(PodioToolsActivity.class).setup().get();
		ListView list = tools.findViewById(android.R.id.list);
		// getChildAt gives null until the list has been laid out, which setup() brings about by
		// making the activity visible.
		Spinner spinner = list.getChildAt(0).findViewById(R.id.control_experiment);
		spinner.setSelection(1);
		// Runs the work that setSelection queued on the main looper, so the selection has taken
		// effect before the stored value is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("disabled", ExperimentMetricsService.getExperimentValue(
				ExperimentMetricsService.ExperimentGroup.TRACK_GROUP_1UX.key));
	}
}
