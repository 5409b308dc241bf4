/*
 * Read-only date field block: it inflates a single text view and fills it with the model's
 * combined display value when bound.
 */
package com.jalsalio.mvvm.item.field.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

public class DateFieldView extends FieldBlockView {

    public DateFieldView(Context context) {
        super(context);
    }

    public DateFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateFieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private DateFieldModel model;

    private TextView dateText;

    @Override
    public void initViews() {
        View root = View.inflate(getContext(), R.layout.app_field_date, this);
        dateText = (TextView) root.findViewById(R.id.date);
    }

    /**
     * Empties the text before the view is bound to another model.
     */
    @Override
    public void refreshViews() {
        dateText.setText("");
    }

    @Override
    protected boolean hasLabelIcon() {
        return false;
    }

    /**
     * The model must be a DateFieldModel or the cast throws; display text is computed once here.
     */
    @Override
    protected void setup(FieldViewModel model) {
        this.model = (DateFieldModel) model;

        dateText.setText(this.model.getDisplayValue());
    }

}
