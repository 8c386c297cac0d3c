/*
 * JAXB adapter that maps BigDecimal to and from its xsd:decimal text form.
 */
package ch.fenvolix.ste.integration.claims.jaxb;

import java.math.BigDecimal;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB Adapter zum Parsen eines BigDecimals im Format gemaess:
 * http://www.w3.org/TR/xmlschema-2/#deci
 */
public class BigDecimalAdapter extends XmlAdapter<String, BigDecimal>
{

	public static BigDecimal parseDecimal(String xml)
	{
		return DatatypeConverter.parseDecimal(xml);
	}

	public static String printDecimal(BigDecimal bd)
	{
		if (bd == null)
		{
			// Null is written as an empty string, not omitted.
			return "";
		}
		// toPlainString avoids exponent notation, so a value with unscaled 1 and scale -3 prints
		// as 1000, not 1E+3.
		return bd.toPlainString();
	}

	@Override
	public String marshal(BigDecimal bd) throws Exception
	{
		return printDecimal(bd);
	}

	@Override
	public BigDecimal unmarshal(String s) throws Exception
	{
		return parseDecimal(s);
	}
}
