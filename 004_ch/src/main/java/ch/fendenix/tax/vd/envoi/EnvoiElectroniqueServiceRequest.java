package ch.fendenix.tax.vd.envoi;

import java.util.regex.Pattern;

/**
 * A request to the upload web service
 */
public class EnvoiElectroniqueServiceRequest {

	/**
	 * The dot is quoted because replaceAll takes a regex, where an unquoted dot would match every
	 * character.
	 */
	private static final String TAX_PAYER_NUMBER_SEP_PTN_STR = Pattern.quote(".");

	/** the numero de contribuable of the current taxpayer */
	private final String taxPayer;

	/** the follow-up Code from VaudCd to validate the user against the webservice */
	private final String controlCode;

	/** the vaud cd application id internal ID */
	private final int provider;

	/** the tax year concerned by the deposit */
	private final int taxYear;

	/**
	 * The tax post selected by the user, should only be needed for some Vaud webservice provider, others should always
	 * use the default value
	 */
	private String taxPost = "false";

	/**
	 * Builds a new request
	 */
  public EnvoiElectroniqueServiceRequest(int provider, String controlCode, String taxPayer, int taxYear) {
		if (controlCode == null || taxPayer == null) {
			throw new NullPointerException("invalid null argument");
		}
    this.provider = provider;
		this.controlCode = controlCode;
		// Dots are removed from the taxpayer number, so "123.456.789" becomes "123456789".
		this.taxPayer = taxPayer.replaceAll(TAX_PAYER_NUMBER_SEP_PTN_STR, "");
		this.taxYear = taxYear;
	}

  /**
   * Builds a new request
   */
  public EnvoiElectroniqueServiceRequest(int provider, String controlCode, String taxPayer, int taxYear, String taxPost) {
    if (controlCode == null || taxPayer == null) {
      throw new NullPointerException("invalid null argument");
    }
    this.provider = provider;
    this.controlCode = controlCode;
    this.taxPayer = taxPayer.replaceAll(TAX_PAYER_NUMBER_SEP_PTN_STR, "");
    this.taxYear = taxYear;
    this.taxPost = taxPost;
  }

  /**
   * @return the vaud cd provider code
   */
  public int getProvider() {
    return provider;
  }

  /**
	 * the follow-up Code from VaudCd to validate the user against the webservice
	 */
	public String getControlCode() {
		return this.controlCode;
	}

	/**
	 * @return the numero de contribuable of the current taxpayer
	 */
	public String getTaxPayer() {
		return this.taxPayer;
	}

	/**
	 * @return the tax year concerned by the deposit
	 */
	public int getTaxYear() {
		return this.taxYear;
	}

	/**
	 * The tax post selected by the user, should only be needed for some Vaud webservice provider, others should always
	 * use the default value
	 */
	public String getTaxPost() {
    return this.taxPost;
  }
}
