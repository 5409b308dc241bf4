/*
 * Shows the add-file part of a file field: a hint, a list of files being added, and two tappable
 * areas. initViews finds the child views and sends clicks on both areas to onClick, which asks the
 * adder view to pick a file. setup binds the adder view to the model's file manager with this view
 * as its count listener, so each count change shows or hides the hint.
 */
package com.jalsalio.mvvm.item.field.file;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.mvvm.ActivityHost;
import com.jalsalio.mvvm.files.FilesAdderView;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

/**
 * Displays the files adder part of a file field.
 *
 */
public class FileAdderField extends FieldBlockView implements FilesAdderView.ItemCountListener,
        View.OnClickListener {

    private FileFieldModel model;
    // Host activity for the enclosed view
    private ActivityHost fieldContext;
    private FilesAdderView filesAdderView;
    private LinearLayout imageAdderContainer;
    private LinearLayout addFileContainer;
    private TextView addFileHint;

    public FileAdderField(Context context, ActivityHost fieldContext) {
        super(context);
        this.fieldContext = fieldContext;
    }

    public FileAdderField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public FileAdderField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initViews() {
        // Passing this as the root attaches the layout's children to this field, so the lookups
        // below search this field's own tree.
        final View v = View.inflate(getContext(), R.layout.app_field_file_add,
                this);
        imageAdderContainer = (LinearLayout) v
                .findViewById(R.id.image_field_adder_container);
        addFileHint = (TextView) v.findViewById(R.id.add_file_hint);
        filesAdderView = (FilesAdderView) v.findViewById(R.id.file_adder_view);
        addFileContainer = (LinearLayout) v.findViewById(R.id.add_file);

        imageAdderContainer.setOnClickListener(this);
        addFileContainer.setOnClickListener(this);
    }

    @Override
    protected void setup(FieldViewModel fieldViewModel) {
        model = (FileFieldModel) fieldViewModel;
        // The model must be a FileFieldModel, or the cast above fails. Passing this registers
        // onCountChanged for the adder view's count updates.
        filesAdderView.bind(model.getFilesManager(), fieldContext, this);

    }

    @Override
    public void refreshViews() {
        filesAdderView.refresh();

    }

    @Override
    public void onCountChanged(int count) {
        // The hint is visible only while the list is empty: a count of 0 shows it, and a count of
        // 1 or more hides it.
        if (count > 0) {
            addFileHint.setVisibility(View.GONE);

        } else {
            addFileHint.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected boolean hasLabelIcon() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Both the add-file row and the image adder container come here; a click on either starts
        // a file pick.
        if (v.getId() == R.id.add_file
                || v.getId() == R.id.image_field_adder_container) {
            filesAdderView.pickFile();
        }

    }

}
