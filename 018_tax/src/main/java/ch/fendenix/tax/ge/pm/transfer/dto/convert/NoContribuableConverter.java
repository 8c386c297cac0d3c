/*
 * Validates a number of three groups of three digits with an optional trailing digit 1 to 9, whose
 * accepted first three digits depend on the declaration type held in the session data model, and
 * renders it with dots and a dash. getObject returns the entry exactly as typed and
 * getRenderedValue adds the separators, so a stored value may carry any mix of separators.
 */
package ch.fendenix.tax.ge.pm.transfer.dto.convert;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class NoContribuableConverter extends AbstractConverter<String>{

	private static final long serialVersionUID = 3258413941062578742L;
	
	
	private final Pattern patternValidate = Pattern.compile("(\\d\\d\\d)(\\.?)(\\d\\d\\d)(\\.?)(\\d\\d\\d)(\\-?)([1-9])");
	private final Pattern patternRender = Pattern.compile("(\\d\\d\\d)(\\d\\d\\d)(\\d\\d\\d)([1-9])");
	private final Pattern patternValidate2 = Pattern.compile("(\\d\\d\\d)(\\.?)(\\d\\d\\d)(\\.?)(\\d\\d\\d)");
	private final Pattern patternRender2 = Pattern.compile("(\\d\\d\\d)(\\d\\d\\d)(\\d\\d\\d)");

    public NoContribuableConverter() {
        super(String.class);
    }


	/**
	 * this method tries to convert a given input string (user input) into the desired
	 * data type
	 *
	 * @throws ConvertException in case the value could not be converted because of failures in input data
	 */
	@Override
	@Nullable
	public String getObject(@Nullable String s, @Nullable OptionItemsDTO optionItems,
			@Nonnull ConverterContext ctx) throws ConvertException {
		if(s != null && s.length() > 0) {
			Map<String, ModelItemDTO> dataModel = TaxmeController.getInstance().getTmoCdSession().getDataModel();
	        ModelItemDTO selectionSA = dataModel.get("Selection.SA");
			// Selection.SA being absent, null or false counts as the other declaration type, which
			// requires the prefixes 080, 081 or 082.
			boolean isDeclarationSA = selectionSA != null && selectionSA.getValue() != null && ((Boolean)selectionSA.getValue());
			boolean isDeclarationAF = !isDeclarationSA;
		
			// The prefix check runs before the format check, so a malformed entry with a wrong
			// prefix reports the prefix error.
			if(isDeclarationSA && !(s.startsWith("060") || s.startsWith("069") || s.startsWith("070")))
				throw new ConvertException("error.format.noContribuable.wrongStartSA");
			if(isDeclarationAF && !(s.startsWith("080") || s.startsWith("081") || s.startsWith("082")))
				throw new ConvertException("error.format.noContribuable.wrongStartAF");
				
			Matcher m = this.patternValidate.matcher(s);
			Matcher m2 = this.patternValidate2.matcher(s);
			
			if(!m.matches() && !m2.matches())
				throw new ConvertException("error.format.noContribuable");
			return s;
		}
		return null;
	}


	@Nullable
	public String getRenderedValue(@Nullable Object userInput, boolean readonly, @Nullable OptionItemsDTO optionItems,
			@Nonnull ConverterContext ctx) {
		if(userInput == null) {
			return "";
		}
			
	
		// Separators are stripped first so every typed variant renders the same way, e.g.
		// 080.123.456-7 and 0801234567 both give 080.123.456-7.
		String formattedInput = userInput.toString().replaceAll("\\.", "").replace("-", "");
		
		Matcher m = patternRender.matcher(formattedInput.toString());
		if(m.matches())
			return m.group(1) + "." + m.group(2)+ "." + m.group(3)+ "-" +m.group(4);
		else {
			Matcher m2 = this.patternRender2.matcher(formattedInput.toString());
	        if (m2.matches()) {
	            return m2.group(1) + "." + m2.group(2) + "." + m2.group(3); 
	        }
		} 
		// Any other digit count, or non-digits, comes back stripped of dots and dashes rather than
		// as typed.
		return formattedInput.toString();
	}

	/**
	 * {@inheritDoc}
	 */
    @Nonnull
	@Override
    public String getUserInputRegExpPattern() {
    	// Looser than the checks in getObject: it accepts partial entries such as 08 and applies
    	// no prefix rule.
    	return "[0-9]{1,3}(\\.?)[0-9]{0,3}(\\.?)[0-9]{0,3}(\\-?)[1-9]{0,1}";
    }
    
}
