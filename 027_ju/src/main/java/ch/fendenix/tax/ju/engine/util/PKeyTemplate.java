/*
 * Describes a persistence key pattern: a tuple, a value type and flags saying whether a document
 * index and a line index may be filled in. parse reads text such as 1234;5.1-2;A;#;#, and
 * generatePKey combines the template with concrete indexes into a PKey.
 */
package ch.fendenix.tax.ju.engine.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class PKeyTemplate {
	public static final Pattern MULTIPLE_FLAG_PTN = Pattern.compile(Pattern.quote("#"));
	public final PKeyTuple pkTuple;
	public final PKeyType type;
	public final boolean multipleDoc;
	public final boolean multipleLine;

	/**
	 * A single ;# fills group 5 first, so a parsed template can allow multiple lines only together
	 * with multiple documents: 1234;5.1-2;A;# gives multipleDoc true and multipleLine false.
	 */
	private static final Pattern PTN = Pattern.compile(String.format("(%s);(%s)-(%s);(\\w+)(;#)?(;#)?",
		PKeyTuple.DOCUMENT_PTN, PKeyTuple.ZIFFER_PTN, PKeyTuple.ZELLE_PTN));

	public PKeyTemplate(PKeyTuple pkTuple, PKeyType type, boolean multipleDoc, boolean multipleLine) {
		this.pkTuple = pkTuple;
		this.type = type;
		this.multipleDoc = multipleDoc;
		this.multipleLine = multipleLine;
	}


	public static PKeyTemplate parse(String pKeyTemplate) {
		if (pKeyTemplate == null) {
			throw new NullPointerException("Template string cannot be null");
		}
		Matcher m = PTN.matcher(pKeyTemplate);
		if (!m.matches()) {
			throw new IllegalArgumentException("Cannot parse template string: " + pKeyTemplate);
		}
		try {
			PKeyTuple tuple = new PKeyTuple(
				m.group(1), m.group(2), m.group(3));
			String pKeyTypeText = m.group(4);
			PKeyType type = PKeyType.valueOf(pKeyTypeText);
			boolean multipleDoc = m.group(5) != null;
			boolean multipleLine = m.group(6) != null;

			return new PKeyTemplate(tuple, type, multipleDoc, multipleLine);
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not parse pKey template: " + pKeyTemplate, e);
		}
	}


	public PKey generatePKey(int lnDokument, int lnZelle) {
		// Zero is always accepted. With only multipleDoc set, (2, 0) yields 1234;5.1-2;A;2 while
		// (2, 1) is rejected. Negative values pass this check and are rejected by the PKey
		// constructor.
		if ((lnDokument > 0 && !multipleDoc) || (lnZelle > 0 && !multipleLine)) {
			throw new IllegalArgumentException("Incompatible indexes");
		}
		return new PKey(pkTuple, type, lnDokument, lnZelle);
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
			.append("pkTuple", pkTuple)
			.append("type", type)
			.append("multipleDoc", multipleDoc)
			.append("multipleLine", multipleLine)
			.build();
	}
}
