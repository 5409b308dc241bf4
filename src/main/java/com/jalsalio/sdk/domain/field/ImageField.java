/*
 * Models an image field whose values each wrap a downloadable file; values compare by the file's
 * id.
 */
package com.jalsalio.sdk.domain.field;

import com.jalsalio.sdk.domain.DownloadableFileInfo;

/**
 * An image field; each value is an uploaded image file.
 */
public class ImageField extends Field2<ImageField.ImageValue, Field2.FieldSettings> {

	public static class ImageValue extends Field2.FieldValue {

		private DownloadableFileInfo value;

		public ImageValue(DownloadableFileInfo file) {
			this.value = file;
		}

		public DownloadableFileInfo getFile() {
			return value;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof ImageValue)) return false;
			ImageValue other = (ImageValue) o;
			// Both files must be present, so two values with null files are never equal, while
			// file id 42 equals file id 42.
			return value != null && other.value != null && value.getId() == other.value.getId();
		}

		@Override
		public int hashCode() {
			return value != null ? (int) value.getId() : 0;
		}
	}

}
