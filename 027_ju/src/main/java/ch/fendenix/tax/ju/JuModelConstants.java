/*
 * Gathers in one place the model keys the JU module uses to reach the declaration data: plain
 * strings holding full dotted model paths, bare column or field names used inside statement
 * tables, and DMK and LMK objects parsed from path strings for the tax-statement import tables and
 * the securities and debt tables they feed. Every member is a static constant built during class
 * initialisation, in textual order. The nested FormationEnfant enum converts a stored numeric code
 * back into a child's training type.
 */
package ch.fendenix.tax.ju;

import ch.fendenix.tax.common.engine.DMK;
import ch.fendenix.tax.common.engine.LMK;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.NonNull;

@SuppressWarnings({"WeakerAccess", "PublicField"})
public final class JuModelConstants {
	// The private constructor together with the final class keeps the holder from being
	// instantiated or subclassed. It is used only through its static members.
	private JuModelConstants() {
	}

	// START_DMK is the prefix for many of the keys below. For example, FISCAL_YEAR_DMK is
	// "Stammdaten.Declaration.PeriodeTaxation" and TAX_PAYER_NUMBER_DMK is
	// "Stammdaten.Declaration.NoContribuable".
	public static final String START_DMK = "Stammdaten.Declaration";
	public static final String ONLINE_FLAG_DMK = "Stammdaten.Online";
	// Unlike the model paths around them, these two navigation keys are single words with no
	// dotted path.
	public static final String JUSTIFICATIFS_NAV_KEY = "Justificatifs";
	public static final String BARCODE_NAV_KEY = "Barcode";

	public static final String FISCAL_YEAR_DMK = START_DMK + ".PeriodeTaxation";
	// This key is a full path under "Stammdaten" and is not built from START_DMK.
	public static final String ALL_JUSTIFICATIFS_REQUIRED_STATE_DMK =
		"Stammdaten.FlagJustificatifNouveauCanton";

	// Taxpayer keys come from two roots: address and contact fields are built on START_DMK, while
	// first name, last name, birth date and AVS number use literal "Stammdaten.Monsieur" paths.
	public static final String TAX_PAYER_NUMBER_DMK = START_DMK + ".NoContribuable";
	public static final String TAX_PAYER_FIRSTNAME_DMK = "Stammdaten.Monsieur.Prenom";
	public static final String TAX_PAYER_LASTNAME_DMK = "Stammdaten.Monsieur.Nom";
	public static final String TAX_PAYER_AND_PARTNER_FULLNAME_DMK = "Stammdaten.PrintAdresseNomPrenom";
	public static final String TAX_PAYER_ADDRESS_DMK = START_DMK + ".RueNo";
	public static final String TAX_PAYER_ZIP_DMK = START_DMK + ".Npa";
	public static final String TAX_PAYER_MUNICIPALITY_DMK = START_DMK + ".Localite";
	public static final String TAX_PAYER_BIRTH_DATE = "Stammdaten.Monsieur.DateNaissance";
	public static final String TAX_PAYER_AVS_NUMBER = "Stammdaten.Monsieur.NoAvs";
	public static final String TAX_PAYER_EMAIL = START_DMK + ".AdresseEmail";
	public static final String TAX_PAYER_EMAIL_ALLOW_NOTIFICATION = START_DMK + ".AllowEmailNotifications";
	public static final String TAX_PAYER_PHONE = START_DMK + ".TelPrive";

	// These are the paths of two selection checkboxes under "Einkommen.Selection" and lie outside
	// the Stammdaten tree.
	public static final String INDEPENDENT_DMK = "Einkommen.Selection.CheckIndependant";
	public static final String AGRICULTEUR_DMK = "Einkommen.Selection.CheckAgricole";


	// Declaration metadata keys all hang off START_DMK. For example, UPLOAD_DATE_DMK is
	// "Stammdaten.Declaration.DateTransmission".
	public static final String DECLARATION_CODE_DMK = START_DMK + ".CodeDeclaration";
	public static final String UPLOAD_DATE_DMK = START_DMK + ".DateTransmission";
	public static final String SUMMARY_DATE_DMK = START_DMK + ".DateSynthese";
	public static final String REFERENCE_DATE_DMK = START_DMK + ".DateReference";

