package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.Reference;

/**
 * Validates the AVS Number of Kids, allow the use of a fixed value
 */
public class NumeroAvsEnfantValidator extends NumeroAvsValidator {

	/**
	 * This exact string is accepted for children even though it would not pass the checksum check.
	 */
	private static final String FAKE_AVS_NUMBER = "111.1111.1111.11";

	private static final String ERROR_KEY = "error.format.ahv.enfant";

	public NumeroAvsEnfantValidator(Reference trigger) {

		super(trigger);
	}

	@Override
	protected String getErrorMsgkey() {

		return ERROR_KEY;
	}

	@Override
	protected boolean validate(String sAvs) {

		// The comparison is exact, so the same digits without dots still go through the full
		// check.
		if (sAvs.equals(FAKE_AVS_NUMBER))
		{ return true; }

		return super.validate(sAvs);
	}
}
