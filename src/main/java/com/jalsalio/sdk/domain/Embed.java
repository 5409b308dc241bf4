package com.jalsalio.sdk.domain;

import java.util.List;

/**
 * A link as the API resolves it: its address, title, description and preview files.
 */
public class Embed {

	private Long embed_id;
	private String original_url, resolved_url, type, title, description;
	private List<DownloadableFileInfo> files;

	/**
	 * The request body for creating an embed from a link.
	 */
	public static class CreateRequest {

		/**
		 * This is the only field, so the body Gson writes is {"url": ...}.
		 */
		private final String url;

		public CreateRequest(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	public long getEmbedId() {
		// -1 when the API sent no embed id.
		return embed_id != null ? embed_id : -1L;
	}

	public String getOriginalUrl() {
		return original_url;
	}

	public String getResolvedUrl() {
		return resolved_url;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public List<DownloadableFileInfo> getFiles() {
		// Unlike the other list getters here, this returns null when the API sent no files.
		return files;
	}

}
