/*
 * Edits a progress value through a seek bar, a percent label and a clear button, and writes each
 * user change into the bound ProgressField. The base view calls initViews to find the widgets,
 * setup to bind a field, and refreshViews to reset the view before it is bound again. The seek-bar
 * listener is detached whenever the code itself moves the bar, so only user input reaches the
 * model. The clear button shows only while the field holds a value.
 */
package com.jalsalio.mvvm.item.field.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

public class ProgressEditFieldView extends FieldBlockView implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private android.widget.ImageView clearButton;
    private ProgressField progressField;
    private android.widget.SeekBar seekBar;
    private android.widget.TextView progressText;

    public ProgressEditFieldView(Context context) {
        super(context);
    }

    public ProgressEditFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressEditFieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews() {
        // The layout's app_progress_text and app_progress_bar views are hidden and never
        // referenced again; only progress_bar, progress_text and clear are kept.
        final View fieldRoot = View.inflate(getContext(), R.layout.app_field_progressbar_add, this);
        fieldRoot.findViewById(R.id.app_progress_text).setVisibility(GONE);
        fieldRoot.findViewById(R.id.app_progress_bar).setVisibility(GONE);

        seekBar = (SeekBar)fieldRoot.findViewById(R.id.progress_bar);
        progressText = (TextView)fieldRoot.findViewById(R.id.progress_text);
        clearButton = (ImageView) fieldRoot.findViewById(R.id.clear);
    }

    @Override
    public void refreshViews() {
        // The listeners are removed first, so resetting the bar to 0 for a recycled view does not
        // write 0 into the field that was bound before.
        seekBar.setOnSeekBarChangeListener(null);
        clearButton.setOnClickListener(null);
        seekBar.setProgress(0);
        progressText.setText("");
    }

    @Override
    protected void setup(FieldViewModel field) {
        this.progressField = (ProgressField) field;
        // The bar is set before the listener is attached; otherwise showing the stored value would
        // call setProgress on the model and mark it changed.
        updateProgress();
        seekBar.setOnSeekBarChangeListener(this);
        updateClearButton();
    }

    @Override
    protected boolean hasLabelIcon() {
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Each step of a drag is stored in the model, and the label and clear button are then
        // redrawn from the model's state.
        progressField.setProgress(progress);
        progressText.setText(progressField.getPercentText());
        updateClearButton();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onClick(View view) {
        progressField.clearValues();

        // Clear listener to avoid recurring updates to views
        seekBar.setOnSeekBarChangeListener(null);
        // Without the detach, moving the bar from, say, 40 to 0 here would fire onProgressChanged,
        // store a new value of 0 and make the clear button visible again.
        updateProgress();
        updateClearButton();
        seekBar.setOnSeekBarChangeListener(this);
    }

    private void updateClearButton() {
        if (progressField.hasValue()) {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setOnClickListener(this);
        } else {
            // INVISIBLE keeps the button's space in the layout, and removing its listener stops it
            // from firing while hidden.
            clearButton.setVisibility(View.INVISIBLE);
            clearButton.setOnClickListener(null);
        }
    }

    private void updateProgress() {
        seekBar.setProgress(progressField.getProgress());
        progressText.setText(progressField.getPercentText());
    }
}
