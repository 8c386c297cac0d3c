package ch.fendenix.tax.be.np.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fenvolix.ste.integration.identity.ZpvNummer;

public class ZpvPrettyConverter extends AbstractConverter {
	private static final long serialVersionUID = 1L;

	@Override
	public Object getObject(String s, OptionItemsDTO options) throws ConvertException {
		if (s == null || s.length() == 0) {
			return null;
		}
		try {
			return Long.valueOf(ZpvNummer.valueOf(s).intValue());
		} catch (IllegalArgumentException e) {
			// keine ZPV-Nummer (auch keine Zahl): abgelehnt wie die anderen Eingaben, nicht als Ausnahme
			throw new ConvertException("error.format.zpv");
		}
	}

	@Override
	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO options, LocalizationHelper locHelper) {
		if (o == null){
			return "";
		}
		// eine abgelehnte Eingabe bleibt als Text stehen, wie getippt
		if (!(o instanceof Long)) {
			return o.toString();
		}
		String retValue = "";
		Long zpv = (Long) o;
		// Values up to 5000 are shown as plain numbers, and larger ones use the ZpvNummer format.
		if (zpv <= 5000){
			retValue = String.valueOf(zpv);
		}
		else{
			retValue = new ZpvNummer(zpv.intValue()).toString();
		}
		return retValue;
	}

}
