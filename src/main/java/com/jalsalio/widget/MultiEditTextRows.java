package com.jalsalio.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsalio.widget.interfaces.IMultiComponentMaintainer;

import java.util.ArrayList;

/**
 * responsible of managing a list containing TextRow widgets. 
 * <br>Every TextRow is representing its own object and associated with unique id. 
 * <br>The widget provides the ability to add, remove and iterate through all of them.
 * <br>Use it to Input Data when only simple text is needed, and each row need to have its own identification
 */
public class MultiEditTextRows implements IMultiComponentMaintainer, TextWatcher, View.OnFocusChangeListener{

	/**
	 * Static, so ids keep counting across all instances and stay unique within the process.
	 */
	private static int latestUsedId = -1;
	
	/**
	 * the first and main text field that is always visible.<br>
	 * Not part of the collection (since it can't be removed)
	 */
	private EditTextRowSimple head;
	
	/**
	 * The string of the head at the last onFocus function call. Used to decide when to add the head to its own row
	 */
	private String headStringFromLastFocus = "";
	
	/**
	 * Flag to keep track if there is any change in the head-input between the time of gaining focus and losing it
	 */
	private boolean hasHeadStringChangedSinceLastFocus = false;
	
	private ArrayList<EditTextRowSimple> editRows = new ArrayList<EditTextRowSimple>();
	
	/**
	 * The maximum amount of chars allowed in each input-row
	 */
	private Integer maxInputLimit = null;
	/**
	 * The parent view which contains all the rows
	 */
	private ViewGroup componentsContainer;
	private LayoutInflater inflater;
	private Context context;
	
	

	/**
	 * Creates the layout and the parent list to collect all the rows
	 * @param context
	 * @param inflater
	 * @param componentsContainer - the parent layout which it's last child represents the head EditTextRowSimple 
	 * @param headHintText - the head's empty text. since the head is always visible 
	 */
	public MultiEditTextRows(Context context, LayoutInflater inflater, ViewGroup componentsContainer, String headHintText, Integer maxInputLimit) {
		this.componentsContainer = componentsContainer;
		this.inflater = inflater;
		this.context = context;
		
		initHead(inflater, headHintText, maxInputLimit);
	}

	/**
	 * Adds a new row will the given string value in  the collection of other sibling rows(above the head EditText)
	 * @return returns the created row's id
	 */
	@Override
	public String addViewComponent(String value) {
		
		// Blank or whitespace-only values create no row and return null. setViewComponent can
		// therefore return arrays with null entries.
		if(value==null || TextUtils.isEmpty(value.trim()))
			return null;
		
		String id = generateId();
		
		
		EditTextRowSimple newRow = new EditTextRowSimple(context, id, inflater, "", value, true, maxInputLimit);
		
		setRemoveViewIfTextIsDeletedBehaviour(newRow);
		setRemoveViewDeleteListenerBehaviour(newRow);
		
		editRows.add(newRow);
		
		// The head is always the last child, so new rows go directly above it.
		int beforeHeadRowIndex = componentsContainer.getChildCount()-1;
		componentsContainer.addView(newRow.getRow(), beforeHeadRowIndex);
		
		return id;
	}