	//-- DMK
	public static final DMK TAX_STATEMENTS =
		Objects.requireNonNull(DMK.parse("TaxStatement.TaxStatementTable"));
	// Like TAX_STATEMENTS, each DMK here is passed through Objects.requireNonNull. If DMK.parse
	// returns null for one of these paths, class initialisation throws NullPointerException
	// instead of leaving a null constant behind.
	public static final DMK TAX_STATEMENTS_ID =
		Objects.requireNonNull(DMK.parse("TaxStatement.TaxStatementTable.Id"));
	public static final DMK TAX_STATEMENTS_CLIENTS =
		Objects.requireNonNull(DMK.parse("TaxStatement.TaxStatementTable.Clients"));
	// Bank accounts and liabilities sit two levels below the statement table, in the form group
	// plus group-table. Securities and expenses use a group plus a plural list name.
	public static final DMK TAX_STATEMENTS_BANK_ACCOUNTS =
		Objects.requireNonNull(DMK.parse("TaxStatement.TaxStatementTable.BankAccount.BankAccountTable"));
	public static final DMK TAX_STATEMENTS_LIABILITY_ACCOUNTS =
		Objects.requireNonNull(DMK.parse("TaxStatement.TaxStatementTable.LiabilityAccounts.LiabilityAccountsTable"));
	public static final DMK TAX_STATEMENTS_SECURITIES =
		Objects.requireNonNull(DMK.parse("TaxStatement.TaxStatementTable.Wertschriften.Securities"));
	public static final DMK TAX_STATEMENTS_EXPENSES =
		Objects.requireNonNull(DMK.parse("TaxStatement.TaxStatementTable.Spesen.Expenses"));

