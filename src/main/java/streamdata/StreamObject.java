/*
 * The smallest stream contract: every stream object reports its ObjectType.
 */
package streamdata;

import com.jalsalio.sdk.domain.ObjectType;

public interface StreamObject {

	ObjectType getType();
}
