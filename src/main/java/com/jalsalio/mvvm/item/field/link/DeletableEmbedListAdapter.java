/*
 * Editable list of link embeds: each row gets a delete command, and the adapter listens to every
 * embed it adds. Events from those embeds refresh the list, drop embeds flagged as deleted, or
 * first show an invalid-link toast. Removal goes through removeEmbed, which updates this list and
 * the LinkFieldModel and detaches the listener.
 */
package com.jalsalio.mvvm.item.field.link;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.jalsalio.R;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.embedviewer.AbstractEmbedView;
import com.jalsalio.mvvm.embedviewer.EmbedEditView;
import com.jalsalio.mvvm.embedviewer.EmbedViewModel;
import com.jalsalio.view.command.Command;

import java.util.List;

public class DeletableEmbedListAdapter extends EmbedListAdapter implements DataListener<Event2> {

	public DeletableEmbedListAdapter(Context context, LinkFieldModel listener, List<EmbedViewModel> embeds) {
		super(context, listener, embeds);
	}

	private void removeSelectedEmbeds() {
		boolean shouldNotify = false;
		// Iterates a copy because removeEmbed changes the underlying list during the loop.
		for (EmbedViewModel embed : getEmbedsCopy()) {
			if (embed.isDeleted()) {
				removeEmbed(embed);
				shouldNotify = true;
			}
		}

		// Notifies once after the loop, and not at all when no embed was flagged.
		if (shouldNotify) {
			notifyDataSetChanged();
		}
	}

	@Override
	public void addEmbed(EmbedViewModel embed) {
		super.addEmbed(embed);
		// Registers after the base add so that events from this embed reach onDataChanged.
		embed.addListener(this);
	}

	@Override
	protected void bindView(final EmbedViewModel embed, View view) {
		super.bindView(embed, view);
		// Relies on createView having tagged the row with a ViewHolder that holds an
		// EmbedEditView.
		EmbedEditView embedEditView = (EmbedEditView) ((ViewHolder) view.getTag()).view;
		embedEditView.setOnDeleteClickCommand(new Command() {

			@Override
			public void execute() {
				removeEmbed(embed);
				notifyDataSetChanged();
			}
		});
	}

	@Override
	protected AbstractEmbedView createView() {
		EmbedEditView view = new EmbedEditView(getContext());
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.view = view;
		view.setTag(viewHolder);

		return view;
	}

	@Override
	public void removeEmbed(EmbedViewModel embed) {
		super.removeEmbed(embed);
		embed.removeListener();
	}

	@Override
	public void onDataChanged(Event2 event) {
		switch (event.getType()) {
		case EMBED_ADDED:
			notifyDataSetChanged();
			// falls through: deleted embeds are dropped as well

		case DELETE_EMBED:
			removeSelectedEmbeds();
			break;

		case SHOW_FAILURE_MESSAGE:
			Toast.makeText(getContext(), getContext().getString(R.string.invalid_link), Toast.LENGTH_SHORT).show();
			removeSelectedEmbeds();
			break;
		}
	}
}