	// This is a bare field name with no dotted path, like the column-name constants in the groups
	// that follow.
	public static final String STATEMENT_TAX_PERIOD = "TaxPeriod";

//-- Securities
	public static final String SECURITY_DEPOT_NR = "DepotNr";
	// The securities constants are column names only, not full model paths. Together they cover
	// identification, issue and redemption data, tax-value fields, payment fields and totals.
	public static final String SECURITY_FIRST_CLIENT_NUMBER = "FirstClientNumber";
	public static final String SECURITY_ORGANISATION_NAME = "OrganisationName";
	public static final String SECURITY_POSITION_ID = "PositionId";
	public static final String SECURITY_VALOR_NUMBER = "ValorNumber";
	public static final String SECURITY_ISIN = "Isin";
	public static final String SECURITY_COUNTRY = "Country";
	public static final String SECURITY_CITY = "City";
	public static final String SECURITY_CURRENCY = "Currency";
	public static final String SECURITY_QUOTATION_TYPE = "QuotationType";
	public static final String SECURITY_NOMINAL_VALUE = "NominalValue";
	public static final String SECURITY_SECURITY_CATEGORY = "SecurityCategory";
	public static final String SECURITY_SECURITY_TYPE = "SecurityType";
	public static final String SECURITY_SECURITY_NAME = "SecurityName";
	public static final String SECURITY_ISSUE_DATE = "IssueDate";
	public static final String SECURITY_REDEMPTION_DATE = "RedemptionDate";
	public static final String SECURITY_REDEMPTION_DATE_EARLY = "RedemptionDateEarly";
	public static final String SECURITY_ISSUE_PRICE = "IssuePrice";
	public static final String SECURITY_REDEMPTION_PRICE = "RedemptionPrice";
	public static final String SECURITY_REDEMPTION_PRICE_EARLY = "RedemptionPriceEarly";
	public static final String SECURITY_INTEREST_RATE = "InterestRate";
	public static final String SECURITY_VARIABLE_INTEREST = "VariableInterest";
	public static final String SECURITY_IUP = "Iup";
	public static final String SECURITY_BFB = "Bfb";
	public static final String SECURITY_TAX_VALUE_REFERENCE_DATE = "TaxValueReferenceDate";
	public static final String SECURITY_TAX_VALUE_NAME = "TaxValueName";
	public static final String SECURITY_TAX_VALUE_QUOTATION_TYPE = "TaxValueQuotationType";
	public static final String SECURITY_TAX_VALUE_QUANTITY = "TaxValueQuantity";
	public static final String SECURITY_TAX_VALUE_BALANCE_CURRENCY = "TaxValueBalanceCurrency";
	public static final String SECURITY_TAX_VALUE_UNIT_PRICE = "TaxValueUnitPrice";
	public static final String SECURITY_TAX_VALUE_BALANCE = "TaxValueBalance";
	public static final String SECURITY_TAX_VALUE_EXCHANGE_RATE = "TaxValueExchangeRate";
	public static final String SECURITY_TAX_VALUE_VALUE = "TaxValueValue";
	public static final String SECURITY_TAX_VALUE_BLOCKED = "TaxValueBlocked";
	public static final String SECURITY_TAX_VALUE_BLOCKING_TO = "TaxValueBlockingTo";
	public static final String SECURITY_TAX_VALUE_UNDEFINED = "TaxValueUndefined";
	public static final String SECURITY_TAX_VALUE_KURSLISTE = "TaxValueKursliste";
	public static final String SECURITY_PAYMENT_AMOUNT = "PaymentAmount";
	public static final String SECURITY_PAYMENT_GROSS_REVENUE_A = "PaymentGrossRevenueA";
	public static final String SECURITY_PAYMENT_GROSS_REVENUE_B = "PaymentGrossRevenueB";
	public static final String SECURITY_PAYMENT_DATE = "PaymentDate";
	public static final String SECURITY_PAYMENT_EXCHANGE_RATE = "PaymentExchangeRate";
	public static final String SECURITY_PAYMENT_CURRENCY = "PaymentAmountCurrency";
	public static final String SECURITY_PAYMENT_QUANTITY = "PaymentQuantity";
	// These four payment names start with a lowercase letter, unlike the other security column
	// names.
	public static final String SECURITY_PAYMENT_LUMPSUM_TAXCREDIT = "lumpSumTaxCredit";
	public static final String SECURITY_PAYMENT_NONREC_TAXPERCENT = "nonRecoverableTaxPercent";
	public static final String SECURITY_PAYMENT_NONREC_TAXAMOUNT = "nonRecoverableTaxAmount";
	public static final String SECURITY_PAYMENT_ADDITIONAL_TAX_USA = "additionalWithHoldingTaxUSA";
	public static final String SECURITY_STOCK_SALE_DATE = "StockSaleDate";
	public static final String TOTAL_TAX_VALUE = "TotalTaxValue";
	// TOTAL_TAX_VALUE1 holds the same string as TOTAL_TAX_VALUE, so both constants name the same
	// column.
	public static final String TOTAL_TAX_VALUE1 = "TotalTaxValue";
	public static final String TOTAL_GROSS_REVENUE_A = "TotalGrossRevenueA";
	public static final String TOTAL_GROSS_REVENUE_A_CANTON = "TotalGrossRevenueACanton";
	public static final String TOTAL_GROSS_REVENUE_B = "TotalGrossRevenueB";
	public static final String TOTAL_GROSS_REVENUE_B_CANTON = "TotalGrossRevenueBCanton";
	public static final String TOTAL_WITH_HOLDING_TAX_CLAIM = "TotalWithHoldingTaxClaim";
	public static final String TOTAL_LUMP_SUM_TAX_CREDIT = "TotalLumpSumTaxCredit";
	public static final String TOTAL_NON_RECOVERABLE_TAX = "TotalNonRecoverableTax";
	public static final String TOTAL_ADDITIONAL_WITH_HOLDING_TAX_USA = "TotalAdditionalWithHoldingTaxUSA";
	public static final String TOTAL_GROSS_REVENUE_IUP = "TotalGrossRevenueIUP";
	public static final String TOTAL_GROSS_REVENUE_CONVERSION = "TotalGrossRevenueConversion";

