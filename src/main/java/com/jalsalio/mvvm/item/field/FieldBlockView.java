/*
 * Base vertical LinearLayout for one field block: it inflates a shared label layout on
 * construction and then lets subclasses build their views. setupFieldView binds a FieldViewModel
 * by setting or hiding the label, optionally adding bottom padding and a required icon, and then
 * calling the subclass setup. Touches that the layout does not intercept also hide the soft
 * keyboard.
 */
package com.jalsalio.mvvm.item.field;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.R;

public abstract class FieldBlockView extends LinearLayout {

    private TextView label;
    private FieldViewModel fieldModel;

    public FieldBlockView(Context context) {
        super(context);
        initLayout();
    }

    public FieldBlockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public FieldBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private boolean hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void initLayout() {
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);
        View labelLayout = inflate(getContext(), R.layout.app_field_block_label,this);
        label = (TextView) labelLayout.findViewById(R.id.label);
        // initViews runs from this superclass constructor, before a subclass's own field
        // initializers. It must not rely on them, and any value it stores in a field that has an
        // initializer is overwritten afterwards.
        initViews();
    }

    protected abstract boolean hasLabelIcon();

    private void setLabelDrawable(int res) {
        label.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
    }

    public abstract void initViews();

    public abstract void refreshViews();

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        boolean result = false;
        result = super.onInterceptTouchEvent(ev);
        // Returns super's decision unchanged; the keyboard is hidden only when the event passes
        // through to the children.
        if (!result) hideKeyboard();
        return result;
    }

    protected abstract void setup(FieldViewModel fieldModel);

    public void setupFieldView(FieldViewModel fieldModel) {
        this.fieldModel = fieldModel;

        if (fieldModel.hasField()) label.setText(this.fieldModel.getLabel());
        else label.setVisibility(GONE);

        if (fieldModel.hasBottomMargin()) {
            // Adds 0.5 before truncating so the pixel dimension is rounded, e.g. 15.6 becomes 16;
            // only the bottom padding is replaced.
            int bottomMarginPixelHeight = (int) (getResources().getDimension(R.dimen.margin_outside) + 0.5f);
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottomMarginPixelHeight);
        }

        if (hasLabelIcon())
            this.setLabelDrawable(this.fieldModel.getRequiredIconRes());

        setup(fieldModel);
    }
}
