package ch.fendenix.tax.be.np.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fenvolix.ste.integration.identity.ZpvNummer;

public class ZpvPrettyConverter extends AbstractConverter {
	private static final long serialVersionUID = 1L;

	@Override
	public Object getObject(String s, OptionItemsDTO options) throws ConvertException {
		return Long.valueOf(ZpvNummer.valueOf(s).intValue());
	}

	@Override
	public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO options, LocalizationHelper locHelper) {
		if (o == null){
			return "";
		}
		String retValue = "";
		// Any non-null value other than a Long throws a ClassCastException here.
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
