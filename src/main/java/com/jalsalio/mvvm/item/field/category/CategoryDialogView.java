/*
 * Builds the editable view of a category field and keeps it in step with the CategoryField model.
 * setup picks one of three layouts from the field's display setting: options packed into wrapping
 * rows, a full-width list, or a single drop-down label that opens a single-choice dialog. Option
 * views are kept in optionViews in the same order as the model's option list, and each view's tag
 * holds its index, so a click maps straight back to the model. initViews must run before setup,
 * since it creates the inflater, screen metrics, container and view list the layouts use.
 */
package com.jalsalio.mvvm.item.field.category;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.dialogs.SingleChoiceDialogFragment;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryDialogView extends FieldBlockView implements View.OnClickListener, SingleChoiceDialogFragment.SelectionListener {

    private CategoryField categoryField;
    /**
     * Set only by the two-argument constructor; the drop-down layout hands it to the model to show
     * the dialog or find an open one again.
     */
    private FragmentManager fragmentManager;

    private DisplayMetrics metrics;
    private LayoutInflater inflater;

    private LinearLayout container;
    /**
     * Option views in model order: position i here matches getOptions2().get(i), which
     * deselectOthers relies on when it looks views up by index.
     */
    private List<TextView> optionViews;

    /**
     * Set only in drop-down mode; onItemChosen writes the newly chosen label into it.
     */
    private TextView dropDownView;

    public CategoryDialogView(Context context, FragmentManager fragmentManager) {
        super(context);
        this.fragmentManager = fragmentManager;
    }

    public CategoryDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void showDropDown() {
        View dropDownAdd = inflate(getContext(), R.layout.app_field_category_drop_down_add, container);

        // If the model records the dialog as still open, the existing dialog fragment gets this
        // view as its listener, so a choice made there still reaches onItemChosen.
        categoryField.reattachDialog(fragmentManager, this);

        dropDownView = (TextView) dropDownAdd.findViewById(R.id.category_drop_down);
        dropDownView.setText(categoryField.getSelectedLabel());
        dropDownView.setOnClickListener(this);
    }

    private void layoutWrappedRows() {
        int rowWidth = 0;
        int index = 0;
        // Usable row width is the screen width less the outer and small margins, rounded to the
        // nearest pixel; e.g. 1080 px with margins 48 and 16 gives 1080 - 64 = 1016.
        int maxRowWidth = metrics.widthPixels
                - (int) (getResources().getDimension(R.dimen.margin_outside)
                + getResources().getDimension(R.dimen.margin_small) + 0.5f);

        LinearLayout row = createRow();
        container.addView(row);

        for (CategoryOption eachOption : categoryField.getOptions2()) {
            TextView option = createOptionView(row, eachOption);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) option.getLayoutParams();
            int candidateWidth = option.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            // An option joins the current row only if it fits strictly under the limit; otherwise
            // it starts a new row, and the running width restarts at that option's own width plus
            // margins.
            if (rowWidth + candidateWidth < maxRowWidth) {
                row.addView(option);
                rowWidth += candidateWidth;
            } else {
                row = createRow();
                container.addView(row);
                row.addView(option);
                rowWidth = option.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            }

            // Registering after placement keeps the tag equal to the option's position in
            // getOptions2, whichever row the view landed on.
            addOptionView(option, index);
            index++;
        }
    }

    private void layoutListOptions() {
        int index = 0;

        for (CategoryOption eachOption : categoryField.getOptions2()) {
            TextView option = createOptionView(container, eachOption);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) option.getLayoutParams();
            // The params object is the view's own, so widening it here takes effect when the view
            // is added, without a setLayoutParams call.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            container.addView(option);

            addOptionView(option, index);
            index++;
        }
    }

    /**
     * The background shows a rounded fill in the option's color only in the selected state and is
     * transparent otherwise, so later setSelected calls switch the look without building a new
     * drawable. Text color is set here only for options already selected; the rest keep the
     * layout's color.
     */
    private void styleOption(CategoryOption option, TextView optionView) {
        StateListDrawable states = new StateListDrawable();

        GradientDrawable selected = new GradientDrawable();
        int color = option.getColor();
        selected.setColor(color);
        selected.setCornerRadius(getResources().getDimension(R.dimen.default_radius));

        states.addState(new int[] { android.R.attr.state_selected }, selected);
        states.addState(new int[] { -android.R.attr.state_selected }, new ColorDrawable(getResources().getColor(
                android.R.color.transparent)));

        optionView.setBackground(states);

        if (option.isSelected()) {
            optionView.setTextColor(AppUtils.contrastingTextColor(color));
        }
    }

    private LinearLayout createRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    private TextView createOptionView(LinearLayout row, CategoryOption option) {
        TextView optionView = (TextView) inflater.inflate(R.layout.app_field_item_category_add, row, false);
        optionView.setText(option.getText());
        optionView.setSelected(option.isSelected());

        styleOption(option, optionView);

        // An unspecified size yields the view's natural width, which the row wrapping reads
        // through getMeasuredWidth before the view is attached.
        int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        optionView.measure(measureSpec, measureSpec);

        return optionView;
    }

    /**
     * Listeners are removed before the views are forgotten, so old views no longer call back into
     * this view.
     */
    private void clearOptionViews() {
        for (TextView optionView : optionViews) {
            optionView.setOnClickListener(null);
        }
        optionViews.clear();
    }

    private void addOptionView(TextView optionView, int index) {
        optionViews.add(optionView);
        optionView.setTag(index);
        optionView.setOnClickListener(this);
    }

    /**
     * Clears every option whose index differs from except; -1 clears all. Views are touched only
     * outside drop-down mode, since no option views are built there, while each model change goes
     * through setSelected and so also removes that value from the field data.
     */
    private void deselectOthers(int except) {
        for (int i = 0; i < categoryField.getOptions2().size(); i++) {
            if (i != except) {
                if (!categoryField.isDropDown()) {
                    TextView otherView = optionViews.get(i);
                    otherView.setSelected(false);
                    otherView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.primary_text_light));
                }
                categoryField.getOptions2().get(i).setSelected(false);
            }
        }
    }

    @Override
    public void onItemChosen(int index) {
        deselectOthers(-1);
        categoryField.selectIndex(index);
        dropDownView.setText(categoryField.getSelectedLabel());
    }

    @Override
    public void initViews() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View categoryAdd = inflate(getContext(), R.layout.app_field_category, this);
        container = (LinearLayout) categoryAdd.findViewById(R.id.category_container);

        optionViews = new ArrayList<TextView>();
    }

    @Override
    public void refreshViews() {
        clearOptionViews();
        container.removeAllViews();
    }

    @Override
    protected boolean hasLabelIcon() {
        return true;
    }

    @Override
    public void onClick(View target) {
        if (target.getId() == R.id.category_drop_down) {
            categoryField.showDialog(fragmentManager, this);
        } else {
            int index = (Integer) target.getTag();
            if (!categoryField.isMultiSelect2()) {
                deselectOthers(index);
            }

            CategoryOption option = categoryField.getOptions2().get(index);
            option.toggle();

            target.setSelected(option.isSelected());

            TextView optionView = (TextView) target;
            if (option.isSelected()) {
                optionView.setTextColor(AppUtils.contrastingTextColor(option.getColor()));
            } else {
                optionView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.primary_text_light));
            }
        }
    }

    @Override
    public void onDismiss() {
        categoryField.setDialogOpen(false);
    }

    @Override
    protected void setup(FieldViewModel field) {
        categoryField = (CategoryField) field;

        if (categoryField.isInline()) {
            layoutWrappedRows();
        } else if (categoryField.isList()) {
            layoutListOptions();
        } else if (categoryField.isDropDown()) {
            showDropDown();
        } else {
            layoutWrappedRows();
        }
    }
}
