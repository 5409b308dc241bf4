/*
 * A composite input for picking references. An auto-complete field sends each edit to a
 * ReferenceSearchPresenter as the query, and the presenter replies with Event2 events. A
 * REFERENCE_SEARCH_FILTER event installs a new ReferenceSearchAdapter around the presenter's
 * filter. A REFERENCE_SEARCH_PICKED event is passed on to the pick listener. Until bind runs, the
 * field holds a ReferenceAutoCompleteAdapter and edits go nowhere. A tapped row is either selected
 * through the presenter or, for the create option, starts the presenter's create flow. reset
 * detaches the view from the presenter.
 */
package com.jalsalio.mvvm.referencesearch;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.contacts.ContactListItem;
import app.contacts.CreateOptionItem;
import com.jalsalio.R;
import com.jalsalio.activity.adapters.ReferenceAutoCompleteAdapter;
import com.jalsalio.activity.fragments.dialogs.AlertDialogFragment;
import com.jalsalio.mvvm.ActivityHost;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.widget.TouchOpenAutoCompleteTextView;


public class ReferenceSearchAssignerView extends FrameLayout implements TextWatcher, AdapterView.OnItemClickListener,
        DataListener<Event2>, AlertDialogFragment.ButtonListener {
    public interface OnReferencePickedListener {
        void onPicked(ContactListItem item);
    }

    private TouchOpenAutoCompleteTextView autoCompleteView;
    private ReferenceSearchAdapter adapter;
    private ActivityHost referenceContext;
    private FragmentManager fragmentManager;
    private ReferenceSearchPresenter presenter;
    private OnReferencePickedListener pickListener;

    public ReferenceSearchAssignerView(Context context) {
        super(context);

        initView(context, null, 0);
    }

    public ReferenceSearchAssignerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs, 0);
    }

    public ReferenceSearchAssignerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs, defStyleAttr);
    }

    /**
     * Uses the auto-complete field's window token and returns whether the soft keyboard was
     * hidden.
     */
    private boolean hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        return imm.hideSoftInputFromWindow(autoCompleteView.getApplicationWindowToken(), 2);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        View root = inflate(getContext(), R.layout.inf_reference_search_assigner, this);
        // The adder control in the inflated layout is always hidden here.
        root.findViewById(R.id.reference_search_picker_adder).setVisibility(GONE);

        String hint = null;

        if (attrs != null) {
            // Index 0 of the ReferenceSearchAssignerView styleable is read as the hint, and the
            // TypedArray is recycled straight after.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ReferenceSearchAssignerView, defStyle, 0);

            hint = a.getString(0);

            a.recycle();
        }

        autoCompleteView = (TouchOpenAutoCompleteTextView) root.findViewById(R.id.reference_search_assigner);

        if (hint != null) {
            autoCompleteView.setHint(hint);
        }

        // This first adapter stays until the presenter sends a filter event.
        autoCompleteView.setAdapter(new ReferenceAutoCompleteAdapter(getContext()));
        autoCompleteView.setOnItemClickListener(this);
        autoCompleteView.addTextChangedListener(this);
    }

    @Override
    public void onAccept() {
        // Confirming the dialog hands the first-item create flow to the presenter, with the host
        // given to bind.
        presenter.startFirstItemCreate(referenceContext);
    }

    public void clearText() {
        autoCompleteView.setText("");
    }

    /**
     * Runs on every edit, including the setText calls in bind, reset and onItemClick. Those calls
     * therefore also send their text as the query while a presenter is set.
     */
    @Override
    public void afterTextChanged(Editable text) {
        if (this.presenter != null) {
            this.presenter.setQuery(autoCompleteView.getText().toString());
        }
    }

    /**
     * Stops presenter events and pick callbacks and clears the field. The presenter reference
     * stays set, so the clearing setText still sends an empty query.
     */
    public void reset() {
        if (presenter != null) {
            presenter.removeListener();
        }

        pickListener = null;

        autoCompleteView.setAdapter(null);
        autoCompleteView.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onDecline() {
    }

    @Override
    public void onDataChanged(Event2 event) {
        // Other event types are ignored.
        switch (event.getType()) {
            case REFERENCE_SEARCH_FILTER:
                ReferenceSearchPresenter.FilterEvent filterEvent = (ReferenceSearchPresenter.FilterEvent)event;
                ReferenceSearchFilter filter = filterEvent.getFilter();
                // A new adapter is built for every filter event.
                adapter = new ReferenceSearchAdapter(getContext(), filter);
                autoCompleteView.setAdapter(adapter);
                break;
            case REFERENCE_SEARCH_PICKED:
                // Picks that arrive after reset, or before a listener is set, are dropped.
                if (pickListener == null) {
                    return;
                }

                ReferenceSearchPresenter.PickedEvent pickedEvent = (ReferenceSearchPresenter.PickedEvent)event;
                pickListener.onPicked(pickedEvent.getPicked());
                break;
        }
    }

    /**
     * Order matters. The presenter is stored before setText, so the restored query is echoed back
     * to it. The listener is added before refresh, so events from refresh reach this view. The
     * pick listener is set after refresh, so a PICKED event delivered during refresh finds none.
     */
    public void bind(ReferenceSearchPresenter presenter, FragmentManager fragmentManager,
                     @Nullable ActivityHost referenceContext, OnReferencePickedListener listener) {
        this.presenter = presenter;
        this.fragmentManager = fragmentManager;
        this.referenceContext = referenceContext;
        this.autoCompleteView.setText(presenter.getQuery());
        presenter.addListener(this);
        presenter.refresh();
        this.pickListener = listener;

        presenter.updateAppPicker(fragmentManager, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the adapter installed by the last filter event, so a click needs such an
        // event to have arrived.
        ContactListItem item = adapter.getItem(position);

        // The adapter is detached while the text is reset and the items are emptied, and
        // reattached once the click is handled.
        autoCompleteView.setAdapter(null);
        autoCompleteView.setText("");
        adapter.clearItems();

        // type 5 is the create option item
        if (item.getItemType() != 5) {
            // An ordinary item goes to the presenter first, then straight to the pick listener as
            // well.
            presenter.select(item);

            if (pickListener != null) {
                pickListener.onPicked(item);
            }
        } else {
            // The keyboard is hidden before the create flow, which receives this view as its
            // dialog button listener.
            hideKeyboard();
            CreateOptionItem createUser = (CreateOptionItem)item;
            presenter.handleCreateAction(createUser, referenceContext, getContext(), fragmentManager, this);
        }

        autoCompleteView.setAdapter(adapter);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    public void setHint(CharSequence hint) {
        autoCompleteView.setHint(hint);
    }
}
