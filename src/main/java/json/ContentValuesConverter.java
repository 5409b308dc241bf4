package json;

import android.content.ContentValues;

import com.jalsalio.service.parsers.JsonToDBParser;

import org.codehaus.jackson.JsonNode;

public class ContentValuesConverter extends JsonToDBParser {

    public ContentValues toAppValues(JsonNode app, int position) {
        return parseDashboardApps(app, position);
    }

    public ContentValues toCommentValues(JsonNode comment) {
        return parseComment(comment);
    }

    public ContentValues toContactValues(JsonNode profile) {
        return parseContact(profile);
    }

    public ContentValues toConversationValues(JsonNode conversation) {
        return parseConversation(conversation);
    }

    public ContentValues toConversationEventValues(JsonNode event, int conversationId) {
        return parseConversationEvent(event, conversationId);
    }

    public ContentValues toTaskValues(JsonNode task, int commentsCount) {
        return parseTasks(task, commentsCount);
    }
}
