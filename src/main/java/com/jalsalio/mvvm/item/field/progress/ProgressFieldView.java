/*
 * Shows a progress value read-only. setup copies the field's progress and percent text into a seek
 * bar and a label. A touch listener that swallows every event keeps the user from dragging the
 * bar. refreshViews clears both widgets and removes that listener before the view is bound to
 * another field.
 */
package com.jalsalio.mvvm.item.field.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

public class ProgressFieldView extends FieldBlockView implements View.OnTouchListener {
    private ProgressField progressField;
    private SeekBar seekBar;
    private TextView progressText;

    public ProgressFieldView(Context context) {
        super(context);
    }

    public ProgressFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressFieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews() {
        final View fieldRoot = View.inflate(getContext(), R.layout.app_field_progress, this);

        seekBar = (SeekBar)fieldRoot.findViewById(R.id.progress_bar);
        progressText = (TextView)fieldRoot.findViewById(R.id.progress_text);
    }

    @Override
    public void refreshViews() {
        seekBar.setProgress(0);
        seekBar.setOnTouchListener(null);
        progressText.setText("");
    }

    @Override
    protected void setup(FieldViewModel field) {
        progressField = (ProgressField) field;
        // The bar and label are filled before the touch listener is attached, and no change
        // listener is set, so displaying the value never writes back to the field.
        seekBar.setProgress(progressField.getProgress());
        progressText.setText(progressField.getPercentText());
        seekBar.setOnTouchListener(this);
    }

    @Override
    protected boolean hasLabelIcon() {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks each touch as consumed, so the seek bar never receives it and its
        // thumb cannot move.
        return true;
    }
}
