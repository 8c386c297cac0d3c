package ch.fendenix.tax.vd.presentation.cd.pdf.table;

/**
 * Represents a section title.
 */
class SectionTitle {

	/**
	 * The type of the title.
	 */
	final SectionTitleType type;
	/**
	 * The translation key of the title.
	 */
	final String key;
	/**
	 * The translation args.
	 */
	final Object[] args;
	/**
	 * Key of additional information rendered to the right of the title.
	 * <p/>
	 * May be null, in which case nothing is rendered to the right side.
	 */
	final String addKey;
	/**
	 * Translation arguments for addKey, used only when addKey is not null.
	 */
	final Object[] addArgs;
	/**
	 * Set to true when this section title was output to a document.
	 */
	boolean flushed = false;
	/**
	 * {@code true} if the current section contains any data that was added by the user.
	 * <p/>
	 * This flag is used when the filtering is set to SECTION, in which case unused sections are not rendered.
	 */
	boolean userDataProvidedInSection = false;

	/**
	 * Nothing is checked here; key, args, addKey and addArgs may be null.
	 */
	SectionTitle(SectionTitleType type, String key, Object[] args, String addKey, Object[] addArgs) {
		this.type = type;
		this.key = key;
		this.args = args;
		this.addKey = addKey;
		this.addArgs = addArgs;
	}

	@Override
	public String toString() {
		return type + "(" + key + "/" + addKey + ")";
	}
}