	//-- Bankaccount
	public static final String IBAN = "Iban";
	// Bank account column names. OPENING_DATE and CLOSING_DATE carry no group prefix.
	public static final String BANK_ACCOUNT_NR = "BankAccountNr";
	public static final String BANK_ACCOUNT_NAME = "BankAccountName";
	public static final String BANK_ACCOUNT_COUNTRY = "BankAccountCountry";
	public static final String BANK_ACCOUNT_CURRENCY = "BankAccountCurrency";
	public static final String OPENING_DATE = "OpeningDate";
	public static final String CLOSING_DATE = "ClosingDate";
	// REFERENCE_DATE here and REFERENCE_DATE1 in the liabilities group both hold "ReferenceDate".
	public static final String REFERENCE_DATE = "ReferenceDate";

//-- Liabilities
	public static final String REFERENCE_DATE1 = "ReferenceDate";
	// Liability column names. NAME, BALANCE and VALUE are generic words, so their meaning depends
	// on the table they are read from.
	public static final String NAME = "Name";
	public static final String BALANCE_CURRENCY = "BalanceCurrency";
	public static final String BALANCE = "Balance";
	public static final String EXCHANGE_RATE = "ExchangeRate";
	public static final String VALUE = "Value";

	//-- LMK
	public static final @NonNull LMK TAXSTATEMENT_TABLE_LMK =
		LMK.parse("TaxStatement.TaxStatementTable");
	// This DMK is derived from TAXSTATEMENT_TABLE_LMK, declared just above it. Static fields
	// initialise in textual order, so the LMK is already set when toRootlevelDMK is called; moving
	// this line above the LMK would hand it a null.
	public static final @NonNull DMK TAXSTATEMENT_TABLE_DMK = TAXSTATEMENT_TABLE_LMK.toRootlevelDMK();
	// These LMKs address fields and sub-lists of a single statement-table row, such as its id,
	// file name, organisation name, PDF, status item, securities and expenses.
	public static final @NonNull LMK TAXSTATEMENT_TABLE_ID =
		LMK.parse("TaxStatement.TaxStatementTable.Id");
	public static final @NonNull LMK TAXSTATEMENT_TABLE_FILENAME =
		LMK.parse("TaxStatement.TaxStatementTable.TaxStatementFileName");
	public static final @NonNull LMK TAXSTATEMENT_TABLE_ORGANISATION_NAME =
		LMK.parse("TaxStatement.TaxStatementTable.OrganisationName");
	public static final @NonNull LMK TAXSTATEMENT_TABLE_PDF =
		LMK.parse("TaxStatement.TaxStatementTable.TaxStatementPdf");
	public static final @NonNull LMK TAXSTEMENT_TABLE_STATUS =
		LMK.parse("TaxStatement.TaxStatementTable.StateItem");
	public static final @NonNull LMK TAXSTATEMENT_TABLE_SECURITY =
		LMK.parse("TaxStatement.TaxStatementTable.Wertschriften.Securities");
	public static final @NonNull LMK TAXSTATEMENT_TABLE_EXPENSES =
		LMK.parse("TaxStatement.TaxStatementTable.Spesen.Expenses");

	/** accounts */
	public static final @NonNull LMK ESTEUERAUSZUG_KONTEN =
		LMK.parse("TaxStatement.TaxStatementTable.BankAccount.BankAccountTable");

	// TAXSTATEMENT_BANKACCOUNT_TABLE parses the same path as ESTEUERAUSZUG_KONTEN, and
	// TAX_STATEMENTS_BANK_ACCOUNTS holds that path as a DMK.
	public static final @NonNull LMK TAXSTATEMENT_BANKACCOUNT_TABLE =
		LMK.parse("TaxStatement.TaxStatementTable.BankAccount.BankAccountTable");

	/** Liabilities */
	public static final @NonNull LMK TEMP_MODEL_LIABILITYACCOUNTS_TABLE =
		LMK.parse("TaxStatement.TaxStatementTable.LiabilityAccounts.LiabilityAccountsTable");

	// These four per-row flags cover the liability, securities, bank-account and expense parts of
	// a statement. Each path must match the model's spelling exactly as written.
	public static final @NonNull LMK ESTEUERAUSZUG_CHECK_UEBERNAHME_SCHULDEN =
		LMK.parse("TaxStatement.TaxStatementTable.HasLiabiltyAccounts");

