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
			// Not a ZPV number (or no number at all): refused like any other input, not thrown on.
			throw new ConvertException("error.format.zpv");
		}
	}

	@Override
	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO options, LocalizationHelper locHelper) {
		if (o == null){
			return "";
		}
		// A refused input stays as text, as it was typed.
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
