/*
 * Maps fixed header-name strings to enum constants and back: each constant stores its string,
 * getMimeType returns it, and lookUp scans every constant for an exact match.
 */
package ch.fendenix.tax.be.np.logger.util;

public class Constants {
	public enum MimeHeaderType {
		SOURCE_IP("source-ip"),
		DESTINATION_IP("destination-ip"),
		HOST("host"),
		USER_AGENT("user-agent"),
		ACCEPT("accept"),
		ACCEPT_LANGUAGE("accept-language"),
		ACCEPT_ENCODING("accept-encoding"),
		FACES_REQUEST("faces_request"),
		CONTENT_TYPE("content-type"),
		REFERER("referer"),
		CONTENT_LENGTH("content-length"),
		COOKIE("cookie"),
		CONNECTION("connection"),
		PRAGMA("pragma"),
		CACHE_CONTROL("cache-control"),
		X_POWERED_BY("X-Powered-By"),
		EXPIRES("Expires"),
		TRANSFER_ENCODING("Transfer-Encoding"),
		DATE("Date");

		String mimeType;

		MimeHeaderType(String mimeType) {
			this.mimeType = mimeType;
		}
		
		public String getMimeType() {
			return this.mimeType;
		}

		/**
		 * Matching is exact and case-sensitive, so "host" returns HOST while "Host" returns null;
		 * id must be non-null because equals is called on it.
		 */
		public static MimeHeaderType lookUp(String id) {
			for (MimeHeaderType m : MimeHeaderType.values()) {
				if (id.equals(m.getMimeType())) {
					return m;
				}
			}
			return null;
		}

	}
}
