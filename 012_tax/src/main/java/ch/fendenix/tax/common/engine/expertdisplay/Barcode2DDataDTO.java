/*
 * Holds a 2D barcode's payload bytes, identifier bytes and content-type byte. The constructor
 * rejects null arrays, so the getters never return null, and the arrays are stored and returned as
 * given rather than copied.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

public class Barcode2DDataDTO {

	private final byte[] data;
	private final byte[] id;
	private final byte contentType;

	public Barcode2DDataDTO(byte[] data, byte[] id, byte contentType) {
		if(data == null) {
			throw new NullPointerException("Barcode content cannot be null.");
		}
		if(id == null) {
			throw new NullPointerException("Barcode identifier cannot be null.");
		}
		
		this.data = data;
		this.id = id;
		this.contentType = contentType;
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getId() {
		return id;
	}

	public byte getContentType() {
		return contentType;
	}
}
