/*
 * Shows contact rows from a cursor as list items with a name and an avatar, and filters them by
 * name prefix. newView inflates a row and keeps its two views in a ContactViewHolder set as the
 * row tag. bindView reads that holder back, sets the name, hands the image loader a medium-size
 * URL built by the API service, and stores the type, user id and raw avatar value as keyed tags on
 * the row. Filtering goes through runQueryOnBackgroundThread, which uses a filter query provider
 * when one is set and otherwise queries the contacts content URI itself.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.utils.ImageLoader;

import java.util.Locale;

import app.provider.PodioContract;

public final class ItemsCursorAdapter extends CursorAdapter implements Filterable
{
    public static class ContactViewHolder
    {
        public TextView nameView;
        public ImageView avatarView;
    }

    private final Context context;
    private final LayoutInflater inflater;

    private final int layoutResId;
    private ImageLoader imageLoader;

    private final ApiIntents service;

    public ItemsCursorAdapter(Context context, Cursor cursor)
    {
        super(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        this.inflater = LayoutInflater.from(context);
        this.layoutResId = R.layout.list_item_contacts;
        this.context = context;

        // Both helpers are taken once from application-wide singletons, so every bind reuses the
        // same loader and service.
        this.imageLoader = PodioApplication.getDataStore();
        this.service = PodioApplication.getService();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        ContactViewHolder holder = (ContactViewHolder) view.getTag();

        // Set the views and tags
        holder.nameView.setText(cursor.getString(cursor.getColumnIndex("name")));

        // The raw avatar value is kept for the tag below, while the loader gets the medium-size
        // URL derived from it.
        String icon = cursor.getString(cursor.getColumnIndex("avatar"));
        String iconURL = service.getMediumImageUrl(icon);
        imageLoader.loadImage(iconURL, holder.avatarView);

        // Keyed tags keep these cursor values on the row itself, so they stay readable after the
        // shared cursor has moved on.
        view.setTag(-9, cursor.getString(cursor.getColumnIndex("type")));
        view.setTag(-10, cursor.getInt(cursor.getColumnIndex("user_id")));
        view.setTag(-11, icon);
    }

    /**
     * getItem moves the cursor to position and returns it; when getItem yields null instead, the
     * resulting NullPointerException is caught and a fixed placeholder name is returned.
     */
    public String getNameAt(int position)
    {
        try
        {
            Cursor cursor = (Cursor) getItem(position);
            return cursor.getString(cursor.getColumnIndex("name"));
        }
        catch (NullPointerException e)
        {
            return "Unkown";
        }
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Rows at or past the cursor count are disabled, so only rows backed by cursor data can be
        // selected.
        return position < getCursor().getCount();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        ContactViewHolder holder = new ContactViewHolder();
        View view = inflater.inflate(layoutResId, null);
        holder.avatarView = view.findViewById(R.id.avatar);
        // The default profile image shows until the image loader replaces it in bindView.
        holder.avatarView.setImageResource(R.drawable.default_profile);
        holder.nameView = view.findViewById(R.id.li_name);
        view.setTag(holder);

        return view;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint)
    {
        if (getFilterQueryProvider() != null)
        {
            return getFilterQueryProvider().runQuery(constraint);
        }

        // Selection query
        StringBuilder buffer = null;
        String[] args = null;
        if (constraint != null)
        {
            buffer = new StringBuilder();
            // The selection is UPPER(name) GLOB ? with the upper-cased constraint plus a star, so
            // typing "ab" matches any name starting with "AB" in any case; a null constraint
            // leaves selection and args null and returns every contact, sorted by name.
            buffer.append("UPPER(");
            buffer.append("name");
            buffer.append(") GLOB ?");
            args = new String[] {constraint.toString().toUpperCase(Locale.ENGLISH) + "*"};
        }

        return context.getContentResolver().query(PodioContract.CONTACT_URI, null,
                buffer == null ? null : buffer.toString(), args, "name ASC");
    }

}
