/*
 * Turns a JSON array string into a list of SearchDTO, using one Gson instance made in the
 * constructor.
 */
package com.jalsalio.gson.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsalio.gson.SearchDTO;

import java.lang.reflect.Type;
import java.util.List;

public class GsonParser {

    private Gson mGson;

    public GsonParser() {
        mGson = new Gson();
    }

    public List<SearchDTO> getSearchResults(String json) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // SearchDTO objects rather than plain maps.
        Type collectionType = new TypeToken<List<SearchDTO>>(){}.getType();
        List<SearchDTO> searchList = mGson.fromJson(json, collectionType);
        return searchList;
    }

}
