/*
 * Holds the string keys that name categories of model elements, plus the bounds of the zpv number
 * range and the case id used for load tests.
 */
package ch.fendenix.tax.be.np.integration.util;

public class Constants {

  /**
   * Konstanten, um auf Kategorien von Modellelementen zuzugreifen.
   * z.B. getItemModelElement(key, Constants.GEMEINDE)
   */
  public static final String GEMEINDE = "gemeinde";
  /**
   * Each value is the category name passed to a model element lookup, as in the example above, so
   * changing a value changes which category is read.
   */
  public static final String GEMEINDE_PRO_KANTON = "gemeindeProKanton";
  public static final String KANTON = "kanton";
  public static final String TARIF = "tarif";
  public static final String WAEHRUNGEN = "waehrungen";
  public static final String WAEHRUNGS_KURS = "waehrungskurs";
  public static final String WAEHRUNGEN_ISO_CODES = "waehrungenIsoCodes";
  public static final String CONSTANTS = "constants";
  public static final String CONFIGURATIONS = "configurations";
  public static final String STEUERSATZ = "steuersatz";
  public static final String VALOR = "valor";
  public static final String KANTONSSTEUERRABATT = "kantonssteuerrabatt";
  public static final String GEMEINDE_ADRESSEN = "gemeindeAdressen";

  /**
   * Bereich der zpv-nummern fuer Lasttests
   */
  public static final int LOADTEST_MAX_ZPV_NUMBER = 5000;
  /**
   * With LOADTEST_MAX_ZPV_NUMBER this bounds load test zpv numbers to the span 1 to 5000.
   */
  public static final int LOADTEST_MIN_ZPV_NUMBER = 1;
  public static final int LOADTEST_CASE_ID = 9;

}