	public static final @NonNull LMK ESTEUERAUSZUG_CHECK_UEBERNAHME_WERTSCHRIFTEN =
		LMK.parse("TaxStatement.TaxStatementTable.CheckUebernahmeWertschriften");

	public static final @NonNull LMK BANKSTATEMENT_CHECK_IMPORT_BANKACCOUNT =
		LMK.parse("TaxStatement.TaxStatementTable.CheckImportBankaccount");

	public static final @NonNull LMK ESTEUERAUSZUG_CHECK_UEBERNAHME_SPESEN =
		LMK.parse("TaxStatement.TaxStatementTable.CheckUebernahmeSpesen");

	// Debt tables and their selection checkboxes come in pairs: mortgage debts use PrivatHypo and
	// other private debts use PrivatAutre, with the tables as DMKs and the checkboxes as LMKs.
	public static final @NonNull DMK REAL_MODEL_DETTES_HYPOTECAIRE_TABLE =
		DMK.parse("Schulden.PrivatHypo.Table");
	public static final @NonNull LMK REAL_MODEL_DETTES_HYPOTECAIRE_CHECKBOX =
		LMK.parse("Schulden.Selection.CheckPrivatHypo");
	public static final @NonNull DMK REAL_MODEL_DETTES_AUTRES_TABLE =
		DMK.parse("Schulden.PrivatAutre.Table");
	public static final @NonNull LMK REAL_MODEL_DETTES_AUTRES_CHECKBOX =
		LMK.parse("Schulden.Selection.CheckPrivatAutre");

	// region securities

	// DMK
	public static final @NonNull DMK WERTSCHRIFTEN_KONTI_DMK = DMK.parse("Wertschriften.Konti.Konti");
	// These are the securities tables of the declaration model, all under "Wertschriften". The
	// cost entries table is named FraisAdministatif.
	public static final @NonNull DMK WERTSCHRIFTEN_AKTIEN = DMK.parse("Wertschriften.Aktien.Aktien");
	public static final @NonNull DMK WERTSCHRIFTEN_OBLIGATIONEN = DMK.parse("Wertschriften.Obligationen.Obligationen");
	public static final @NonNull DMK WERTSCHRIFTEN_ABZUEGE = DMK.parse("Wertschriften.Abzuege.FraisAdministatif");
	public static final @NonNull DMK WERTSCHRIFTEN_DIVERSE = DMK.parse("Wertschriften.Diverse.Diverse");
	public static final @NonNull DMK WERTSCHRIFTEN_DA1 = DMK.parse("Wertschriften.AnrechnungDA1.Kapitalertraege");

	// Unlike its neighbours, DA1RUS lives under "Wertschriften.Ergaenzungsblaetter".
	public static final @NonNull DMK WERTSCHRIFTEN_DA1RUS = DMK.parse("Wertschriften.Ergaenzungsblaetter.DA1RUS");

	// These are suffix names, not full paths. Each one appears in a plain form and an FW form, for
	// income and for tax value.
	public static final @NonNull String WERTSCHRIFTEN_KONTI_BANK_DMK_SUFFIX = "Bankname";
	public static final @NonNull String WERTSCHRIFTEN_KONTI_WAEHRUNGSKURS_DMK_SUFFIX = "Waehrungskurs";
	public static final @NonNull String WERTSCHRIFTEN_KONTI_ERTRAG_DMK_SUFFIX = "TotalErtrag";
	public static final @NonNull String WERTSCHRIFTEN_KONTI_ERTRAGFW_DMK_SUFFIX = "TotalErtragFW";
	public static final @NonNull String WERTSCHRIFTEN_KONTI_STEUERWERT_DMK_SUFFIX = "TotalSteuerwert";
	public static final @NonNull String WERTSCHRIFTEN_KONTI_STEUERWERTFW_DMK_SUFFIX = "TotalSteuerwertFW";

	// endregion

	public static final String LAST_FORM_DMK = "Uebersicht.Geschafft";

// --  PDF expert specific
	public static final String SUMMARY_FILE_EXPERT_ITEM_KEY = "Synthese";
	// JUSTIFICATIFS_EXPERT_ITEM_KEY has the same value, "Justificatifs", as JUSTIFICATIFS_NAV_KEY.
	public static final String JUSTIFICATIFS_EXPERT_ITEM_KEY = "Justificatifs";
	public static final String RECAPITULATION_EXPERT_ITEM_KEY = "impot_page1";

