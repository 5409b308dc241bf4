/*
 * A read-only contract shared by stream entries. It covers their identity and creation details,
 * the space and application they belong to, and their attached comments, files, user ratings and
 * Activity list, and it takes the object type from StreamObject. hasRights takes any number of
 * rights to check against the entry.
 */
package stream;

import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.CommentDto;
import com.jalsalio.sdk.domain.DownloadableFileInfo;
import com.jalsalio.sdk.domain.Item;
import com.jalsalio.sdk.domain.Right;
import com.jalsalio.sdk.domain.Space2;
import com.jalsalio.sdk.domain.User;

import java.util.List;

public interface StreamItem extends streamdata.StreamObject {

	long getId();

	String getTitle();

	String getCreatedOnString();

	User getCreatedBy();

	Space2 getSpace();

	AppInfo getApplication();

	boolean hasRights(Right... rights);

	List<CommentDto> getComments();

	List<DownloadableFileInfo> getFiles();

	Item.UserRatings getUserRatings();

	List<Activity> getActivity();
}
