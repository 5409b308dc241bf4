/*
 * Model behind the money views: it lists the allowed currencies from the field configuration,
 * tracks the selected currency index and the typed amount text, and writes a MoneyValue back into
 * the field data whenever the amount or currency changes. Reading the amount goes through the
 * data, not the typed text, so getAmount and getDisplayText reflect what was last stored. A
 * ChooserState records whether the currency dialog is open so a recreated view can reattach to it.
 */
package com.jalsalio.mvvm.item.field.money;

import androidx.fragment.app.FragmentManager;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.dialogs.DialogFactory;
import com.jalsalio.activity.fragments.dialogs.SingleChoiceDialogFragment;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.mvvm.item.field.number.NumberFormatter;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.field.MoneyFieldData;

import java.util.ArrayList;
import java.util.List;

public class MoneyField extends FieldViewModel<Void> {

	/**
	 * Pairs the fragment tag of the currency dialog with a pending flag that is true from
	 * showChooser until a choice or dismissal.
	 */
	public static class ChooserState {

		private String tag;
		private boolean pending = false;

		public ChooserState(String tag) {
			this.tag = tag;
		}

		public String getTag() {
			return tag;
		}

		public boolean isPending() {
			return pending;
		}

		public void setPending(boolean pending) {
			this.pending = pending;
		}
	}

	private MoneyFieldData data;
	private NumberFormatter formatter;

	private ChooserState chooserState;

	private String[] currencies;
	private int selectedIndex;
	private String amount;
	/**
	 * Currency of the loaded value, returned by getCurrencyCode when it is not among the allowed
	 * currencies.
	 */
	private String storedCurrency;

	/**
	 * Set by any setAmount call, including the one selectCurrency makes.
	 */
	private boolean changed;

	public MoneyField(MoneyFieldData data) {
		super(data);
		this.data = data;

		formatter = new NumberFormatter(2);
		List<String> moneyConfigurationList = this.data.getConfiguration()
				.getAllowedCurrencies();

		currencies = new String[moneyConfigurationList.size()];

		currencies = moneyConfigurationList.toArray(currencies);

		chooserState = new ChooserState("chose_email_phone_type_dialog");

		loadInitialValue(data, moneyConfigurationList);
	}

	private void loadInitialValue(MoneyFieldData data,
			List<String> moneyConfigurationList) {
		if (data.getValues().isEmpty()) {
			// Index 0 assumes at least one allowed currency; with none, getCurrencyCode would
			// throw ArrayIndexOutOfBoundsException.
			selectedIndex = 0;
			amount = "";
		} else {
			MoneyFieldData.MoneyValue moneyValue = data.getValue(0);
			// selectedIndex is -1 when the stored currency is not in the allowed list;
			// getCurrencyCode then returns the currency of the loaded value.
			storedCurrency = moneyValue.getCurrency();
			selectedIndex = moneyConfigurationList.indexOf(moneyValue
					.getCurrency());
			amount = moneyValue.getValue() != null ? moneyValue.getValue() : "";
		}
	}

	@Override
	public boolean isChanged() {
		return changed;
	}

	public String[] getCurrencies() {
		return currencies;
	}

	public String getCurrencyCode() {
		return selectedIndex == -1 ? storedCurrency
				: currencies[selectedIndex];
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public String getDisplayText() {
		String value = getAmount();
		if (!value.isEmpty()) {
			// The prefix is the currency stored in the first value, not the selected one, e.g.
			// "EUR" and formatted amount "12.50" give "EUR 12.50".
			value = data.getValue(0).getCurrency() + " " + value;
		}
		return value;
	}

	public String getAmount() {
		String amount = "";
		if (data.valuesCount() > 0) {
			MoneyFieldData.MoneyValue value = data.getValue(0);
			if (value != null && value.getValue() != null) {
				// The stored string must parse as a double, or NumberFormatException is thrown.
				amount = formatter.formatValue(Double.parseDouble(value
						.getValue()));
			}
		}
		return amount;
	}

	public void showChooser(FragmentManager fragmentManager,
			SingleChoiceDialogFragment.SelectionListener selectionListener) {
		SingleChoiceDialogFragment chooserDialog = DialogFactory
				.newSelectionListDialog(PodioApplication.getAppContext()
						.getString(R.string.choose_type), getCurrencies(),
						getSelectedIndex(), selectionListener);
		chooserDialog.show(fragmentManager, chooserState.getTag());
		// Marked pending after showing, so reattachChooser can find the dialog by its tag if the
		// view is rebuilt.
		chooserState.setPending(true);
	}

	public void setChooserPending(boolean pending) {
		chooserState.setPending(pending);
	}

	public void selectCurrency(int index) {
		selectedIndex = index;
		// Re-running setAmount with the current text stores the value again under the newly
		// selected currency.
		setAmount(amount);
		chooserState.setPending(false);
	}

	public void setAmount(String input) {
		changed = true;
		amount = input;
		if (amount.isEmpty()) {
			// An empty amount removes all stored values rather than storing a zero.
			data.setValues(new ArrayList<MoneyFieldData.MoneyValue>());
		} else {
			Double value = formatter.parse(amount);
			// Text the formatter cannot parse still yields a value with the chosen currency and a
			// null amount.
			MoneyFieldData.MoneyValue moneyValue = value != null ? new MoneyFieldData.MoneyValue(
					getCurrencyCode(), value.toString()) : new MoneyFieldData.MoneyValue(
					getCurrencyCode(), null);
			data.addValue(moneyValue);
		}
	}

	public void setFormatterStrict(boolean flag) {
		formatter.setGrouping(flag);
	}

	public void reattachChooser(FragmentManager fragmentManager,
			SingleChoiceDialogFragment.SelectionListener selectionListener) {
		if (chooserState.isPending()) {
			SingleChoiceDialogFragment selectionListDialogFragment = (SingleChoiceDialogFragment) fragmentManager
					.findFragmentByTag(chooserState.getTag());
			// Assumes a dialog with this tag is still in the fragment manager while pending;
			// findFragmentByTag returns null otherwise.
			selectionListDialogFragment.setListener(selectionListener);
		}
	}

	@Override
	public int getLayoutId() {
		return FieldTypeIds.TYPE_MONEY;
	}

	@Override
	protected Field2.FieldSettings getFieldConfiguration() {
		return data.getConfiguration();
	}
}
