package com.jalsalio.sdk.domain.field;

/**
 * Contact details typed into a contact field instead of picking a profile.
 */
public class ContactDetail {

	/**
	 * A contact given only by an address on a channel, such as a mail address.
	 */
	public static class Detail extends ContactField.ContactFieldValue {

		public interface Kind {

			enum Channel {
				mail, phone
			}
		}

		private String address;
		private Kind.Channel channel;

		public Detail(String address, Kind.Channel channel) {
			// A typed contact has no profile, so getProfile gives null.
			super((com.jalsalio.sdk.domain.UserProfile) null);
			this.address = address;
			this.channel = channel;
		}

		public String getAddress() {
			return address;
		}

		public Kind.Channel getChannel() {
			return channel;
		}

		@Override
		public boolean equals(Object o) {
			// The inherited equality compares profiles, which a Detail lacks; channel and address
			// are compared instead.
			if (!(o instanceof Detail)) return false;
			Detail other = (Detail) o;
			return channel == other.channel && (address == null ? other.address == null : address.equals(other.address));
		}

		@Override
		public int hashCode() {
			// Hashes the address only, which equal details always share.
			return address != null ? address.hashCode() : 0;
		}
	}

}
