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
 * Lists the apps of a space with a checkbox that is ticked when the app id is a key in
 * pickedObjects. Each row carries icon id, name, space id and app id as tags under the ids
 * R.id.check_box, R.id.avatar, R.id.icon and R.id.title.
 */
public class AddToDashAdapter extends CursorAdapter
{
    private final LayoutInflater inflater;

    private final SparseArrayCompat<DashboardObject> pickedObjects;

    public AddToDashAdapter(Context context, Cursor cursor, SparseArrayCompat<DashboardObject> pickedObjects)
    {
        super(context, cursor, 0);

        this.inflater = LayoutInflater.from(context);
        this.pickedObjects = pickedObjects;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        AppViewHolder holder = (AppViewHolder) view.getTag();

        int appId = cursor.getInt(cursor.getColumnIndex("_id"));
        int spaceId = cursor.getInt(cursor.getColumnIndex("space_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String iconId = cursor.getString(cursor.getColumnIndex("icon_id"));

        view.setTag(R.id.check_box, iconId);
        view.setTag(R.id.avatar, name);
        view.setTag(R.id.icon, spaceId);
        view.setTag(R.id.title, appId);

        if (iconId != null)
        {
            holder.iconView.setImageDrawable(AppUtils.getIconDrawable(iconId));
        }
        else
        {
            holder.iconView.setImageDrawable(null);
        }
        holder.nameView.setText(name);
        holder.checkBox.setChecked(pickedObjects.indexOfKey(appId) >= 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        AppViewHolder holder = new AppViewHolder();

        View view = inflater.inflate(R.layout.list_item_app_add_to_favorites, parent, false);
        holder.iconView = view.findViewById(R.id.app_icon);
        holder.nameView = view.findViewById(R.id.app_name);
        holder.checkBox = view.findViewById(R.id.check_box);
        // The row click toggles the box, so the box itself must not take the touch.
        holder.checkBox.setFocusable(false);
        holder.checkBox.setClickable(false);

        view.setTag(holder);

        return view;
    }

    static class AppViewHolder
    {
        ImageView iconView;
        TextView nameView;
        CheckBox checkBox;
    }
}
