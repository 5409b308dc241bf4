package com.jalsalio.activity.parsers;

import com.jalsalio.application.PodioApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;

/**
 * Static helpers for pulling text values out of Jackson JsonNode trees by a path of field names,
 * descending into arrays wherever they occur.
 */
public class ParserUtils {

    /**
     * Copies src[start..end) into a new array; end == start yields an empty array, and end < start
     * throws NegativeArraySizeException.
     */
    public static String[] copyOfRange(String[] src, int start, int end) {
        String[] newArray = new String[end-start];
        int j = 0;
        for (int i = start; i < end ; i++){
            newArray[j] = src[i];
            j++;
        }
        return newArray;
    }

    /**
     * Retrieves the JsonNode found in <code>field</code> from <code>node</code>
     * @param node
     * @param field ordered varargs which indicates the hierarchy of fields to traverse from node
     * @return JsonNode found at node children field child.child.child.child.child...
     */
    public static JsonNode findField(JsonNode node, String... field) {
        // Each step uses get(), which returns null for an absent field, so the next step throws
        // NullPointerException; callers rely on catching it.
        for (int i = 0; i < field.length; i++) {
            node = node.get(field[i]);
        }
        return node;
    }

    /**
     * Retrieves the position of the field that is an array
     *
     * @param node  Json Node to look for array in
     * @param field   ordered varargs which indicates the hierarchy of fields to traverse from node
     * @return ordinal that is the location of the first array in field or -1 if no arrays found
     */
    public static int getArrayFieldIndex(JsonNode node, String... field) {

        // Also walks with get(), so a missing field on the way throws NullPointerException rather
        // than returning -1.
        for (int i = 0; i < field.length; i++) {
            node = node.get(field[i]);
            if (node.isArray()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first value found, or "" when nothing matched or parsing failed.
     */
    public static String getValue(JsonNode nodeItem, String column, String... field) {
        List<String> resultList = getValues(nodeItem, column, field);
        return resultList.isEmpty() ? "" : resultList.get(0);
    }

    public static ArrayList<String> getValues(ArrayList<String> returnItems, JsonNode nodeItem, String column, String... field) {
        // path() never returns null, so a missing column is skipped and the list comes back
        // unchanged.
        JsonNode pathNode = nodeItem.path(column);
        if (!pathNode.isMissingNode()) {
            String value = pathNode.toString();
            try {
                // A JSON null column adds nothing to the list.
                if (value.equals("null")) return returnItems;
                // Re-parses the column's serialized text into a separate tree before walking it.
                JsonNode node = PodioApplication.getMapper().readValue(value, JsonNode.class);
                if (node != null && !node.isArray()) { // node is an object node
                    int index = getArrayFieldIndex(node, field);
                    // The first field is itself an array, so the call recurses with that field as
                    // the new column and the remaining field, if any, as the path.
                    if (index == 0 && field.length == 1) {
                        returnItems = ParserUtils.getValues(returnItems, node, field[0]);
                    } else if (index == 0 && field.length == 2) {
                        returnItems = ParserUtils.getValues(returnItems, node, field[0], field[1]);
                    } else {
                        // For an array at position index, this walks to its parent, then recurses
                        // with field[index - 1] as the column and the rest as the path. Example:
                        // field {a,b,c}, index 2 gives column "b" and path {c}. The walk copies
                        // only field[0..index-1), which drops field[index - 2].
                        if (index >= 1 && field.length >= 2) {
                            node = findField(node, ParserUtils.copyOfRange(field, 0, index - 1));
                            returnItems = ParserUtils.getValues(returnItems, node, field[index - 1], ParserUtils.copyOfRange(field, index, field.length));
                        } else {
                            // No array on the path, so exactly one text value is added.
                            returnItems.add(findField(node, field).asText());
                        }
                    }
                } else {
                    // Array column: each element is handled with the same path, and the results go
                    // into returnItems in element order.
                    Iterator<JsonNode> nodes = node.getElements();
                    while (nodes.hasNext()) {
                        JsonNode item = nodes.next();
                        try {
                            int index = getArrayFieldIndex(item, field);
                            if (index == 0 && field.length == 1) {
                                // These branches recurse on the current element and then move on
                                // to the next element.
                                returnItems = ParserUtils.getValues(returnItems, item, field[0]);
                                continue;
                            } else if (index == 0 && field.length == 2) {
                                returnItems = ParserUtils.getValues(returnItems, item, field[0], field[1]);
                                continue;
                            } else if (index >= 1 && field.length >= 2) {
                                item = findField(item, ParserUtils.copyOfRange(field, 0, index - 1));
                                returnItems = ParserUtils.getValues(returnItems, item, field[index - 1], ParserUtils.copyOfRange(field, index, field.length));
                                continue;
                            } else {
                                item = findField(item, field);
                            }
                        } catch (NullPointerException e) {
                            item = null;
                        }
                        if (item != null) {
                            returnItems.add(item.asText());
                        } else {
                            returnItems.add("");
                        }
                    }
                }
            } catch (Exception e) {
                //return any exception as an empty list, rather than throwing exception
                e.printStackTrace();
                // Any other failure replaces the result with a new empty list. Values gathered
                // earlier, including ones passed in by the caller, are discarded from the return
                // value.
                returnItems = new ArrayList<String>();
            }
        }
        return returnItems;
    }

    /**
     * Entry point that starts with a new empty result list.
     */
    public static ArrayList<String> getValues(JsonNode nodeItem, String column, String... field) {
        ArrayList<String> returnItems = new ArrayList<String>();
        return ParserUtils.getValues(returnItems, nodeItem, column, field);
    }
}
