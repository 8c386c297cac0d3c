/*
 * Holds the string and character constants used to build the barcode's XML text. These are tag
 * openers and closers, attribute prefixes ending in '=', provider names, and separators. The class
 * cannot be instantiated, and its protected members are only reachable from this package, since
 * the class is final.
 */
package ch.fendenix.tax.ge.pp.engine.expertdisplay.barcode;

final public class BarcodeCodes {

	// values to create barcodes
	protected static final String PROVIDER_GETAX_CD = "GeTax";
	/**
	 * Has the same value as PROVIDER_GETAX_CD. TELEVERSEMENT_APPENDIX is a separate constant, so
	 * nothing here adds it to the provider name.
	 */
	protected static final String PROVIDER_TELEVERSEMENT = "GeTax";
	protected static final String TELEVERSEMENT_APPENDIX = "TLV";

	protected static final String PROVIDER_GETAX_ONLINE = "DeL";
	public static final String CRLF = "\r\n";
	/**
	 * The space character, kept as a char rather than a String.
	 */
	protected static final char SPACE = 0x20;
	protected static final String QUOTE = "\"";
	protected static final String PERIOD_VERSION_SEPARATOR = "-";

	/**
	 * The XML declaration that states version 1.0 and UTF-8 encoding.
	 */
	protected static final String XML_VERSION = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
	protected static final String BEGIN_DOC = "<doc>";
	protected static final String END_DOC = "</doc>";
	protected static final String INTERFACE_HEADER = "ii";
	protected static final String INTERFACE_DEF = "id";
	/**
	 * Ends in "id=" rather than closing the tag, so the id value and the rest of the header must
	 * be appended after it.
	 */
	protected static final String BEGIN_FORMULAR_HEADER = "<fh id=";
	protected static final String END_FORMULAR_HEADER = "</fh>";
	protected static final String FORMULAR_DESC = "desc=";
	protected static final String BEGIN_FORMULAR_DATA = "<fd>";
	protected static final String END_FORMULAR_DATA = "</fd>";
	protected static final String BEGIN_TABLE = "<tb>";
	protected static final String END_TABLE = "</tb>";
	protected static final String BEGIN_TABLE_ROW = "<td>";
	protected static final String END_TABLE_ROW = "</td>";
	/**
	 * BEGIN_TAG opens an element, END_TAG closes a self-closing element with "/>", and
	 * END_LINE_TAG ends an opening tag that has content.
	 */
	protected static final String BEGIN_TAG = "<";
	protected static final String END_TAG = "/>";
	protected static final String END_LINE_TAG = ">";
	/**
	 * The constants ending in '=' are attribute names only. The QUOTE constant is there to wrap
	 * the values that follow them.
	 */
	protected static final String PERIOD = "period=";
	protected static final String DATE_NOW = "dategeneration=";
	protected static final String PROVIDER = "provider=";
	protected static final String VERSION = "version=";
	protected static final String DEPARTDECES = "departdeces=";
	protected static final String FIRSTNAME = "firstname=";
	protected static final String LASTNAME = "lastname=";
	protected static final String ADDRESS = "addr=";
	protected static final String ZIP = "zip=";
	protected static final String CITY = "city=";
	protected static final String NO_CONTRIBUABLE = "sno=";
	protected static final String CODE_DECLARATION = "iddecla=";
	protected static final String BEGIN_FIELD = "<dr f=";
	protected static final String CODE = "c=";
	protected static final String VALUE = "v=";

	/**
	 * Opening and closing markers of a wrapper element, kept apart from the table tags above.
	 */
	protected static final String TABLE_SEQUENZ_START = "<sequenceTdDr>";
	protected static final String TABLE_SEQUENZ_END = "</sequenceTdDr>";

	/**
	 * private constructor.
	 */
	private BarcodeCodes() {
		super();

	}
}
