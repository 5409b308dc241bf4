package com.jalsalio.mvvm.files;

/**
 * An abstract specialization of all adaptable attachments, to be presented in a
 * GridView.
 */
public interface FileItem {

    /**
     * An item of VIEW_TYPE_MORE stands for the files not shown, not a single file.
     */
    public static final int VIEW_TYPE_FILE = 0;
    public static final int VIEW_TYPE_MORE = 1;

    int getViewType();

    String getName();
}
