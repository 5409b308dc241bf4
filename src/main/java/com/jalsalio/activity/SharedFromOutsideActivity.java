package com.jalsalio.activity;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntents;

import java.util.ArrayList;

/**
 * Receives content shared from other apps and offers to share it as a status, a message or a task.
 * The list is filled only when the incoming intent carries a stream or text extra. A tap starts
 * the matching compose screen in a new task, passing the original share intent along with a
 * created-method marker and the MIME type.
 */
public class SharedFromOutsideActivity extends ListActivity {
    private ArrayList<String> shareOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_share);
        setTitle(R.string.share_as);

        final Intent intent = getIntent();

        shareOptions = new ArrayList<String>();
        // Without either extra the list stays empty, so no item can be tapped.
        if (intent.hasExtra(Intent.EXTRA_STREAM) || intent.hasExtra(Intent.EXTRA_TEXT)) {
            shareOptions.add(getString(R.string.status));
            shareOptions.add(getString(R.string.message));
            shareOptions.add(getString(R.string.task));
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item_shareas, shareOptions);
        setListAdapter(adapter);
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent newIntent = null;

        // Positions follow the order the options were added: 0 status, 1 message, 2 task.
        switch (position) {
            case 0:
                final boolean hasLocation = false;
                final boolean openComposeForm = true;
                newIntent = ActivityIntents.statusAddIntent(hasLocation, openComposeForm);
                break;
            case 1:
                // Forward a copy of the incoming share intent to the conversation screen
                newIntent = new Intent(getIntent());
                newIntent.setClass(this, ConversationAdd.class).setPackage(getPackageName());
                break;
            case 2:
                newIntent = ActivityIntents.taskAddIntent();
                break;
        }

        // The target screen gets the full incoming share intent to read the shared content from.
        newIntent.putExtra("com.jalsalio.SHARE_INTENT", getIntent());
        // NEW_TASK with CLEAR_TASK starts the compose screen in a fresh task, clearing any
        // activities already in that task.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        newIntent.putExtra("com.jalsalio.created_method", "share");
        newIntent.putExtra("com.jalsalio.share_mime_type", getIntent().getType());
        startActivity(newIntent);
    }
}
