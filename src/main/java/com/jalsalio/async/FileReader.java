/*
 * Loads a JSON file into a JsonNode with FileUtils.readFile on the loader's background thread, and
 * reads it only on the first start.
 */
package com.jalsalio.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalsalio.utils.FileUtils;

import org.codehaus.jackson.JsonNode;

public class FileReader extends AsyncTaskLoader<JsonNode> {

    private String fileName;
    private Context context;
    private boolean isLoaded;

    public FileReader(Context context, String fileName) {
        super(context);
        this.fileName = fileName;
        this.context = context;
    }

    @Override
    public JsonNode loadInBackground() {

        return FileUtils.readFile(context, fileName);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // isLoaded makes later starts skip forceLoad, so the file is read once per loader.
        if (!isLoaded) {
            forceLoad();
            isLoaded = true;
        }
    }

}
