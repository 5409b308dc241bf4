/*
 * Wraps a row inflated from edit_text_with_delete that holds an EditText and a delete view. The
 * delete view clears the text, and a text watcher shows the delete view only while the text has
 * non-blank content. A positive character limit adds a second watcher that cuts the text to the
 * limit after each change and shows a toast. Equality and hashing use only the component id, so
 * two rows compare as equal when their ids match, whatever text they hold.
 */
package com.jalsalio.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.jalsalio.R;

public class EditTextRowSimple{

	private ViewGroup row;
	private EditText rowContent;
	private View rowDeleteView;
	
	private Context context;

	private String componentId;

	// Hook for setting different listener behaviours
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clears the text only when there is some. Clearing fires the text watcher, which then
			// hides the delete view.
			if (!TextUtils.isEmpty(rowContent.getText().toString())) {
				rowContent.setText("");
			}
			
		}
	};
	
	// Hook for setting different listener behaviours
	private TextWatcher textChangedListener = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	
        	// Text made only of whitespace counts as empty here, so the delete view stays hidden
        	// for it.
        	if (s.toString().trim().equals("")) {
				rowDeleteView.setVisibility(View.INVISIBLE);				
			} else {
				rowDeleteView.setVisibility(View.VISIBLE);				
		    }
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Nothing to do
        }

        public void afterTextChanged(Editable s) {
            // Nothing to do
        }
    };
	/**
	 * With the default of Integer.MAX_VALUE, isValid always returns true unless the constructor
	 * was given a positive limit.
	 */
	private int maxInputLimit = Integer.MAX_VALUE;
	
	/**
	 * content must not be null, because init calls trim on it. A null or non-positive
	 * maxInputLimit leaves the text unlimited.
	 */
	public EditTextRowSimple(Context context, String componentId, LayoutInflater inflater, String hint, String content, boolean enableDeleteButton, Integer maxInputLimit){		
		this.context = context;
		init(componentId, inflater, hint, content, enableDeleteButton, maxInputLimit);
	}
	
	private void addMaxInputListener(){		
		rowContent.addTextChangedListener(new TextWatcher() {
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	
	        }
	        
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            
	        }

	        public void afterTextChanged(Editable s) {
	        	// isValid is called here for its side effect of cutting the text. The setText
	        	// inside it runs this watcher again once, and that second run passes because the
	        	// length now equals the limit.
	        	isValid();
	        }
	    });
	}
	
	public void clearData() {
		rowContent.setText("");
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if (this == obj)
			result = true;
		else if (obj == null)
			result = false;
		else if (getClass() != obj.getClass())
			result = false;
		else {
			EditTextRowSimple other = (EditTextRowSimple) obj;
			// Two rows whose ids are both null are equal, and a null id never equals a non-null
			// one.
			if (componentId == null) {
				if (other.componentId != null)
					result = false;
			} else if (!componentId.equals(other.componentId))
				result = false;
		}
		return result;
	}
	
	public EditText getEditText(){
		return rowContent;
	}
	
	public String getId(){
		return componentId;
	}
	
	public ViewGroup getRow() {
		return row;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Depends only on componentId, matching equals. A null id gives 31 * 1 + 0 = 31.
		result = prime * result
				+ ((componentId == null) ? 0 : componentId.hashCode());
		return result;
	}
	
	/**
	 * Initialize the layout and the data
	 * 
	 * @param id
	 * @param inflater
	 * @param hint
	 * @param content
	 * @param enableDeleteButton
	 */
	private void init(String id, LayoutInflater inflater, String hint, String content , boolean enableDeleteButton, Integer maxInputLimit){	
		
		this.componentId = id;
		
		// Inflated with no parent, so the caller must add getRow() to a layout for the row to
		// appear.
		row = (ViewGroup)inflater.inflate(R.layout.edit_text_with_delete, null);
		
		// Initialize the view elements
		rowDeleteView= row.findViewById(R.id.row_delete_view);
		rowContent = (EditText)row.findViewById(R.id.row_content);
		
		// Starts hidden, so the delete view appears only after the watcher sees non-blank text.
		rowDeleteView.setVisibility(View.INVISIBLE);

		// Make the view hide the delete button as necessary
		setEnableDeleteButton(enableDeleteButton); 
		
		// Set content
		rowContent.setHint(hint);
		// The visibility watcher is attached before this setText, so non-blank initial content
		// shows the delete view at once. The limit watcher is added afterwards, so overlong
		// initial content is not cut here.
		rowContent.setText(content.trim());
		
		if(maxInputLimit != null && maxInputLimit>0){
			this.maxInputLimit = maxInputLimit;
			addMaxInputListener();
		}
	}
	
	private boolean isTextLengthBelowSizeLimit(){
		int currentTextLength = rowContent.getText().toString().length();
		
		// A length equal to the limit still counts as valid.
		return (currentTextLength <= maxInputLimit);
	}
	
	public boolean isValid(){
		boolean result = true;
		
		if(!isTextLengthBelowSizeLimit()){
			setTextFieldValidationError();
			result= false;
		}
		
		return result;
	}
	
	/**
	 * Allows to reset the delete button visibility
	 * @param value
	 */
	public void setDeleteButtonVisible(boolean value){
		if (value){
			rowDeleteView.setVisibility(View.VISIBLE);
		}else{
			rowDeleteView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Enable or disable the delete button functionality
	 * @param enableDeleteButton
	 */
	public void setEnableDeleteButton(boolean enableDeleteButton){
		if (enableDeleteButton) {
			rowDeleteView.setOnClickListener(deleteClickListener);
			rowContent.addTextChangedListener(textChangedListener);
		} else {
			// Makes the delete view unclickable and removes the visibility watcher, so the view
			// stays hidden as init set it.
			rowDeleteView.setClickable(false);
			rowContent.removeTextChangedListener(textChangedListener);			
		}
	}
	
	public void setOnDeleteButtonClickListener(View.OnClickListener differentListenerBehaviour){
		// Also stores the new listener, so a later setEnableDeleteButton(true) attaches this
		// listener rather than the default one.
		deleteClickListener = differentListenerBehaviour;
		rowDeleteView.setOnClickListener(differentListenerBehaviour);
	}
	
	public void setOnTextChangedListener(TextWatcher newWatcherBehaviour){
		// Detaches the current watcher before swapping it, so the old and new watchers never run
		// together.
		rowContent.removeTextChangedListener(textChangedListener);
		textChangedListener = newWatcherBehaviour;
		rowContent.addTextChangedListener(newWatcherBehaviour);
	}
	
	public void setPadding(int left, int top, int right, int bottom){
		rowContent.setPadding(left, top, right, bottom);
		rowDeleteView.setPadding(left, top, right, bottom);
	}
	
	public void setSingleLine(boolean singleLine){
		rowContent.setSingleLine(singleLine);
	}
	
	private void setTextFieldValidationError(){
	
		// Keeps the first maxInputLimit characters and moves the cursor to the end. For example,
		// with a limit of 10, a 12-character text becomes its first 10 characters with the cursor
		// at 10.
		rowContent.setText(rowContent.getText().toString().substring(0, maxInputLimit));
		rowContent.setSelection(maxInputLimit);
		Toast.makeText(context, context.getString(R.string.max_string_length_hit, maxInputLimit), Toast.LENGTH_SHORT).show();
		
		
	}
	
	@Override
	public String toString() {
		// Returns the current text with leading and trailing whitespace removed, not a description
		// of the row.
		return rowContent.getText().toString().trim();
	}
}
