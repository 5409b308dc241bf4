package com.jalsalio.sdk.domain.field;

import com.jalsalio.sdk.domain.DownloadableFileInfo;
import com.jalsalio.sdk.domain.Embed;

/**
 * A link field; each value is an embedded link with its preview file.
 */
public class LinkField extends Field2<Field.EmbedValue, Field2.FieldSettings> {

	public static class LinkValue extends Field.EmbedValue {

		public LinkValue(Embed embed, DownloadableFileInfo file) {
			super(embed, file);
		}
	}

	@Override
	public LinkValue getValue(int index) {
		Field.EmbedValue value = super.getValue(index);
		// Null and LinkValue instances pass through unchanged. A plain EmbedValue is wrapped in a
		// new LinkValue on each call, which is not stored back in the list.
		if (value == null || value instanceof LinkValue) {
			return (LinkValue) value;
		}
		return new LinkValue(value.getEmbed(), value.getFile());
	}

}
