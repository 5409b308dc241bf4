package com.jalsalio.activity.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.cursoradapter.widget.CursorAdapter;

import com.jalsalio.R;
import com.jalsalio.utils.AppUtils;

/**
 * Shows each app as one dashboard grid button with its icon above its name.
 */
public class AppsCursorAdapter extends CursorAdapter
{
    private final LayoutInflater inflater;
    private final int layoutResId;

    public AppsCursorAdapter(Context context, Cursor cursor)
    {
        super(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        this.inflater = LayoutInflater.from(context);

        layoutResId = R.layout.grid_item_dash;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        DashboardViewHolder holder = (DashboardViewHolder) view.getTag();

        // Get the values from the cursor
        int appId = cursor.getInt(cursor.getColumnIndex("_id"));
        // Same tag keys and meanings as FavoritesAdapter.
        view.setTag(-5, appId);

        String text = cursor.getString(cursor.getColumnIndex("name"));
        view.setTag(-6, text);

        String iconName = cursor.getString(cursor.getColumnIndex("icon_id"));
        view.setTag(-14, iconName);

        // Set the icon and the label
        holder.button.setCompoundDrawablesWithIntrinsicBounds(null, AppUtils.getIconDrawable(iconName), null, null);
        holder.button.setText(text);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        DashboardViewHolder holder = new DashboardViewHolder();
        View view = inflater.inflate(layoutResId, null);
        holder = new DashboardViewHolder();
        holder.button = view.findViewById(R.id.dashboard_button);
        view.setTag(holder);

        return view;
    }

    /**
     * Overridden clear the view cache when the cursor content changes
     */
    @Override
    protected void onContentChanged()
    {
        // Triggered by the registered content observer. It re-runs the query on the held cursor,
        // which must not be null, and then redraws.
        super.onContentChanged();

        // Requery the cursor and send data-set changed to the attached adapters
        // and the views
        getCursor().requery();
        notifyDataSetChanged();
    }

    /**
     * Class structure to hold references to certain views in the view hierarchy
     */
    static class DashboardViewHolder
    {
        Button button;
    }
}
