/*
 * A stream object that reports a Status in addition to its object type.
 */
package streamdata;

import com.jalsalio.sdk.domain.Status;

public interface StatusStreamObject extends StreamObject {

	Status getStatus();
}
