package com.jalsalio.service.handler;

import android.content.ContentValues;
import android.content.Context;

import com.jalsalio.application.PodioApplication;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.parsers.JsonToDBParser;
import com.jalsalio.utils.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;

/**
 * Turns a JSON response into content provider operations: for each Operations of the list,
 * preLoop sees the whole response, then every element (or the response itself when it is no
 * array) gets preeMarshall, its comments and marshall; the operations are then applied.
 */
public abstract class PodioRequestHandler {

	private static final String COMMENTS_KEY = "comments";
	private static final String TYPE_KEY = "type";
	private static final String ID_KEY = "id";

	/**
	 * The application context is taken when the handler is created.
	 */
	protected final Context context = PodioApplication.getAppContext();
	protected final JsonToDBParser parser = new JsonToDBParser();

	/**
	 * One Operations with the com.jalsalio authority is added. Each entry in the list makes parse
	 * run over the whole response again.
	 */
	public ArrayList<Operations> getOperationList(ArrayList<Operations> operationsList) {
		Operations operations = new Operations();
		operations.setAuthority("com.jalsalio");
		operationsList.add(operations);
		return operationsList;
	}

	protected void preeMarshall(Operations operations) {
	}

	protected abstract void marshall(JsonNode item, int position,
			Operations operations);

	/**
	 * Runs once per response before its elements; a null rootNode means the data the handler
	 * stores is gone or no longer accessible.
	 */
	public void preLoop(JsonNode rootNode, Operations operations) {
	}

	public void parse(JsonNode rootNode, ArrayList<Operations> operationsList) {
		// A null response returns before preLoop, so the null-response deletes in subclasses never
		// run from here.
		if (rootNode == null) {
			return;
		}
		try {
			// preLoop, comments and marshall run once for each Operations in the list, not once
			// per response.
			for (Operations operations : operationsList) {
				preLoop(rootNode, operations);
				if (rootNode.isArray()) {
					Iterator<JsonNode> iterator = rootNode.getElements();
					// The position is the index in the array, and 0 for a response that is not an
					// array.
					int i = 0;
					while (iterator.hasNext()) {
						JsonNode node = iterator.next();
						// preeMarshall comes right before addComments, so a subclass can count the
						// comment operations of this element.
						preeMarshall(operations);
						addComments(node, operations);
						marshall(node, i, operations);
						i++;
					}
				} else {
					preeMarshall(operations);
					addComments(rootNode, operations);
					marshall(rootNode, 0, operations);
				}
				// An empty batch is never applied.
				if (operations.size() > 0) {
					context.getContentResolver().applyBatch(
							operations.getAuthority(),
							operations.getContentProviderOperations());
					// The list is cleared after applying, so a reused Operations does not apply
					// the same inserts twice.
					operations.clearContentProviderOperations();
				}
			}
		} catch (Exception e) {
			DebugLog.d("Error while parsing " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * An element with comments replaces the stored comments of its reference, and the delete runs
	 * at once, before the batch.
	 */
	private void addComments(JsonNode item, Operations operations) {
		if (item.has(COMMENTS_KEY)) {
			String type = null;
			String id = null;
			// The presence reference, when present, is used instead of the element's own type and
			// id.
			if (item.has("presence")) {
				type = item.get("presence").path("ref_type").asText();
				id = item.get("presence").path("ref_id").asText();
			} else {
				if (item.has(TYPE_KEY)) {
					type = item.get(TYPE_KEY).asText();
				}
				if (item.has(ID_KEY)) {
					id = item.get(ID_KEY).asText();
				}
			}
			// Without both type and id nothing is deleted, but the comments below are still
			// queued.
			if (type != null && id != null) {
				String where = "ref_type=? AND ref_id=?";
				String[] whereParams = new String[] { type, id };
				context.getContentResolver().delete(Podio.CONTENT_URI_COMMENTS_V2,
						where, whereParams);
			}
			// get cannot return null here because has was checked above.
			Iterator<JsonNode> commentsIterator = item.get(COMMENTS_KEY).getElements();
			while (commentsIterator.hasNext()) {
				ContentValues values = parser.parseComment(commentsIterator.next());
				operations.newInsert(Podio.CONTENT_URI_COMMENTS_V2).withValues(values)
						.build();
			}
		}
	}
}
