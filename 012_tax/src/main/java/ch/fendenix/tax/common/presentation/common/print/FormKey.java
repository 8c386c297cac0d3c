/*
 * Identifies one form to print by its key string and a Mode, the nested Type enum mapping onto
 * Mode so both constructors end in the same checked state. Instances behave as values: equals and
 * hashCode both use key and mode, so two keys built separately for the same form compare equal and
 * find each other in hash collections.
 */
package ch.fendenix.tax.common.presentation.common.print;

import ch.fendenix.tax.common.presentation.common.Mode;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class FormKey {
	private final String key;
	private final Mode type;

	/**
	 * Kind of form, as some callers name it: the form of the expert or of the wizard mode.
	 */
	public enum Type {
		EXPERT(Mode.EXPERT), WIZARD(Mode.WIZARD);

		private final Mode mode;

		private Type(Mode mode) {
			this.mode = mode;
		}

		public Mode getMode() {
			return mode;
		}
	}

	public FormKey(String key, Type type) {
		this(key, type.getMode());
	}

	public FormKey(String key, Mode type) {
		if (key == null) throw new NullPointerException("Form key cannot be null");
		if (type == null) throw new NullPointerException("Form type cannot be null");
		
		this.key = key;
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public Mode getType() {
		return type;
	}
	@Override
	public boolean equals(Object o) {
		return o instanceof FormKey && ((FormKey)o).key.equals(key) && ((FormKey)o).type == type;
	}
	@Override
	public int hashCode() {
		// The hash uses the same two fields as equals, so equal keys always land in the same
		// bucket.
		return new HashCodeBuilder(1753312877, 1770350623)
			.append(key).append(type).build();
	}
}