	// Upload keys are full paths under "Televersement".
	public static final String UPLOAD_TYPE_DMK = "Televersement.Type";
	public static final String JUSTIFICATIFS_STATE_ITEM = "Televersement.JustificatifState";

	public static final String ENFANTS_TABLE_LMK = "Stammdaten.Enfants.TableEnfants";
	// This key is built by concatenation and resolves to
	// "Stammdaten.Enfants.TableEnfants.Deductions.StateImpressionDetailEnfant".
	public static final String ENFANTS_PRINT_DETAIL_STATE_LMK =
		ENFANTS_TABLE_LMK + ".Deductions.StateImpressionDetailEnfant";

	// These two outline keys end in "#", unlike every other key in this class.
	public static final String ENFANTS_PARENT_OUTLINE_ACCESS_KEY = "decla_page1#";
	public static final String FRAIS_HOME_PARENT_OUTLINE_ACCESS_KEY = "fraismed_page1#";
	// The four print-state items form a two-by-two grid: home handicap or home maladie, each for
	// the Contribuable or the Conjoint.
	public static final String FRAIS_HOME_HANDICAP_CTR_PRINT_STATE_ITEM =
		"Abzuege.HomeHandicapContribuablePrintRowStateItem";
	public static final String FRAIS_HOME_HANDICAP_CJT_PRINT_STATE_ITEM =
		"Abzuege.HomeHandicapConjointPrintRowStateItem";

	public static final String FRAIS_HOME_MALADIE_CTR_PRINT_STATE_ITEM =
		"Abzuege.HomeMaladieContribuablePrintRowStateItem";
	public static final String FRAIS_HOME_MALADIE_CJT_PRINT_STATE_ITEM =
		"Abzuege.HomeMaladieConjointPrintRowStateItem";

	// IMPRESSION_CODE_DI and IMPRESSION_TIMESTAMP use the "ImpressionVariables" root, while
	// IMPRESSION_ADDRESS_JUSTIF uses "Impression".
	public static final String IMPRESSION_CODE_DI = "ImpressionVariables.CodeDI";
	public static final String IMPRESSION_TIMESTAMP = "ImpressionVariables.PrintDate";
	public static final String IMPRESSION_ADDRESS_JUSTIF = "Impression.AdresseJustificatifs";
	// The two LABEL keys are lowercase dotted names under "label.justificatifs.impression", not
	// model paths.
	public static final String LABEL_ADDR_JUSTIF = "label.justificatifs.impression.adresse";
	public static final String LABEL_REPLACE_WITH_ADDRES =
		"label.justificatifs.impression.info";

	// These three flags are model paths under "Stammdaten".
	public static final String IS_SWISS_ID = "Stammdaten.IsSwissID";
	public static final String IS_CODE_DI_LIGHT = "Stammdaten.IsCodeDILight";
	public static final String PORTAL_ROOT_CONTEXT = "Stammdaten.PortalRootContext";

	// The five training types carry codes 1 to 5 in declaration order, from ECOLIER = 1 through
	// AUCUN = 5.
	public enum FormationEnfant {
		ECOLIER(1L), APPRENTI(2L), ETUDIANT(3L), AUTRE(4L), AUCUN(5L);
		public final long code;

		FormationEnfant(long code) {
			this.code = code;
		}

		// the model value matches only if it is a Long equal to the code
		static public FormationEnfant get(Object modelValue) {
			// A null model value skips the search and returns null.
			if (modelValue != null) {
				for (FormationEnfant fe : FormationEnfant.values()) {
					// The long code is boxed to a Long before equals is called. So Long.valueOf(3)
					// returns ETUDIANT, while an Integer 3 or the String "3" match no entry.
					if (modelValue.equals(fe.code)) {
						return fe;
					}
				}
			}
			// Callers receive null both for a null input and for a value that matches no code, and
			// must handle it.
			return null;
		}
	}
}
