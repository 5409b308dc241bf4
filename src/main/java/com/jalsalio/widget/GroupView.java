/*
 * Shows a titled group of text fields inside the groupview layout, hiding the title when it is
 * empty. Each constructor inflates that layout into the view itself; the four-argument one also
 * adds one field row per non-empty item. Those rows can be styled as underlined links whose target
 * starts with schemePrefix. addField uses the inflater stored during inflation, so it also works
 * after construction with any constructor.
 */
package com.jalsalio.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.utils.ViewUtils;

import java.util.regex.Pattern;

public class GroupView extends LinearLayout {
	/**
	 * Fields longer than this many characters are shown as plain text even when links are enabled.
	 */
	private static final int MAX_LINKIFY_LENGTH = 180;
	
	private LayoutInflater inflater;
	private Pattern linkPattern = Pattern.compile("");
	private Context context;
	
	private String schemePrefix;
	
	public GroupView(Context context) {
		super(context);
		// Only the four-argument constructor sets context; addField uses the view's own context
		// so linked fields work with any constructor.
		inflateHeader("");
	}
	
	public GroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateHeader("");
	}
	
	public GroupView(Context context, String groupHeader) {
		super(context);
		inflateHeader(groupHeader);
	}
	
	public GroupView(Context context, String groupHeader, String schemePrefix, boolean enableLink, String... groupItems) {
		super(context);
		// The prefix is set before populate so that addField already uses it when it links the
		// items.
		setSchemePrefix(schemePrefix);
		populate(context, groupHeader, enableLink, groupItems);
	}

	private View inflateHeader(String header) {

        String inflaterService = Context.LAYOUT_INFLATER_SERVICE;
        
        this.inflater = (LayoutInflater) getContext().getSystemService(inflaterService);
        
        // Inflating with this view as root attaches the layout and returns the view itself, so
        // later id lookups search the whole group.
        View rootShell = inflater.inflate(R.layout.groupview, this);
        
        TextView lblTitle = (TextView) rootShell.findViewById(R.id.group_view_lbl);
        if (TextUtils.isEmpty(header))
        	lblTitle.setVisibility(View.GONE);
        else {
	        lblTitle.setText(header);
        }

        return rootShell;
	}
	
	private void populate(Context context, String groupHeader, boolean enableLink, String... groupItems) {
		this.context = context;
		View rootShell = inflateHeader(groupHeader);
        
        ViewGroup groupDiv = (ViewGroup) rootShell.findViewById(R.id.group_view_div);
        
        if (groupItems != null && groupItems.length > 0) {

            int currentIndex = 0;
            for (String item : groupItems) {
                // Null and empty items are skipped and add no row.
                if (!TextUtils.isEmpty(groupItems[currentIndex])) {
                    addField(groupDiv, item, enableLink);
                }
                currentIndex++;
            }
        }
	}

	private void setSchemePrefix(String schemePrefix) {
		this.schemePrefix = schemePrefix;
	}

	public void addField(ViewGroup rootLayout, String field, boolean enableLink) {
        // field must not be null when linking is enabled, since its length is read.
        View groupField = inflater.inflate(R.layout.groupview_field, null);

        TextView fieldLbl = (TextView) groupField.findViewById(R.id.group_view_field);
        fieldLbl.setText(field);
        fieldLbl.setTextColor(getResources().getColor(R.color.text_default));
        
        if (enableLink && field.length() <= MAX_LINKIFY_LENGTH) {
        	// When the field is linked, this colour replaces the default one set just above.
        	fieldLbl.setTextColor(getResources().getColor(R.color.color_primary));
        	fieldLbl.setPaintFlags(fieldLbl.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        	fieldLbl.setMovementMethod(LinkMovementMethod.getInstance());
        	// Linkify prepends its scheme argument, here schemePrefix followed by the field text,
        	// to each match of linkPattern.
        	Linkify.addLinks(fieldLbl, linkPattern, schemePrefix + field);
        	ViewUtils.styleLinks(fieldLbl);
        }

        rootLayout.addView(groupField);
	}
}
