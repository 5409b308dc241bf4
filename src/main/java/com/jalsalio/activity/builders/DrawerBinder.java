/*
 * Binds the navigation drawer: the constructor finds the filter list and the fixed chat and
 * notification rows inside the given container, labels them and sets their icons; setup then fills
 * the list with a DrawerAdapter and attaches a Command to each row. The count setters update the
 * badges afterwards and can be called repeatedly.
 */
package com.jalsalio.activity.builders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.activity.adapters.DrawerAdapter;
import com.jalsalio.pojos.ViewFilter;
import com.jalsalio.view.command.Command;

import com.jalsalio.activity.builders.Callbacks;

import java.util.Collection;

public class DrawerBinder implements Callbacks {

    private ListView drawerListView;

    private View chatRow;
    private View notificationsRow;

    private TextView notificationsCount;
    private TextView chatCount;

    public DrawerBinder(ViewGroup container) {
        // Both rows must exist in the container; the constructor dereferences them straight away
        // to find their count, text and icon views.
        drawerListView = (ListView) container.findViewById(R.id.drawer_list_view);

        chatRow = container.findViewById(R.id.row_chat);
        notificationsRow = container.findViewById(R.id.row_notifications);

        chatCount = (TextView) chatRow.findViewById(R.id.count);
        notificationsCount = (TextView) notificationsRow.findViewById(R.id.count);

        ((TextView) chatRow.findViewById(R.id.row_text)).setText(R.string.chat);
        ((TextView) notificationsRow.findViewById(R.id.row_text)).setText(R.string.dashboard_btn_notifications);

        ((ImageView) chatRow.findViewById(R.id.left_icon)).setImageResource(R.drawable.drawer_ic_chat);
        ((ImageView) notificationsRow.findViewById(R.id.left_icon)).setImageResource(R.drawable.drawer_ic_notifications);
    }

    @Override
    public void setup(Context context, Collection<ViewFilter> filters, Command chatCommand, Command notificationsCommand) {
        // Replaces any earlier adapter, so calling setup again rebuilds the list from the new
        // filters.
        populateList(context, filters);
        bindCommands(chatCommand, notificationsCommand);
    }

    private void bindCommands(Command chatCommand, Command notificationsCommand) {
        bindClick(chatRow, chatCommand);
        bindClick(notificationsRow, notificationsCommand);
    }

    private void populateList(Context context, Collection<ViewFilter> filters) {
        drawerListView.setAdapter(new DrawerAdapter(context, filters));
    }


    private void bindClick(View view, final Command command) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the command on every tap; the command is captured once per bindClick call.
                command.execute();
            }
        });
    }

    @Override
    public void setNotificationCount(int notifications) {
        // Skips the update when the row layout has no count view.
        if (notificationsCount != null) {
            setCount(notifications, notificationsCount);
        }
    }

    @Override
    public void setChatCount(int conversations) {
        if (chatCount != null) {
            setCount(conversations, chatCount);
        }
    }

    private void setCount(int count, TextView textView) {
        // Zero hides the badge but keeps its space because the view is made INVISIBLE; any other
        // value, including a negative one, is shown as text, for example 3 shows "3".
        if (count != 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("" + count);
        }
        else {
            textView.setVisibility(View.INVISIBLE);
        }
    }
}
