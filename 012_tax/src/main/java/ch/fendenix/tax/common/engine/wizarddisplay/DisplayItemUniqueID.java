/*
 * Builds an immutable identifier for a display item from a form name and a local ID, joined with
 * an underscore into one string that alone drives equality, hashing and toString. appendLocal
 * derives a new ID on the same form by extending the local part.
 */
package ch.fendenix.tax.common.engine.wizarddisplay;

import java.io.Serializable;

import javax.annotation.Nonnull;

import org.apache.commons.lang.Validate;

/**
 * Represents an unique identifier for any DisplayItem. It is composed of the form name and a unique local DisplayItem ID
 */
public class DisplayItemUniqueID implements Serializable, Cloneable {

	private static final long serialVersionUID = -3582471180526322474L;
	public static final String PART_SEPARATOR = "_";
	@Nonnull
	private final String formName;
	@Nonnull
	private final String localId;
	@Nonnull
	private final String id;

	public DisplayItemUniqueID(@Nonnull String formName, @Nonnull String localId) {
		super();
		Validate.notEmpty(formName);
		Validate.notEmpty(localId);
		this.formName = formName;
		this.localId = localId;
		// Example: form "f1" with local ID "7" gives "f1_7". Since only this joined string is
		// compared, form "a_b" with local "c" equals form "a" with local "b_c".
		this.id = formName + PART_SEPARATOR + localId;
	}

	public DisplayItemUniqueID(@Nonnull String formName, long localId) {
		this(formName, String.valueOf(localId));
	}

	@Nonnull
	public String getFormName() {
		return this.formName;
	}

	@Nonnull
	public String getLocalId() {
		return this.localId;
	}

	@Nonnull
	public String getId() {
		return this.id;
	}

	@Override
	public String toString() {
		return getId();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		DisplayItemUniqueID that = (DisplayItemUniqueID) o;

		return this.id.equals(that.id);

	}

	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

	@Override
	protected DisplayItemUniqueID clone() throws CloneNotSupportedException {
		return (DisplayItemUniqueID) super.clone();
	}

	public DisplayItemUniqueID appendLocal(@Nonnull String additionalLocalId) {
		Validate.notEmpty(additionalLocalId);
		// The parts are joined without a separator, so local ID "7" plus "a" becomes "7a" and the
		// ID "f1_7a"; this instance stays unchanged.
		return new DisplayItemUniqueID(this.formName, this.localId + additionalLocalId);
	}
}