	@Override
	public void afterTextChanged(Editable s) {
		//update if there was a change
		if(!TextUtils.equals(s.toString(), headStringFromLastFocus)){
			hasHeadStringChangedSinceLastFocus = true;
		}else{
			hasHeadStringChangedSinceLastFocus = false;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		
	}

	@Override
	public void clearAllData() {
		
		// Iterates over a copy because clearing a row's text fires its watcher, which removes the
		// row from editRows.
		ArrayList<EditTextRowSimple> containerClone = new ArrayList<EditTextRowSimple>(editRows);
		for (EditTextRowSimple refcomp : containerClone) {
			refcomp.clearData();
		}
		head.getEditText().setText("");
	}

	private String generateId() {
		
		latestUsedId ++;
		return ""+latestUsedId;
	}
	

	/**
	 * Returns all components starting from the top row and down to the head
	 * 
	 * @return null if no rows and no head text are present <br>
	 *         otherwise an array of the non-empty row contents
	 */
	@Override
	public String[] getAllContentOfComponents() {
	
		String headString = head.toString();
	
		if(editRows.isEmpty() && TextUtils.isEmpty(headString)){
			return null;
		}

		ArrayList<String> contentOfRows = new ArrayList<String>();
		for (int i = 0; i < editRows.size(); i++) {
			
			String stringToAdd = editRows.get(i).toString();
			
			if (!TextUtils.isEmpty(stringToAdd)) {
				contentOfRows.add(stringToAdd);
			}
		}

		// add the head string if exist
		if(!TextUtils.isEmpty(headString)){
			contentOfRows.add(headString);
		}
		return contentOfRows.toArray(new String[contentOfRows.size()]);
	}

	private void initHead(LayoutInflater inflater, String headHintText, Integer maxInputLimit ) {
		
		head = new EditTextRowSimple(context, generateId(), inflater, headHintText , "",true, maxInputLimit);
		head.setOnTextChangedListener(this);
		head.getEditText().setOnFocusChangeListener(this);
		
		componentsContainer.addView(head.getRow());
		
		// Assigned after the head is built, so the head receives the limit through the parameter
		// instead.
		this.maxInputLimit = maxInputLimit;
	}
	

	@Override
	public boolean isContentValid() {
		boolean isValid = true;
		
		for (EditTextRowSimple row : editRows) {
			// Any single invalid row makes the whole result false; with no rows the result is
			// true.
			if (row.isValid() && isValid) {
				isValid=true;
			}else{
				isValid=false;
			}
		}
		return isValid;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		// Moves the head's text into its own row when focus leaves after an edit. The head is
		// cleared only if a row was actually created.
		if(!hasFocus && hasHeadStringChangedSinceLastFocus ){
			String theNewStringToAdd = head.getEditText().getText().toString();
			if(addViewComponent(theNewStringToAdd)!=null){
			head.getEditText().setText("");
			}
			headStringFromLastFocus = "";
			hasHeadStringChangedSinceLastFocus = false;
		}
		boolean isHeadTextEmpty = TextUtils.isEmpty(head.getEditText().getText().toString());
		
		if(hasFocus && isHeadTextEmpty){
			head.setDeleteButtonVisible(true);
		}else if(!hasFocus && isHeadTextEmpty){
			head.setDeleteButtonVisible(false);
			
		}
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		

	}

	@Override
	public boolean removeViewComponent(String id) {
		ArrayList<EditTextRowSimple> containerClone = new ArrayList<EditTextRowSimple>(editRows);
		for (EditTextRowSimple refcomp : containerClone) {
			
			if(refcomp.getId().equals(id)){
				componentsContainer.removeView(refcomp.getRow());
				boolean removeStatus = editRows.remove(refcomp);
				return removeStatus;
			}
		}
		return false;
	}

	/**
	 * Removes all the rows views from the parent container and remove the collection container with all rows
	 */
	private void resetContainers(){
		// removeAllViews also removes the head, so it is added back as the last child.
		componentsContainer.removeAllViews();
		componentsContainer.addView(head.getRow());
		editRows.clear();	
	}
	
	/**
	 * When the user clicks the row's delete button, this row will be removed
	 */
	private void setRemoveViewDeleteListenerBehaviour(final EditTextRowSimple newRow) {
		
		newRow.setOnDeleteButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeViewComponent(newRow.getId());
				
			}

		});
		
	}
	
	/**
	 * When the user clears the row's text, this row will be removed
	 */
	private void setRemoveViewIfTextIsDeletedBehaviour(final EditTextRowSimple newRow) {
		
		newRow.setOnTextChangedListener(new TextWatcher() {

			String beforeChange ="";
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				//check if the new text is empty when it was not before
			boolean isDeletedAll = 	!TextUtils.isEmpty(beforeChange) && TextUtils.isEmpty(s.toString());
				if(isDeletedAll){
					removeViewComponent(newRow.getId());
				}
			}
			
			
					
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeChange = s.toString();
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	
	/**
	 * deletes all view components and add the ones in the result array
	 */
	@Override
	public String[] setViewComponent(String[] arrayOfcontent) {
		
		resetContainers();
		
		String[] componentsIds = new String[arrayOfcontent.length];
		for(int i=0; i<arrayOfcontent.length; i++){
			componentsIds[i] = addViewComponent(arrayOfcontent[i]);
		}
		return componentsIds;
	}
	
}
