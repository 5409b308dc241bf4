/*
 * Extracts string values from a Jackson JsonNode tree along a path of field names that may pass
 * through arrays. getStrings starts collectStrings, which walks the path and appends each value's
 * text to one shared list. Whenever the path meets an array, collectStrings fans out over its
 * elements by recursing with the remaining fields. copyRange, getNestedNode and indexOfArrayNode
 * split and walk the path for it.
 */
package json;

import com.jalsalio.application.PodioApplication;

import java.util.ArrayList;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;

public class JsonUtils {

    /**
     * Example: copyRange(["a","b","c"], 1, 3) gives ["b","c"]. Equal indices give an empty array,
     * and a highIdx below lowIdx throws when the array is sized.
     */
    public static String[] copyRange(String[] src, int lowIdx, int highIdx) { // EXCLUSIVE- highIdx points one past the desired last element
        String[] result = new String[highIdx - lowIdx];
        int sourceIdx = lowIdx;
        int destIdx = 0;
        while (sourceIdx < highIdx) {
            result[destIdx] = src[sourceIdx];
            sourceIdx += 1;
            destIdx += 1;
        }
        return result;
    }

    /**
     * With no fields the root itself is returned. A missing last field yields null rather than an
     * exception.
     */
    public static JsonNode getNestedNode(JsonNode rootNode, String... fields) { // throws NullPointerException
        JsonNode result = rootNode;
        for (int i = 0; i < fields.length; i++) {
            result = result.get(fields[i]);
        }
        return result;
    }

    /**
     * Checks for an array after each step, so an array root is not counted. Example: fields a,b
     * where a.b is an array gives 1.
     */
    public static int indexOfArrayNode(JsonNode rootNode, String... fields) { // returns -1 if not found, throws NullPointerException
        JsonNode tempRoot = rootNode;
        for (int i = 0; i < fields.length; i++) {
            tempRoot = tempRoot.get(fields[i]);
            if (tempRoot.isArray()) return i;
        }
        return -1;
    }

    /**
     * Empty results become ""; for example, a missing field returns "".
     */
    public static String getFirstString(JsonNode node, String field, String... fields) {
        ArrayList<String> strings = getStrings(node, field, fields);
        if (strings.isEmpty()) return "";
        else return strings.get(0);
    }

    /**
     * The node under field is re-read from its JSON text through the application's ObjectMapper. A
     * missing field or a JSON null leaves result untouched.
     */
    public static ArrayList<String> collectStrings(ArrayList<String> result, JsonNode rootNode, String field, String... fields) {
        JsonNode node = rootNode.path(field);

        if (node.isMissingNode()) return result;

        String nodeText = node.toString();

        try {
            if (nodeText.equals("null")) return result;
            JsonNode nodeRoot = PodioApplication.getObjectMapper().readValue(nodeText, JsonNode.class);
            // For an array, each element adds one entry: the path's text, or "" if a step is
            // missing. When the path meets another array, the element instead adds every value
            // from a recursive call. Example: with fields a,b,c and a.b an array, index 1 recurses
            // on the element with field a and rest b,c.
            if (nodeRoot == null || nodeRoot.isArray()) {
                Iterator<JsonNode> elementIt = nodeRoot.getElements();
                while (elementIt.hasNext()) {
                    JsonNode currElement = elementIt.next();
                    JsonNode value = null;
                    try {
                        int arrayIndex = indexOfArrayNode(currElement, fields);
                        if (arrayIndex == 0 && fields.length == 1) {
                            collectStrings(result, currElement, fields[0]);
                            continue;
                        } else if (arrayIndex == 0 && fields.length >= 2) {
                            collectStrings(result, currElement, fields[0], copyRange(fields, 1, fields.length));
                            continue;
                        } else if (arrayIndex >= 1 && fields.length >= 2) {
                            // copyRange(fields, 0, arrayIndex - 1) walks to the node two levels
                            // above the array, so the recursive call reads fields[arrayIndex-1]
                            // and meets the array at its first remaining field. For index 1 that
                            // range is empty and the element itself is the new root.
                            collectStrings(result, getNestedNode(currElement, copyRange(fields, 0, arrayIndex - 1)), fields[arrayIndex - 1], copyRange(fields, arrayIndex, fields.length));
                            continue;
                        }
                        value = getNestedNode(currElement, fields);
                    } catch (NullPointerException npe) {
                    }

                    // value is null when a step hit a missing field and the NullPointerException
                    // was swallowed. The "" placeholder keeps one entry per element.
                    if (value != null) result.add(value.asText());
                    else result.add("");
                }
            } else {
                // A single node uses the same dispatch but returns the recursion's list. A missing
                // step here throws to the outer catch.
                int arrayIndex = indexOfArrayNode(nodeRoot, fields);
                if (arrayIndex == 0 && fields.length == 1) {
                    return collectStrings(result, nodeRoot, fields[0]);
                } else if (arrayIndex == 0 && fields.length >= 2) {
                    return collectStrings(result, nodeRoot, fields[0], copyRange(fields, 1, fields.length));
                } else if (arrayIndex >= 1 && fields.length >= 2) {
                    return collectStrings(result, getNestedNode(nodeRoot, copyRange(fields, 0, arrayIndex - 1)), fields[arrayIndex - 1], copyRange(fields, arrayIndex, fields.length));
                }
                result.add(getNestedNode(nodeRoot, fields).asText());
            }

        } catch (Exception e) {
            // Any failure prints the trace and returns a new empty list. Entries already added to
            // the caller's result list stay in it.
            e.printStackTrace();
            return new ArrayList<String>();
        }
        return result;
    }

    public static ArrayList<String> getStrings(JsonNode nodeRoot, String field, String... fields) {
        return collectStrings(new ArrayList<String>(), nodeRoot, field, fields);
    }

}
