/*
 * Builds one EmbedViewModel per LinkField value and keeps them, along with the URL typed but not
 * yet added. Adding an embed uses that URL, and removing one also removes its value from the
 * LinkField. Either step sets the changed flag, which nothing here clears.
 */
package com.jalsalio.mvvm.item.field.link;

import com.jalsalio.mvvm.embedviewer.EmbedViewModel;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.field.LinkField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds the link embeds and the typed, not yet added URL; isChanged reports whether embeds
 * changed.
 */
public class LinkFieldModel extends FieldViewModel {

	private String pendingUrl;
	private Collection<EmbedViewModel> embeds;
	private LinkField config;
	private boolean changed;

	public LinkFieldModel(LinkField field) {
		super(field);

		this.config = field;
		// Starts empty, so the adder view shows no add or clear button until text is typed.
		pendingUrl = "";

		loadEmbeds(field);
	}

	private void loadEmbeds(LinkField models) {
		embeds = new ArrayList<EmbedViewModel>();

		for (int i = 0; i < models.valuesCount(); i++) {
			LinkField.LinkValue term = models.getValue(i);
			embeds.add(new EmbedViewModel(term));
		}
	}

	@Override
	public boolean isChanged() {
		return changed;
	}

	public EmbedViewModel addEmptyEmbed() {
		final EmbedViewModel embed = new EmbedViewModel(pendingUrl, config);
		embeds.add(embed);
		changed = true;
		return embed;
	}

	public String getPendingUrl() {
		return pendingUrl;
	}

	public List<EmbedViewModel> getEmbedsCopy() {
		// Callers get a new list each time, so adapters can change theirs without touching this
		// collection.
		return new ArrayList<EmbedViewModel>(embeds);
	}

	public void removeEmbed(EmbedViewModel embed) {
		embeds.remove(embed);
		config.removeValue(embed.getEmbed());
		changed = true;
	}

	public void setPendingUrl(String url) {
		pendingUrl = url;
	}

	@Override
	public int getLayoutId() {
		return FieldTypeIds.TYPE_LINK;
	}

	@Override
	protected Field2.FieldSettings getFieldConfiguration() {
		return config.getConfiguration();
	}
}
