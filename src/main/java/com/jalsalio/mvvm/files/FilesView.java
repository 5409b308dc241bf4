/*
 * Read-only display of a FilesAdder's attachments: images in a grid and other files in a list,
 * each showing a preview of limited length with a show-more item. setup must run before measuring
 * or clicks, because it stores the fragment manager and model, registers for model events, and
 * builds both adapters with their click listeners. The only event handled is
 * DOWNLOAD_MANAGER_DISABLED, which shows a dialog; accepting it opens the app settings. Item
 * clicks go through FileClickListener, which either expands a section, opens a file, opens an
 * image detail screen, or starts a download.
 */
package com.jalsalio.mvvm.files;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.dialogs.AlertDialogFragment;
import com.jalsalio.activity.fragments.dialogs.DialogFactory;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.widget.ScrollViewableGridView;
import com.jalsalio.widget.ScrollViewableListView;

public class FilesView extends FrameLayout implements DataListener<FileErrorEvent>, AlertDialogFragment.ButtonListener {

    private LinearLayout layout;
    private ScrollViewableGridView gridView;
    private ImageGridAdapter imageAdapter;
    private ScrollViewableListView listView;
    private FileAdapter fileAdapter;
    private boolean measured;

    private FilesAdder model;
    private FilesListener listener;
    private DownloadManager downloadManager;
    private FragmentManager fragmentManager;
    /**
     * Created once in init and reused every time the disabled-download dialog is shown.
     */
    private AlertDialogFragment dialog;

    public FilesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public FilesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FilesView(Context context) {
        super(context);
        init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        View view = View.inflate(context, R.layout.inf_files_view, this);

        layout = (LinearLayout) view.findViewById(R.id.files_view_layout);
        gridView = (ScrollViewableGridView) view.findViewById(R.id.images_grid);
        listView = (ScrollViewableListView) findViewById(R.id.file_list);
        // The system download manager is passed to both click listeners for file downloads.
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        dialog = DialogFactory.newAlertDialog(
                R.string.download_manager,
                R.string.download_manager_disabled_message,
                R.string.ok,
                R.string.cancel,
                this);
    }

    private void updateVisibility() {
        // Only the outer container is toggled here, based on the model as a whole; the grid and
        // list keep their own visibility.
        if (model.isEmpty()) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
    }

    private void showDownloadManagerDialog() {
        // Uses the fragment manager stored by setup, so this needs setup to have run.
        dialog.show(fragmentManager, "downloadManagerNotEnabledDialog");
    }

    @Override
    public void onAccept() {
        // Tries the app-details screen first and falls back to the manage-apps screen when no
        // activity can handle the first intent.
        try {
            getContext().startActivity(model.getAppDetailsIntent());
        } catch (ActivityNotFoundException e) {
            getContext().startActivity(model.getManageAppsIntent());
        }
    }

    @Override
    public void onDecline() {
        // do nothing
    }

    @Override
    public void onDataChanged(FileErrorEvent event) {
        if (event.getType() == Event2.EventType.DOWNLOAD_MANAGER_DISABLED) {
            showDownloadManagerDialog();
        }
    }

    public void setup(FragmentManager fragmentManager, FilesAdder model, FilesListener listener) {
        this.fragmentManager = fragmentManager;
        this.model = model;
        this.model.addListener(this);
        this.listener = listener;

        // The grid and the list each get their own click listener, tied to the matching adapter
        // and item kind.
        imageAdapter = new ImageGridAdapter(getContext(), model.getDisplayedImages());
        gridView.setAdapter(imageAdapter);

        AdapterView.OnItemClickListener imageItemClickListener =
                new FileClickListener(getContext(), downloadManager, listener, FileClickListener.ItemKind.IMAGE, imageAdapter, model);
        gridView.setOnItemClickListener(imageItemClickListener);

        fileAdapter = new FileAdapter(getContext(), model.getDisplayedFiles());
        listView.setAdapter(fileAdapter);

        AdapterView.OnItemClickListener fileItemClickListener =
                new FileClickListener(getContext(), downloadManager, listener, FileClickListener.ItemKind.FILE, fileAdapter, model);
        listView.setOnItemClickListener(fileItemClickListener);

        // Visibility is set once here; later events do not change it.
        updateVisibility();
    }


    /**
     * This only unregisters from the model; setup must be called again to receive events.
     */
    public void refresh() {
        if (model != null) {
            model.removeListener(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // On the first pass the grid's column count becomes the preview limit, and the image
        // adapter reloads the model's images with that limit; for example, 3 columns show up to 3
        // images before expansion. Only the image list is reloaded here.
        if (!measured) {
            gridView.measure(widthMeasureSpec, heightMeasureSpec);

            if (model != null) {
                model.setPreviewLimit(gridView.getNumColumns());
                imageAdapter.setItems(model.getDisplayedImages());
            }

            measured = true;
        }
    }

    /**
     * One instance per section; the kind decides which expanded flag a show-more click sets and
     * whether a file click opens a detail screen or downloads.
     */
    private static class FileClickListener implements AdapterView.OnItemClickListener {

        public enum ItemKind {
            IMAGE,
            FILE;
        }

        private FileItemAdapter adapter;
        private DownloadManager downloadManager;
        private Context context;
        private FilesListener listener;
        private ItemKind kind;
        private FilesAdder model;

        public FileClickListener(Context context, DownloadManager downloadManager, FilesListener listener,
                ItemKind kind, FileItemAdapter adapter, FilesAdder model) {
            this.context = context;
            this.downloadManager = downloadManager;
            this.listener = listener;
            this.kind = kind;
            this.adapter = adapter;
            this.model = model;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long id) {
            FileItem item = adapter.getItem(position);

            // item type 1 is the "show more" marker
            if (item.getViewType() == 1) {
                // Expands only the section this listener serves, then gives the adapter the
                // model's list again so the extra items appear.
                if (kind == ItemKind.IMAGE) {
                    model.setImagesExpanded(true);
                    adapter.setItems(model.getDisplayedImages());
                } else {
                    model.setFilesExpanded(true);
                    adapter.setItems(model.getDisplayedFiles());
                }
            } else {
                // Every item that is not a marker is cast to FileAttachment. Files whose remote
                // host name differs from the fixed host string are opened with a view intent;
                // getHostName must be non-null, because equals is called on it.
                FileAttachment file = (FileAttachment) item;
                if (!file.getRemoteFile().getHostName().equals("podio")) {
                    Intent intent = model.getViewFileIntent(file);
                    context.startActivity(intent);
                } else {
                    // For files on the fixed host, images open the image detail screen and other
                    // files are downloaded through the download manager, with the files listener
                    // passed along.
                    if (kind == ItemKind.IMAGE) {
                        Intent intent = model.getImageDetailIntent(context, file);
                        context.startActivity(intent);
                    } else {
                        model.downloadFile(context, downloadManager, listener, file);
                    }
                }
            }
        }

    }
}
