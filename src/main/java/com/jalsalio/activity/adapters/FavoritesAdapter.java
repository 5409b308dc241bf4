package com.jalsalio.activity.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import com.jalsalio.R;
import com.jalsalio.pojos.DashboardObject;
import com.jalsalio.utils.AppUtils;

/**
 * Lists apps with a checkbox that is ticked when the app's _id is a key in selectedApps.
 */
public class FavoritesAdapter extends CursorAdapter
{
    private final LayoutInflater inflater;

    private final int layoutResId;

    /**
     * Shared with the caller, so selections changed there appear on the next bind.
     */
    private SparseArrayCompat<DashboardObject> selectedApps;

    public FavoritesAdapter(Context context, Cursor cursor, SparseArrayCompat<DashboardObject> appIds)
    {
        super(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        this.selectedApps = appIds;

        this.inflater = LayoutInflater.from(context);
        this.layoutResId = R.layout.list_item_app_add_to_favorites;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        AppViewHolder holder = (AppViewHolder) view.getTag();

        // Get the values of the current app from the cursor and store them as view tags
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        // Keys -5, -6 and -14 hold id, name and icon the same way in AppsCursorAdapter; click
        // handlers read these keys, so keep them in step.
        view.setTag(-2, cursor.getInt(cursor.getColumnIndex("space_id")));
        view.setTag(-5, id);
        String name = cursor.getString(cursor.getColumnIndex("name"));
        view.setTag(-6, name);
        final String iconName = cursor.getString(cursor.getColumnIndex("icon_id"));
        view.setTag(-14, iconName);

        // Set the views
        holder.iconView.setImageDrawable(AppUtils.getIconDrawable(iconName));
        holder.nameView.setText(name);
        int index = selectedApps.indexOfKey(id);
        // Both states are set because rows are recycled and could otherwise keep another app's
        // tick.
        holder.checkBox.setChecked(index >= 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        AppViewHolder holder = new AppViewHolder();

        View view = inflater.inflate(layoutResId, parent, false);
        holder.iconView = view.findViewById(R.id.app_icon);
        holder.nameView = view.findViewById(R.id.app_name);
        holder.checkBox = view.findViewById(R.id.check_box);

        // Set view holder as view tag
        view.setTag(holder);

        return view;
    }

    /**
     * Overridden clear the view cache when the cursor content changes
     */
    @Override
    protected void onContentChanged()
    {
        // Called through the content observer registered in the constructor. It re-runs the query
        // on the current cursor, so a cursor must be set by then, and then redraws the rows.
        super.onContentChanged();

        // Requery the cursor and send data-set changed to the attached adapters
        // and the views
        getCursor().requery();
        notifyDataSetChanged();

    }

    /**
     * Class structure to hold references to certain views in the view hierarchy
     */
    static class AppViewHolder
    {
        ImageView iconView;
        TextView nameView;
        CheckBox checkBox;
    }
}
