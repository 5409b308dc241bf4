/*
 * Editable embed row that adds a progress switcher and a delete button to the base views. setup
 * shows switcher child 0 while the model is still new and child 1 once it is not. It also wires
 * the delete button to run the registered command and then delete the model.
 * setOnDeleteClickCommand must be called before a delete click can happen, because the listener
 * calls the command without a null check.
 */
package com.jalsalio.mvvm.embedviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.jalsalio.R;
import com.jalsalio.view.command.Command;

public class EmbedEditView extends AbstractEmbedView {

    private ViewSwitcher switcher;
    private ImageView deleteButton;
    private Command deleteCommand;

    public EmbedEditView(Context context) {
        super(context);
    }

    public EmbedEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmbedEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs inside the base constructor; these fields have no initializers, so the values assigned
     * here are kept.
     */
    @Override
    protected void onViewInflated(View view) {
        switcher = (ViewSwitcher) view.findViewById(R.id.progress_switcher);
        deleteButton = (ImageView) view.findViewById(R.id.delete);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.inf_embed_edit_view;
    }

    public void setOnDeleteClickCommand(Command deleteCommand) {
        this.deleteCommand = deleteCommand;
    }

    @Override
    public void setup(final EmbedViewModel model) {
        super.setup(model);
        setupViewSwitcher(model);
        setupDeleteButton(model);
    }

    private void setupDeleteButton(final EmbedViewModel model) {
        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The command runs before model.delete publishes the model's own delete event.
                deleteCommand.execute();
                model.delete();
            }
        });
    }

    private void setupViewSwitcher(final EmbedViewModel model) {
        // A model built from a typed URL is new until its creation result arrives, giving index 0;
        // a model built from an existing embed gives index 1.
        int child = model.isNew() ? 0 : 1;
        switcher.setDisplayedChild(child);
    }
}
