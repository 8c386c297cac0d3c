/*
 * Holds shared constants for the VD presentation layer: a time zone taken from
 * ApplicationConfig.TIMEZONE and the dotted data-model keys that VdUtil passes to the session data
 * model's get to find ModelItemDTO entries.
 */
package ch.fendenix.tax.vd.presentation.cd.util;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import java.time.ZoneId;

public class VdModelConstants {

	/**
	 * Evaluated once, at class initialization, by converting ApplicationConfig.TIMEZONE to a
	 * java.time ZoneId.
	 */
	public static final ZoneId ZONE_ID = ApplicationConfig.TIMEZONE.toZoneId();
	
    /**
     * Data model keys.
     */
	public static final String FIN_ASSUJETTISSEMENT_FLAG_DMK = "Stammdaten.Declaration.FinAssujettissement";
	/**
	 * VdUtil.getCurrentTaxYear casts this key's value to Long, and VdUtil.getTaxpayerNumber casts
	 * the next key's value to String.
	 */
	public static final String TAX_YEAR_DMK = "Stammdaten.Declaration.PeriodeTaxation";
	public static final String TAX_PAYER_NUMBER_DMK = "Stammdaten.Declaration.NoContribuable";
	public static final String TAX_PAYER_FIRST_NAME_DMK = "Stammdaten.Contribuable.Prenom";
	public static final String SPOUSE_FIRST_NAME_DMK = "Stammdaten.Conjoint.Prenom";
	public static final String TAX_PAYER_LAST_NAME_DMK = "Stammdaten.Contribuable.Nom";
	public static final String SPOUSE_LAST_NAME_DMK = "Stammdaten.Conjoint.Nom";
	public static final String TAX_PAYER_ADDRESS_DMK = "Stammdaten.Declaration.Rue";
	public static final String TAX_PAYER_ZIP_DMK = "Stammdaten.Declaration.Npa";
	public static final String TAX_PAYER_CITY_DMK = "Stammdaten.Declaration.Localite";
    public static final String TAX_PAYER_MUNICIPALITY_DMK = "Stammdaten.Declaration.CommuneTaxation"; 
    public static final String CONTROL_CODE_DMK = "Stammdaten.Declaration.CodeControle";
    public static final String OID_NUMBER_DMK = "Stammdaten.Declaration.Cedi";
	public static final String ENABLE_ATTACHMENTS_DMK = "Einkommen.Selection.EnableAttachments";
	/**
	 * Also a data-model path, though its name lacks the _DMK suffix used by the other keys.
	 */
	public static final String IS_MARRIED = "Stammdaten.Marie";

    private VdModelConstants() { }
}
