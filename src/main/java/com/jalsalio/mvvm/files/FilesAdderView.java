/*
 * Shows attachments while they are being added: images go into a grid and other files into a list,
 * each behind an adapter built in bind. bind must run before anything else, because it creates the
 * adapters, stores the presenter and host used by pickFile and handleActivityResult, and registers
 * this view for presenter events. Presenter events then drive the display: added files go to the
 * adapter for their type, failed files are removed with an optional toast, and a clear empties
 * both adapters. A remove click in the grid reaches onFileRemoved, which tells the presenter.
 * After most changes the optional ItemCountListener receives the presenter's total count.
 */
package com.jalsalio.mvvm.files;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.jalsalio.R;
import com.jalsalio.mvvm.ActivityHost;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.widget.ScrollViewableGridView;
import com.jalsalio.widget.ScrollViewableListView;

import java.util.ArrayList;

public class FilesAdderView extends FrameLayout implements DataListener<FileErrorEvent>, FileGridAdapter.OnFileRemovedListener {

    private LinearLayout layout;
    private ScrollViewableGridView gridView;
    private AddFileGridAdapter imageAdapter;
    private ScrollViewableListView listView;
    private AddFileAdapter fileAdapter;
    /**
     * onMeasure runs many times, and this flag limits the preview-limit setup to the first pass.
     */
    private boolean measured;
    private FilesAdder presenter;
    private ItemCountListener countListener;
    private ActivityHost controller;

    public FilesAdderView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public FilesAdderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FilesAdderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void handleActivityResult(Intent intent) {
        presenter.handleSharedIntent(controller, intent);
    }

    public void pickFile() {
        presenter.pickFile(controller);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        View view = View.inflate(context, R.layout.inf_files_adder_view, this);

        layout = (LinearLayout) view.findViewById(R.id.files_adder_layout);

        gridView = (ScrollViewableGridView) view.findViewById(R.id.images_grid);

        listView = (ScrollViewableListView) findViewById(R.id.file_list);
    }

    @Override
    public void onDataChanged(FileErrorEvent data) {
        // Event types not listed here are ignored.
        switch (data.getType()) {
            case FILE_ADDED:
                addFile(data.getFile());
                break;
            case FILE_FAILED:
                onFileFailed(data);
                break;
            case FILE_COMPLETE:
                onFileComplete(data);
                break;
            case FILES_CLEARED:
                clearFiles();
                break;
            default:
                break;
        }
    }

    private void addFile(FileAttachment file) {

        // The file goes to the grid when its type is IMAGE and to the list for every other type,
        // and the section visibility is then recomputed.
        if (file.getType2() == FileAttachment.FileType.IMAGE) {
            imageAdapter.addItem(file);
        } else {
            fileAdapter.addItem(file);
        }

        updateVisibility();

        // Reports the presenter's total rather than an adapter size, so both sections are counted.
        if (countListener != null) {
            countListener.onCountChanged(presenter.getTotalCount());
        }
    }

    /**
     * Both adapters are emptied and the new count is reported.
     */
    private void clearFiles() {
        imageAdapter.clearItems();
        fileAdapter.clearItems();
        notifyItemCount();
    }

    private void onFileComplete(FileErrorEvent data) {

        // Completion only redraws the adapter for the file's type, so the row can reflect its new
        // state.
        if (data.getFile().getType2() == FileAttachment.FileType.IMAGE) {
            imageAdapter.notifyDataSetChanged();
        } else {
            fileAdapter.notifyDataSetChanged();
        }
    }

    private void onFileFailed(FileErrorEvent data) {

        String message = data.getMessage();

        if (message != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }

        // The file is removed from both adapters without checking its type, which works because
        // removing an item a list does not hold changes nothing.
        imageAdapter.removeItem(data.getFile());
        fileAdapter.removeItem(data.getFile());
        notifyItemCount();
    }

    /**
     * Each section is hidden when the presenter has nothing for it, and the outer container is
     * hidden only when both are empty; for example, images but no documents show the container and
     * the grid and hide the list.
     */
    private void updateVisibility() {
        boolean imagesEmpty = presenter.hasNoImages();
        boolean filesEmpty = presenter.hasNoDocuments();

        if (imagesEmpty && filesEmpty) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }

        if (imagesEmpty) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
        }

        if (filesEmpty) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void notifyItemCount() {
        if (countListener != null) {
            countListener.onCountChanged(presenter.getTotalCount());
        }
    }

    /**
     * Called by the grid adapter after it has already dropped the file from its own list.
     */
    @Override
    public void onFileRemoved(FileAttachment file) {
        presenter.removeFile(file);
        notifyItemCount();
    }

    public void bind(FilesAdder presenter, ActivityHost controller, @Nullable ItemCountListener countListener) {
        this.presenter = presenter;
        this.controller = controller;
        this.countListener = countListener;

        // The raw casts require the presenter's lists to be ArrayList instances at run time,
        // otherwise a ClassCastException is thrown here.
        imageAdapter = new AddFileGridAdapter(getContext(), (ArrayList) presenter.getDisplayedImages(), this);
        gridView.setAdapter(imageAdapter);

        fileAdapter = new AddFileAdapter(getContext(), (ArrayList) presenter.getDisplayedFiles(), this);
        listView.setAdapter(fileAdapter);

        // The first count is reported only when it is above zero; an empty presenter produces no
        // initial callback.
        if (countListener != null && presenter.getTotalCount() > 0) {
            countListener.onCountChanged(presenter.getTotalCount());
        }
        updateVisibility();
        // Registering last ensures both adapters exist before any event arrives.
        this.presenter.addListener(this);
    }

    /**
     * This only unregisters from the presenter; bind must be called again to receive events.
     */
    public void refresh() {
        if (presenter != null) {
            presenter.removeListener(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // On the first measure pass the grid is measured with the same specs to learn its column
        // count, which becomes the presenter's preview limit; for example, 4 columns give a limit
        // of 4. If bind has not run yet, no limit is set, and later passes do not retry because
        // the flag is still set.
        if (!measured) {
            gridView.measure(widthMeasureSpec, heightMeasureSpec);
            if (presenter != null) {
                presenter.setPreviewLimit(gridView.getNumColumns());
            }
            measured = true;
        }
    }

    /**
     * Receives the total number of attachments after each change that reports a count.
     */
    public interface ItemCountListener {
        void onCountChanged(int count);
    }
}
