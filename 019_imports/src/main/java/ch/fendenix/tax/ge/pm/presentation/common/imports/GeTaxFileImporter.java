/*
 * Carries a prior-period declaration data model into the new one, for an SA variant and an AF
 * variant, on top of the key-by-key import inherited from TaxFileImporter. importOldModelItems
 * first rejects any file whose PeriodeTaxation is not the one expected year. It then runs the
 * inherited import and, depending on the Selection.SA and Selection.AF flags read from the new
 * model, clears AnnexeM losses and rolls the carried-forward loss columns. The overridden
 * storeInNewModel rewrites single values as they are stored: end dates move forward a year, start
 * dates are derived, and AnnexeF codes become rates from which ValFiscale is recomputed.
 */
package ch.fendenix.tax.ge.pm.presentation.common.imports;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.presentation.common.imports.TaxFileImporter;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Keeps two instance flags, selectionSa and selectionAf, which importOldModelItems sets after the
 * inherited import and then uses to choose the post-processing. All other shared state is the
 * static key tables plus the old and new data models reached through the superclass accessors
 * getOldDataModel and getNewDataModel.
 */
public class GeTaxFileImporter extends TaxFileImporter {

	/**
	 * Used only by extractTaxYear, to log a tax period value that cannot be parsed as a Long.
	 */
	private static final Logger log = Logger.getLogger(GeTaxFileImporter.class);
	/**
	 * Tax period item of the SA declaration; importOldModelItems reads it first and falls back to
	 * TAX_YEAR_KEY_AF only when this item is absent from the old model.
	 */
	private static final String TAX_YEAR_KEY = "Declaration.PeriodeTaxation";
	private static final String TAX_YEAR_KEY_AF = "Declaration_af.PeriodeTaxation";
	/**
	 * The only tax period the importer accepts. The check uses Long.equals, so a null year or a
	 * parsed year of another value fails it and raises ImportException.
	 */
	private static final Long TAX_YEAR_EXPECTED = new Long(2008);
	/**
	 * Message code carried by the ImportException thrown when the tax period check fails.
	 */
	private static final String TAX_YEAR_ERROR_CODE = "error.import.steuerjahr";

	/**
	 * Each key table maps a logical key (no table indices) to itself. storeInNewModel compares the
	 * incoming key, with its indices stripped, against the table keys and merges the mapped value
	 * with the indexed key to find the old item that drives the rewrite. The tables are wrapped
	 * unmodifiable, so this static state stays as built during class initialisation.
	 */
	private static final Map DECLA_PAGE_1;
	static {
        // Filled once in the static initialiser and then only reachable through the unmodifiable
        // wrapper, because the local HashMap reference goes out of scope.
        Map m = new HashMap();
		m.put("Declaration.Form1.DateFin", "Declaration.Form1.DateFin");
        DECLA_PAGE_1 = Collections.unmodifiableMap(m);
	}
	/**
	 * AF counterpart of DECLA_PAGE_1; the key differs only in its _af segments, and
	 * storeInNewModel applies the same end-date and start-date rule to it.
	 */
	private static final Map DECLA_AF_PAGE_1;
	static {
        // Built the same way as DECLA_PAGE_1: one identity entry, wrapped unmodifiable.
        Map m = new HashMap();
		m.put("Declaration_af.Form1_af.DateFin", "Declaration_af.Form1_af.DateFin");
        DECLA_AF_PAGE_1 = Collections.unmodifiableMap(m);
	}
	/**
	 * AnnexeF capitalisation-rate keys for the leased and the occupied property. For these,
	 * storeInNewModel replaces the incoming value with a rate chosen by a numeric code in the old
	 * item and recomputes the sibling ValFiscale.
	 */
	private static final Map ANNEXE_F;
	static {
        Map m = new HashMap();
        m.put("AnnexeF.ValeurFiscale.ImmLoueGeneve.TauxCapitalisation",
              "AnnexeF.ValeurFiscale.ImmLoueGeneve.TauxCapitalisation");
        m.put("AnnexeF.ValeurFiscale.ImmOccupeGeneve.TauxCapitalisation",
              "AnnexeF.ValeurFiscale.ImmOccupeGeneve.TauxCapitalisation");
        ANNEXE_F = Collections.unmodifiableMap(m);
	}
	/**
	 * AF counterpart of ANNEXE_F, handled by the _af block of storeInNewModel with the same
	 * code-to-rate rule.
	 */
	private static final Map ANNEXE_F_AF;
	static {
        Map m = new HashMap();
        m.put("AnnexeF_af.ValeurFiscale.ImmLoueGeneve.TauxCapitalisation",
              "AnnexeF_af.ValeurFiscale.ImmLoueGeneve.TauxCapitalisation");
        m.put("AnnexeF_af.ValeurFiscale.ImmOccupeGeneve.TauxCapitalisation",
              "AnnexeF_af.ValeurFiscale.ImmOccupeGeneve.TauxCapitalisation");
        ANNEXE_F_AF = Collections.unmodifiableMap(m);
	}
	/**
	 * Thirty AnnexeJ date keys, Debut and Fin for letters A to E under ForPrincipal,
	 * ForsSecondaires and ForsSpeciaux. Each matching value is replaced by the old date plus one
	 * year.
	 */
	private static final Map ANNEXE_J;
	static {
        Map m = new HashMap();
        m.put("AnnexeJ.AJ.Page1.ForPrincipal.DebutA", "AnnexeJ.AJ.Page1.ForPrincipal.DebutA");
        m.put("AnnexeJ.AJ.Page1.ForPrincipal.DebutB", "AnnexeJ.AJ.Page1.ForPrincipal.DebutB");
        m.put("AnnexeJ.AJ.Page1.ForPrincipal.DebutC", "AnnexeJ.AJ.Page1.ForPrincipal.DebutC");
        m.put("AnnexeJ.AJ.Page1.ForPrincipal.DebutD", "AnnexeJ.AJ.Page1.ForPrincipal.DebutD");
        m.put("AnnexeJ.AJ.Page1.ForPrincipal.DebutE", "AnnexeJ.AJ.Page1.ForPrincipal.DebutE");
        m.put("AnnexeJ.AJ.Page1.ForPrincipal.FinA", "AnnexeJ.AJ.Page1.ForPrincipal.FinA");
        m.put("AnnexeJ.AJ.Page1.ForPrincipal.FinB", "AnnexeJ.AJ.Page1.ForPrincipal.FinB");
        m.put("AnnexeJ.AJ.Page1.ForPrincipal.FinC", "AnnexeJ.AJ.Page1.ForPrincipal.FinC");
        m.put("AnnexeJ.AJ.Page1.ForPrincipal.FinD", "AnnexeJ.AJ.Page1.ForPrincipal.FinD");
        m.put("AnnexeJ.AJ.Page1.ForPrincipal.FinE", "AnnexeJ.AJ.Page1.ForPrincipal.FinE");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.DebutA", "AnnexeJ.AJ.Page1.ForsSecondaires.DebutA");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.DebutB", "AnnexeJ.AJ.Page1.ForsSecondaires.DebutB");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.DebutC", "AnnexeJ.AJ.Page1.ForsSecondaires.DebutC");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.DebutD", "AnnexeJ.AJ.Page1.ForsSecondaires.DebutD");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.DebutE", "AnnexeJ.AJ.Page1.ForsSecondaires.DebutE");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.FinA", "AnnexeJ.AJ.Page1.ForsSecondaires.FinA");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.FinB", "AnnexeJ.AJ.Page1.ForsSecondaires.FinB");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.FinC", "AnnexeJ.AJ.Page1.ForsSecondaires.FinC");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.FinD", "AnnexeJ.AJ.Page1.ForsSecondaires.FinD");
        m.put("AnnexeJ.AJ.Page1.ForsSecondaires.FinE", "AnnexeJ.AJ.Page1.ForsSecondaires.FinE");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.DebutA", "AnnexeJ.AJ.Page1.ForsSpeciaux.DebutA");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.DebutB", "AnnexeJ.AJ.Page1.ForsSpeciaux.DebutB");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.DebutC", "AnnexeJ.AJ.Page1.ForsSpeciaux.DebutC");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.DebutD", "AnnexeJ.AJ.Page1.ForsSpeciaux.DebutD");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.DebutE", "AnnexeJ.AJ.Page1.ForsSpeciaux.DebutE");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.FinA", "AnnexeJ.AJ.Page1.ForsSpeciaux.FinA");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.FinB", "AnnexeJ.AJ.Page1.ForsSpeciaux.FinB");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.FinC", "AnnexeJ.AJ.Page1.ForsSpeciaux.FinC");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.FinD", "AnnexeJ.AJ.Page1.ForsSpeciaux.FinD");
        m.put("AnnexeJ.AJ.Page1.ForsSpeciaux.FinE", "AnnexeJ.AJ.Page1.ForsSpeciaux.FinE");
        ANNEXE_J = Collections.unmodifiableMap(m);
	}
	/**
	 * AF counterpart of ANNEXE_J with the _af segments; the same one-year shift applies.
	 */
	private static final Map ANNEXE_J_AF;
	static {
        Map m = new HashMap();
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutA", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutA");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutB", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutB");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutC", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutC");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutD", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutD");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutE", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutE");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinA", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinA");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinB", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinB");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinC", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinC");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinD", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinD");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinE", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinE");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutA", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutA");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutB", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutB");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutC", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutC");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutD", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutD");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutE", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutE");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinA", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinA");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinB", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinB");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinC", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinC");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinD", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinD");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinE", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinE");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutA", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutA");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutB", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutB");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutC", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutC");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutD", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutD");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutE", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutE");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinA", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinA");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinB", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinB");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinC", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinC");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinD", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinD");
        m.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinE", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinE");
        ANNEXE_J_AF = Collections.unmodifiableMap(m);
	}
	/**
	 * Thirty AnnexeK date keys laid out like ANNEXE_J. storeInNewModel treats them the same way: a
	 * Date in the old item moves forward one year.
	 */
	private static final Map ANNEXE_K;
	static {
        Map m = new HashMap();
        m.put("AnnexeK.AK.Page1.ForPrincipal.DebutA", "AnnexeK.AK.Page1.ForPrincipal.DebutA");
        m.put("AnnexeK.AK.Page1.ForPrincipal.DebutB", "AnnexeK.AK.Page1.ForPrincipal.DebutB");
        m.put("AnnexeK.AK.Page1.ForPrincipal.DebutC", "AnnexeK.AK.Page1.ForPrincipal.DebutC");
        m.put("AnnexeK.AK.Page1.ForPrincipal.DebutD", "AnnexeK.AK.Page1.ForPrincipal.DebutD");
        m.put("AnnexeK.AK.Page1.ForPrincipal.DebutE", "AnnexeK.AK.Page1.ForPrincipal.DebutE");
        m.put("AnnexeK.AK.Page1.ForPrincipal.FinA", "AnnexeK.AK.Page1.ForPrincipal.FinA");
        m.put("AnnexeK.AK.Page1.ForPrincipal.FinB", "AnnexeK.AK.Page1.ForPrincipal.FinB");
        m.put("AnnexeK.AK.Page1.ForPrincipal.FinC", "AnnexeK.AK.Page1.ForPrincipal.FinC");
        m.put("AnnexeK.AK.Page1.ForPrincipal.FinD", "AnnexeK.AK.Page1.ForPrincipal.FinD");
        m.put("AnnexeK.AK.Page1.ForPrincipal.FinE", "AnnexeK.AK.Page1.ForPrincipal.FinE");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.DebutA", "AnnexeK.AK.Page1.ForsSecondaires.DebutA");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.DebutB", "AnnexeK.AK.Page1.ForsSecondaires.DebutB");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.DebutC", "AnnexeK.AK.Page1.ForsSecondaires.DebutC");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.DebutD", "AnnexeK.AK.Page1.ForsSecondaires.DebutD");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.DebutE", "AnnexeK.AK.Page1.ForsSecondaires.DebutE");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.FinA", "AnnexeK.AK.Page1.ForsSecondaires.FinA");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.FinB", "AnnexeK.AK.Page1.ForsSecondaires.FinB");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.FinC", "AnnexeK.AK.Page1.ForsSecondaires.FinC");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.FinD", "AnnexeK.AK.Page1.ForsSecondaires.FinD");
        m.put("AnnexeK.AK.Page1.ForsSecondaires.FinE", "AnnexeK.AK.Page1.ForsSecondaires.FinE");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.DebutA", "AnnexeK.AK.Page1.ForsSpeciaux.DebutA");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.DebutB", "AnnexeK.AK.Page1.ForsSpeciaux.DebutB");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.DebutC", "AnnexeK.AK.Page1.ForsSpeciaux.DebutC");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.DebutD", "AnnexeK.AK.Page1.ForsSpeciaux.DebutD");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.DebutE", "AnnexeK.AK.Page1.ForsSpeciaux.DebutE");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.FinA", "AnnexeK.AK.Page1.ForsSpeciaux.FinA");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.FinB", "AnnexeK.AK.Page1.ForsSpeciaux.FinB");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.FinC", "AnnexeK.AK.Page1.ForsSpeciaux.FinC");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.FinD", "AnnexeK.AK.Page1.ForsSpeciaux.FinD");
        m.put("AnnexeK.AK.Page1.ForsSpeciaux.FinE", "AnnexeK.AK.Page1.ForsSpeciaux.FinE");
        ANNEXE_K = Collections.unmodifiableMap(m);
	}
	/**
	 * AF counterpart of ANNEXE_K; the one-year shift is applied in the _af block of
	 * storeInNewModel.
	 */
	private static final Map ANNEXE_K_AF;
	static {
        Map m = new HashMap();
        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutA", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutA");
        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutB", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutB");
        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutC", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutC");
        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutD", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutD");
        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutE", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutE");
        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinA", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinA");
        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinB", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinB");
        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinC", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinC");
        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinD", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinD");
        m.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinE", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinE");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutA", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutA");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutB", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutB");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutC", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutC");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutD", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutD");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutE", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutE");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinA", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinA");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinB", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinB");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinC", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinC");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinD", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinD");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinE", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinE");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutA", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutA");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutB", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutB");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutC", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutC");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutD", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutD");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutE", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutE");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinA", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinA");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinB", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinB");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinC", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinC");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinD", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinD");
        m.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinE", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinE");
        ANNEXE_K_AF = Collections.unmodifiableMap(m);
	}
	/**
	 * Boolean items looked up in the new model after the inherited import; a missing item or a
	 * non-Boolean value leaves the matching flag unchanged.
	 */
	private static final String SELECTION_SA = "Selection.SA";
	private static final String SELECTION_AF = "Selection.AF";

	/**
	 * Both flags start false, so an instance whose new model lacks the selection items skips both
	 * post-processing branches.
	 */
	private boolean selectionSa;
	private boolean selectionAf;

    /**
     * Only hands the import context to the superclass; the flags stay false until
     * importOldModelItems reads them.
     */
    public GeTaxFileImporter(final ImportContext ctx) {
        super(ctx);
    }

    /**
     * Importiert die Daten aus der alten XM datei
     */
	@Override
    protected void importOldModelItems() throws ImportException {
		// Stays null unless a period item is found and its value parses, and a null then fails the
		// equality check below.
		Long taxYear = null;
        ModelItemDTO taxYearItem = (ModelItemDTO) getOldDataModel().get(TAX_YEAR_KEY);
        ModelItemDTO taxYearItem_af = (ModelItemDTO) getOldDataModel().get(TAX_YEAR_KEY_AF);

        // The SA item wins when both exist. The AF item is consulted only when the SA item is
        // absent, not when the SA item is present with an empty value.
        if (taxYearItem != null) {
        	Object value = taxYearItem.getValue();
        	taxYear = extractTaxYear(value);
        } else if (taxYearItem_af != null) {
        	Object value = taxYearItem_af.getValue();
        	taxYear = extractTaxYear(value);
        }

		// TAX_YEAR_EXPECTED.equals(null) is false, so a missing or unparsable year also takes the
		// else branch.
		if (TAX_YEAR_EXPECTED.equals(taxYear)) {
			// The inherited import must run first: the selection flags and every post-processing
			// step below read values from the new model that this call fills.
			super.importOldModelItems();

			// Example: a Boolean.TRUE value sets selectionSa to true, while a String "true" fails
			// the instanceof test and leaves the field as it was.
			ModelItemDTO saItem = (ModelItemDTO)getNewDataModel().get(SELECTION_SA);
			if (saItem != null && saItem.getValue() != null && (saItem.getValue() instanceof Boolean)) {
				selectionSa = ((Boolean) saItem.getValue()).booleanValue();
			}

			ModelItemDTO afItem = (ModelItemDTO)getNewDataModel().get(SELECTION_AF);
			if (afItem != null && afItem.getValue() != null && (afItem.getValue() instanceof Boolean)) {
				selectionAf = ((Boolean) afItem.getValue()).booleanValue();
			}

			// The SA and AF branches are independent; with both flags set, both run, SA first, and
			// each works only on its own keys.
			if (selectionSa) {
				// Daten aus der Annexe M loeschen
				deleteDataFromAnnexeM();

				// Verlustuerbtraege von SA uebernehmen
				traitePertesFiscalesSA_ICC();
		        traitePertesFiscalesSA_IFD();
			}
			if (selectionAf) {
				// Verlustuerbtraege von AF uebernehmen
				traitePertesFiscalesAF_ICC();
		        traitePertesFiscalesAF_IFD();
			}
		} else {
			// No data has been imported when this is thrown, because the inherited import runs
			// only in the accepted branch.
			throw new ImportException(TAX_YEAR_ERROR_CODE);
		}
	}

	/**
	 * Parses the given object into a tax year long value.
	 *
	 * @param value
	 *
	 * @return Long value of the corresponding tax year.
	 */
	private Long extractTaxYear(final Object value) {
		// Returns a Long unchanged; any other value goes through toString and Long.valueOf.
		// Example: Integer 42 gives "42" and then 42L, while Double 42.0 gives "42.0", which
		// Long.valueOf rejects, so a warning is logged and null comes back. A null input returns
		// null without logging.
		Long retValue = null;

		if(value != null) {
			if(value instanceof Long) {
				retValue = (Long)value;
			} else {
				try {
					retValue = Long.valueOf(value.toString());
				} catch (Exception e) {
					// The exception is logged and swallowed; the caller sees only null, and
					// importOldModelItems then reports the tax period error code.
					log.warn("tax year conversion failed", e);
					retValue = null;
				}
			}
		}

		return retValue;
	}

	/**
	 * Overrides the superclass hook that writes one value under key into the new model. The eight
	 * key tables are scanned in turn; when the key's logical form matches an entry, the old item
	 * at the merged key decides whether value is replaced by a clone with derived content. Derived
	 * sibling fields (DateDeb, ValFiscale) are written directly through super.storeInNewModel,
	 * which bypasses this override, and whatever value holds at the end is stored once under the
	 * original key.
	 */
	@Override
    protected void storeInNewModel(final String key, ModelItemDTO value) throws ImportException {
        // The table keys carry no indices, so the comparison uses this stripped form; the
        // unmodified key is still used for the merged lookup and for the final store.
        String logicModelKey = EngineUtil.removeTableIndices(key);

        // Datum fin -> Datum fin
        Iterator declaPage1Keys = DECLA_PAGE_1.keySet().iterator();
        // A table holds each key once, so at most one entry matches logicModelKey and at most one
        // branch body runs per table.
        while (declaPage1Keys.hasNext()) {
            String current = (String) declaPage1Keys.next();
            if (logicModelKey.equals(current)) {
                String lmk = (String) DECLA_PAGE_1.get(current);
                // The old item is read at the key merged from the table value and the incoming
                // key, not at the key being stored.
                String dmk = EngineUtil.mergeModelKey(lmk, key);
                ModelItemDTO mi = (ModelItemDTO) getOldDataModel().get(dmk);
                // A missing old item, a null value or a value that is not a Date leaves both
                // DateDeb and the incoming value unchanged.
                if(mi != null && mi.getValue() != null){
                	Object dateObj = mi.getValue();
                	if (dateObj instanceof Date) {

                		// Datum debut -> Datum debut
                	     String dmkDateDebut = EngineUtil.removeLastKeyPart(dmk) + ".DateDeb";
                	     ModelItemDTO miDateDebut = (ModelItemDTO) getOldDataModel().get(dmkDateDebut);
                	     // DateDeb is written only when the old model already holds that item,
                	     // because the new item is built by clone on the old one with only the
                	     // value replaced.
                	     if(miDateDebut != null){
                	         miDateDebut = miDateDebut.clone(addDay((Date) dateObj,1));
                             // Written through super, so this override and its key tables are not
                             // applied to the DateDeb key again.
                             super.storeInNewModel(dmkDateDebut, miDateDebut);
                	     }

                    	// Datum fin
                        value = value.clone(addYear((Date)dateObj,1));
                	}
                }
            }
        }


        // AnnexeF: bewohnt in GF -> taux capi
        Iterator annexeFKeys = ANNEXE_F.keySet().iterator();
        // For a matching capitalisation-rate key, the rate is replaced and ValFiscale is
        // recomputed in the same pass.
        while (annexeFKeys.hasNext()) {
            String current = (String) annexeFKeys.next();
            if (logicModelKey.equals(current)) {
                String lmk = (String) ANNEXE_F.get(current);
                String dmk = EngineUtil.mergeModelKey(lmk, key);
                // Old item that holds the numeric code selecting the capitalisation rate.
                ModelItemDTO mi = (ModelItemDTO) getOldDataModel().get(dmk);

                // ValeurLocative -> ValeurFiscale
                String dmkValLocative = EngineUtil.removeLastKeyPart(dmk) + ".ValLocative";
                ModelItemDTO miValLocative = (ModelItemDTO) getOldDataModel().get(dmkValLocative);
                String dmkValFiscale = EngineUtil.removeLastKeyPart(dmk) + ".ValFiscale";
                ModelItemDTO miValFiscale = (ModelItemDTO) getOldDataModel().get(dmkValFiscale);


                if(mi != null && mi.getValue() != null){
                	Object idObj = mi.getValue();
                	// For a Long code, 1 and 5 give 4.96, 2 and 6 give 6.37, 3 and 7 give 7, and 4
                	// and 8 give 5.46; any other whole number leaves value as it arrived.
                	if (idObj instanceof Long){
                		Long longValue = (Long)idObj;
                		long lValue = longValue.longValue();
                		if(lValue == 1 ){
                			value = value.clone(new Double(4.96));
                		}else if(lValue == 2 ){
                			value = value.clone(new Double(6.37));
                		}else if(lValue == 3 ){
                			value = value.clone(new Double(7));
                		}else if(lValue == 4 ){
                			value = value.clone(new Double(5.46));
                		}else if(lValue == 5 ){
                			value = value.clone(new Double(4.96));
                		}else if(lValue == 6 ){
                			value = value.clone(new Double(6.37));
                		}else if(lValue == 7 ){
                			value = value.clone(new Double(7));
                		}else if(lValue == 8 ){
                			value = value.clone(new Double(5.46));
                		}else if(lValue == 5.56 ){
                			value = value.clone(new Double(5.46));
                		}else if(lValue == 6.75 ){
                			value = value.clone(new Double(6.37));
                		}

                	} else if (idObj instanceof Double){
                		Double doubleValue = (Double)idObj;
                		// The Double code is compared with its full value.
                		double dValue = doubleValue.doubleValue();
                		if(dValue == 1 ){
                			value = value.clone(new Double(4.96));
                		}else if(dValue == 2 ){
                			value = value.clone(new Double(6.37));
                		}else if(dValue == 3 ){
                			value = value.clone(new Double(7));
                		}else if(dValue == 4 ){
                			value = value.clone(new Double(5.46));
                		}else if(dValue == 5 ){
                			value = value.clone(new Double(4.96));

                		}else if(dValue == 6 ){
                			value = value.clone(new Double(6.37));
                		}else if(dValue == 7 ){
                			value = value.clone(new Double(7));
                		}else if(dValue == 8 ){
                			value = value.clone(new Double(5.46));
                		}else if(dValue == 5.56 ){
                			value = value.clone(new Double(5.46));
                		}else if(dValue == 6.75 ){
                			value = value.clone(new Double(6.37));
                		}

                	}
                }

                // Valeur fiscale CC
                Double tauxObj = null;
                Long valLocObj = null;

            	if(miValFiscale != null && miValLocative != null && value != null) {
            		tauxObj = (Double)value.getValue();
                    valLocObj = (Long)miValLocative.getValue();
            	}

            	// A null rate or a null ValLocative value skips the recomputation, so nothing is
            	// stored for ValFiscale from this block.
            	if(tauxObj != null && valLocObj != null) {
                    double taux = tauxObj.doubleValue();
        			long valLoc = valLocObj.longValue();
        			// A zero rate clears ValFiscale instead of dividing by zero.
        			if(taux != 0.0) {
        				// Rounds ValLocative divided by the rate, times 100, to the nearest whole
        				// number. Example: ValLocative 10000 with rate 4.96 gives 10000 / 4.96 =
        				// 2016.129..., times 100 = 201612.9..., stored as 201613.
        				long result = new Double(Math.round(valLoc / taux * 100)).longValue();
        				miValFiscale = miValFiscale.clone(new Long(result));
        			} else {
        				miValFiscale = miValFiscale.clone(null);
        			}
                    // Stored at once through super, apart from the final store of the rate value
                    // itself at the end of the method.
                    super.storeInNewModel(dmkValFiscale, miValFiscale);
            	}
            }
        }



        // AnnexeJ: debut -> Datum fin
        Iterator annexeJKeys = ANNEXE_J.keySet().iterator();
        // A matching AnnexeJ date takes its new content only from the old item at the merged key:
        // a Date there moves forward one year, anything else leaves value unchanged.
        while (annexeJKeys.hasNext()) {
            String current = (String) annexeJKeys.next();
            if (logicModelKey.equals(current)) {
                String lmk = (String) ANNEXE_J.get(current);
                String dmk = EngineUtil.mergeModelKey(lmk, key);
                ModelItemDTO mi = (ModelItemDTO) getOldDataModel().get(dmk);
                if(mi != null && mi.getValue() != null){
                	Object dateObj = mi.getValue();
                	if (dateObj instanceof Date) {
                		// addYear keeps month and day where the target year allows it;
                		// Calendar.add clamps a 29 February to 28 February in a non-leap year.
                		value = value.clone(addYear((Date)dateObj,1));
                	}
                }
            }
        }

        // AnnexeK: debut -> Datum fin
        Iterator annexeKKeys = ANNEXE_K.keySet().iterator();
        // Same one-year shift as AnnexeJ, for the AnnexeK date keys.
        while (annexeKKeys.hasNext()) {
            String current = (String) annexeKKeys.next();
            if (logicModelKey.equals(current)) {
                String lmk = (String) ANNEXE_K.get(current);
                String dmk = EngineUtil.mergeModelKey(lmk, key);
                ModelItemDTO mi = (ModelItemDTO) getOldDataModel().get(dmk);
                if(mi != null && mi.getValue() != null){
                	Object dateObj = mi.getValue();
                	if (dateObj instanceof Date) {
                		value = value.clone(addYear((Date)dateObj,1));
                	}
                }
            }
        }



        //****************************************************************
        //*  AF
        //****************************************************************
        // Datum fin -> Datum fin
        Iterator declaAfPage1Keys = DECLA_AF_PAGE_1.keySet().iterator();
        // Same DateFin and DateDeb rule as the SA block, applied to the _af end-date key.
        while (declaAfPage1Keys.hasNext()) {
            String current = (String) declaAfPage1Keys.next();
            if (logicModelKey.equals(current)) {
                String lmk = (String) DECLA_AF_PAGE_1.get(current);
                String dmk = EngineUtil.mergeModelKey(lmk, key);
                ModelItemDTO mi = (ModelItemDTO) getOldDataModel().get(dmk);
                if(mi != null && mi.getValue() != null){
                	Object dateObj = mi.getValue();
                	if (dateObj instanceof Date) {

                		// Datum debut -> Datum debut
                	     String dmkDateDebut = EngineUtil.removeLastKeyPart(dmk) + ".DateDeb";
                	     // Built from the old DateDeb item under the _af parent key; it is written
                	     // only when that item exists.
                	     ModelItemDTO miDateDebut = (ModelItemDTO) getOldDataModel().get(dmkDateDebut);
                	     if(miDateDebut != null){
                	         miDateDebut = miDateDebut.clone(addDay((Date) dateObj,1));
                             super.storeInNewModel(dmkDateDebut, miDateDebut);
                	     }

                    	//Datum fin
                        value = value.clone(addYear((Date)dateObj,1));
                	}
                }
            }
        }


        // AnnexeF: bewohnt in GF -> taux capi
        Iterator annexeFAfKeys = ANNEXE_F_AF.keySet().iterator();
        // Same code-to-rate and ValFiscale rule as the SA block, for the _af capitalisation-rate
        // keys.
        while (annexeFAfKeys.hasNext()) {
            String current = (String) annexeFAfKeys.next();
            if (logicModelKey.equals(current)) {
                String lmk = (String) ANNEXE_F_AF.get(current);
                String dmk = EngineUtil.mergeModelKey(lmk, key);
                ModelItemDTO mi = (ModelItemDTO) getOldDataModel().get(dmk);

                // ValeurLocative -> ValeurFiscale
                String dmkValLocative = EngineUtil.removeLastKeyPart(dmk) + ".ValLocative";
                ModelItemDTO miValLocative = (ModelItemDTO) getOldDataModel().get(dmkValLocative);
                String dmkValFiscale = EngineUtil.removeLastKeyPart(dmk) + ".ValFiscale";
                ModelItemDTO miValFiscale = (ModelItemDTO) getOldDataModel().get(dmkValFiscale);


                if(mi != null && mi.getValue() != null){
                	Object idObj = mi.getValue();
                	// Here the Double code is compared with its full value, as in the SA block.
                	// The codes 1 to 8 map to the same rates as for SA.
                	if (idObj instanceof Double){
                		Double doubleValue = (Double)idObj;
                		double dValue = doubleValue.doubleValue();
                		if(dValue == 1 ){
                			value = value.clone(new Double(4.96));
                		}else if(dValue == 2 ){
                			value = value.clone(new Double(6.37));
                		}else if(dValue == 3 ){
                			value = value.clone(new Double(7));
                		}else if(dValue == 4 ){
                			value = value.clone(new Double(5.46));
                		}else if(dValue == 5 ){
                			value = value.clone(new Double(4.96));
                		}else if(dValue == 6 ){
                			value = value.clone(new Double(6.37));
                		}else if(dValue == 7 ){
                			value = value.clone(new Double(7));
                		}else if(dValue == 8 ){
                			value = value.clone(new Double(5.46));
                		}else if(dValue == 6.75 ){
                			value = value.clone(new Double(6.37));
                		}else if(dValue == 5.56){
                			value = value.clone(new Double(5.46));
                		}

                	} else if (idObj instanceof Long){
                		// The Long code is widened to double before the comparisons; whole codes 1
                		// to 8 map to the same rates as in the Double branch, and any other whole
                		// number leaves value unchanged.
                		Long longValue = (Long)idObj;
                		double lValue = longValue.doubleValue();
                		if(lValue == 1 ){
                			value = value.clone(new Double(4.96));
                		}else if(lValue == 2 ){
                			value = value.clone(new Double(6.37));
                		}else if(lValue == 3 ){
                			value = value.clone(new Double(7));
                		}else if(lValue == 4 ){
                			value = value.clone(new Double(5.46));
                		}else if(lValue == 5 ){
                			value = value.clone(new Double(4.96));
                		}else if(lValue == 6 ){
                			value = value.clone(new Double(6.37));
                		}else if(lValue == 7 ){
                			value = value.clone(new Double(7));
                		}else if(lValue == 8 ){
                			value = value.clone(new Double(5.46));
                		}
                		if(lValue == 6.75 ){
                			value = value.clone(new Double(6.37));
                		}
                		if(lValue == 5.56 ){
                			value = value.clone(new Double(5.46));
                		}

                	}
                }

                // Valeur fiscale CC
                Double tauxObj = null;
                Long valLocObj = null;

            	// Same guards as the SA block: both old sibling items and a non-null value are
            	// needed before the rate and ValLocative are read.
            	if(miValFiscale != null && miValLocative != null && value != null) {
            		tauxObj = (Double)value.getValue();
                    valLocObj = (Long)miValLocative.getValue();
            	}

            	if(tauxObj != null && valLocObj != null) {
                    double taux = tauxObj.doubleValue();
        			long valLoc = valLocObj.longValue();
        			if(taux != 0.0) {
        				// Same rounding as the SA block: ValLocative divided by the rate, times
        				// 100, rounded to a whole number.
        				long result = new Double(Math.round(valLoc / taux * 100)).longValue();
        				miValFiscale = miValFiscale.clone(new Long(result));
        			} else {
        				miValFiscale = miValFiscale.clone(null);
        			}
                    super.storeInNewModel(dmkValFiscale, miValFiscale);
            	}
            }
        }



        // AnnexeJ: debut -> Datum fin
        Iterator annexeJAfKeys = ANNEXE_J_AF.keySet().iterator();
        // Same one-year shift for the _af AnnexeJ date keys.
        while (annexeJAfKeys.hasNext()) {
            String current = (String) annexeJAfKeys.next();
            if (logicModelKey.equals(current)) {
                String lmk = (String) ANNEXE_J_AF.get(current);
                String dmk = EngineUtil.mergeModelKey(lmk, key);
                ModelItemDTO mi = (ModelItemDTO) getOldDataModel().get(dmk);
                if(mi != null && mi.getValue() != null){
                	Object dateObj = mi.getValue();
                	if (dateObj instanceof Date) {
                		value = value.clone(addYear((Date)dateObj,1));
                	}
                }
            }
        }

        // AnnexeK: debut -> Datum fin
        Iterator annexeKAfKeys = ANNEXE_K_AF.keySet().iterator();
        // Same one-year shift for the _af AnnexeK date keys.
        while (annexeKAfKeys.hasNext()) {
            String current = (String) annexeKAfKeys.next();
            if (logicModelKey.equals(current)) {
                String lmk = (String) ANNEXE_K_AF.get(current);
                String dmk = EngineUtil.mergeModelKey(lmk, key);
                ModelItemDTO mi = (ModelItemDTO) getOldDataModel().get(dmk);
                if(mi != null && mi.getValue() != null){
                	Object dateObj = mi.getValue();
                	if (dateObj instanceof Date) {
                		value = value.clone(addYear((Date)dateObj,1));
                	}
                }
            }
        }

        // Wert in Neue Datei speichern
        super.storeInNewModel(key, value);
    }

	/**
	 * Clears AnnexeM carried-forward loss fields in the new model when the old model reports a
	 * positive taxable profit in the AnnexeM 10.1 field. Only the new model changes; the old model
	 * is just read. It is called only in the SA branch, after the inherited import.
	 */
	private void deleteDataFromAnnexeM() throws ImportException {
		// Nine loss categories for each of seven prior years, 63 keys in all, listed year by year.
		ArrayList AnnexeM_PertesFiscales = new ArrayList();

		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins1NonImposableSuisse");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins1NonImposableCanton");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins1ActiviteFinanciereHoldingExempte");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins1ActiviteFinanciereDroitCommun");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins1ActiviteFinanciere15Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins1ActiviteFinanciere2_5Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins1ActiviteCommercialeDroitCommun");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins1ActiviteCommerciale20Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins1ActiviteCommercialeAutre");

		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins2NonImposableSuisse");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins2NonImposableCanton");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins2ActiviteFinanciereHoldingExempte");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins2ActiviteFinanciereDroitCommun");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins2ActiviteFinanciere15Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins2ActiviteFinanciere2_5Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins2ActiviteCommercialeDroitCommun");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins2ActiviteCommerciale20Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins2ActiviteCommercialeAutre");

		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins3NonImposableSuisse");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins3NonImposableCanton");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins3ActiviteFinanciereHoldingExempte");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins3ActiviteFinanciereDroitCommun");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins3ActiviteFinanciere15Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins3ActiviteFinanciere2_5Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins3ActiviteCommercialeDroitCommun");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins3ActiviteCommerciale20Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins3ActiviteCommercialeAutre");

		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins4NonImposableSuisse");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins4NonImposableCanton");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins4ActiviteFinanciereHoldingExempte");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins4ActiviteFinanciereDroitCommun");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins4ActiviteFinanciere15Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins4ActiviteFinanciere2_5Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins4ActiviteCommercialeDroitCommun");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins4ActiviteCommerciale20Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins4ActiviteCommercialeAutre");

		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins5NonImposableSuisse");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins5NonImposableCanton");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins5ActiviteFinanciereHoldingExempte");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins5ActiviteFinanciereDroitCommun");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins5ActiviteFinanciere15Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins5ActiviteFinanciere2_5Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins5ActiviteCommercialeDroitCommun");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins5ActiviteCommerciale20Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins5ActiviteCommercialeAutre");

		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins6NonImposableSuisse");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins6NonImposableCanton");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins6ActiviteFinanciereHoldingExempte");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins6ActiviteFinanciereDroitCommun");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins6ActiviteFinanciere15Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins6ActiviteFinanciere2_5Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins6ActiviteCommercialeDroitCommun");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins6ActiviteCommerciale20Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins6ActiviteCommercialeAutre");

		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins7NonImposableSuisse");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins7NonImposableCanton");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins7ActiviteFinanciereHoldingExempte");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins7ActiviteFinanciereDroitCommun");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins7ActiviteFinanciere15Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins7ActiviteFinanciere2_5Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins7ActiviteCommercialeDroitCommun");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins7ActiviteCommerciale20Pct");
		AnnexeM_PertesFiscales.add("AnnexeM.Page2.PertesFiscales.PerteAnneeMoins7ActiviteCommercialeAutre");

		// 10.1 - Benefice total impostable - activite CH
		String ANNEXE_M_10_1 = "AnnexeM.Page2.TransfertCategorie.BeneficeNetTotalCantonTotalImposableCanton";
		// Stays null for a missing item, a null value or a non-Long value, and then no loss field
		// is cleared.
		Long champ_10_1  = null;
        ModelItemDTO item_10_1 = (ModelItemDTO) getOldDataModel().get(ANNEXE_M_10_1);
        if(item_10_1 != null){
        	Object champ_10_1_Obj = item_10_1.getValue();
        	if(champ_10_1_Obj != null && champ_10_1_Obj instanceof Long){
        		champ_10_1 = (Long) champ_10_1_Obj;
        	}
        	// A profit of zero or less keeps every loss field as imported.
        	if(champ_10_1 != null && champ_10_1.longValue() > 0){

        		// die Pertes fiscales löschen
		        Iterator pertesIterator = AnnexeM_PertesFiscales.iterator();
				while (pertesIterator.hasNext()) {
					String key = (String) pertesIterator.next();
					// Keys are read from the new model, so this relies on the inherited import
					// having copied them; items that are missing or already empty are not
					// rewritten.
					ModelItemDTO item = (ModelItemDTO) getNewDataModel().get(key);
		            if(item != null && item.getValue() != null){
		            	// The cleared item is a clone with a null value, stored through super so
		            	// the key tables in storeInNewModel are not applied.
		            	item = item.clone(null);
		            	super.storeInNewModel(key, item);
		            }
				}
        	}
        }


	}

	/**
	 * Adds the previous period's AttributionRL to ReserveGeneraleICC, stores the sum and clears
	 * AttributionRL. Example: ReserveGeneraleICC 50000 and AttributionRL 7000 give 57000, and
	 * AttributionRL becomes empty; a sum of 0 empties the reserve field instead of storing 0.
	 */
	private void importReservesGenerales() throws ImportException {
		String RESERVES_LEGALES_PERIODE_PRECEDENTE = "Declaration.Form3.UtilisationBenefice.AttributionRL";
		String RESERVES_GENERALES_ICC = "Declaration.Form3.CapitalPropre.ReserveGeneraleICC";

		// Both amounts come from the old model; the new-model item only takes part in the
		// all-absent check below.
		ModelItemDTO miReservesICC = (ModelItemDTO)getOldDataModel().get(RESERVES_GENERALES_ICC);
		ModelItemDTO miReservesPeriodePrecedente = (ModelItemDTO)getOldDataModel().get(RESERVES_LEGALES_PERIODE_PRECEDENTE);
		ModelItemDTO miReservesICCNew = (ModelItemDTO) getNewDataModel().get(RESERVES_GENERALES_ICC);

		// Returns early only when all three items are absent; if any one exists, the reserve field
		// is rewritten.
		if(miReservesICC == null && miReservesPeriodePrecedente == null && miReservesICCNew == null) {
			return; // nichts machen
		}

		// A missing or non-Long reserve value counts as 0, so the sum is then just the
		// attribution.
		long newValue = 0;
		if(miReservesICC != null && miReservesICC.getValue() != null){
			Object reservesICC_obj = miReservesICC.getValue();
			if(reservesICC_obj instanceof Long){

				newValue = ((Long) reservesICC_obj).longValue();

			}
		}

		if(miReservesPeriodePrecedente != null && miReservesPeriodePrecedente.getValue() != null){
			Object reservesPeriodePrecedente_obj = miReservesPeriodePrecedente.getValue();

			// Adds the attribution amount to the reserve amount taken from the old model.
			newValue += ((Long) reservesPeriodePrecedente_obj).longValue();

			// Beträge löschen
			miReservesPeriodePrecedente = miReservesPeriodePrecedente.clone(null);
			// Written through super, so storeInNewModel's key tables are not applied to this key.
			super.storeInNewModel(RESERVES_LEGALES_PERIODE_PRECEDENTE, miReservesPeriodePrecedente);
		}

		// neuen Wert setzen
		if(newValue != 0){
			miReservesICCNew = miReservesICC.clone(new Long(newValue));
		} else {
			miReservesICCNew = miReservesICC.clone(null);
		}

		// Wert in Neue Datei speichern
		super.storeInNewModel(RESERVES_GENERALES_ICC, miReservesICCNew);

	}

	/**
	 * Same procedure as importReservesGenerales, for AttributionRS and ReservesStatuairesICC: the
	 * attribution is added to the reserve, the attribution field is cleared and a sum of 0 empties
	 * the reserve field.
	 */
	private void importReservesStatutaires() throws ImportException {
		String RESERVES_STATUTAIRES_PERIODE_PRECEDENTE = "Declaration.Form3.UtilisationBenefice.AttributionRS";
		String RESERVES_STATUTAIRES_ICC = "Declaration.Form3.CapitalPropre.ReservesStatuairesICC";

		ModelItemDTO miReservesICC = (ModelItemDTO)getOldDataModel().get(RESERVES_STATUTAIRES_ICC);
		ModelItemDTO miReservesPeriodePrecedente = (ModelItemDTO)getOldDataModel().get(RESERVES_STATUTAIRES_PERIODE_PRECEDENTE);
		ModelItemDTO miReservesICCNew = (ModelItemDTO) getNewDataModel().get(RESERVES_STATUTAIRES_ICC);

		// Returns early only when all three items are absent; otherwise the reserve field is
		// rewritten.
		if(miReservesICC == null && miReservesPeriodePrecedente == null && miReservesICCNew == null) {
			return; // nichts machen
		}

		long newValue = 0;
		if(miReservesICC != null && miReservesICC.getValue() != null){
			Object reservesICC_obj = miReservesICC.getValue();
			if(reservesICC_obj instanceof Long){

				newValue = ((Long) reservesICC_obj).longValue();

			}
		}

		if(miReservesPeriodePrecedente != null && miReservesPeriodePrecedente.getValue() != null){
			Object reservesPeriodePrecedente_obj = miReservesPeriodePrecedente.getValue();

			// Adds the statutory attribution to the reserve amount read from the old model.
			newValue += ((Long) reservesPeriodePrecedente_obj).longValue();

			// Beträge löschen
			miReservesPeriodePrecedente = miReservesPeriodePrecedente.clone(null);
			super.storeInNewModel(RESERVES_STATUTAIRES_PERIODE_PRECEDENTE, miReservesPeriodePrecedente);
		}

		// neuen Wert setzen
		if(newValue != 0){
			miReservesICCNew = miReservesICC.clone(new Long(newValue));
		} else {
			miReservesICCNew = miReservesICC.clone(null);
		}

		// Wert in Neue Datei speichern
		super.storeInNewModel(RESERVES_STATUTAIRES_ICC, miReservesICCNew);

	}

	/**
	 * traite les pertes fiscales reportees
	 *
	 */
	private void traitePertesFiscalesSA_ICC() throws ImportException {
		// Binds the SA ICC fiscal result and its seven loss columns, N-1 to N-7, to
		// setPertesFiscales; the three sibling methods differ only in these keys.
		String RESULTAT_FISCAL = "Declaration.Form2.ResultatFiscalICC";
		String EXERCICE_MOINS_1 = "Declaration.Form4.PertesReportees.ExerciceNMoinsUnICC";
		String EXERCICE_MOINS_2 = "Declaration.Form4.PertesReportees.ExerciceNMoinsDeuxICC";
		String EXERCICE_MOINS_3 = "Declaration.Form4.PertesReportees.ExerciceNMoinsTroisICC";
		String EXERCICE_MOINS_4 = "Declaration.Form4.PertesReportees.ExerciceNMoinsQuatreICC";
		String EXERCICE_MOINS_5 = "Declaration.Form4.PertesReportees.ExerciceNMoinsCinqICC";
		String EXERCICE_MOINS_6 = "Declaration.Form4.PertesReportees.ExerciceNMoinsSixICC";
		String EXERCICE_MOINS_7 = "Declaration.Form4.PertesReportees.ExerciceNMoinsSeptICC";

		setPertesFiscales(RESULTAT_FISCAL,
				EXERCICE_MOINS_1,
				EXERCICE_MOINS_2,
				EXERCICE_MOINS_3,
				EXERCICE_MOINS_4,
				EXERCICE_MOINS_5,
				EXERCICE_MOINS_6,
				EXERCICE_MOINS_7
				);
	}

	/**
	 * Same roll for the SA IFD loss columns, with the IFD fiscal result of Form2.
	 */
	private void traitePertesFiscalesSA_IFD() throws ImportException {
		String RESULTAT_FISCAL = "Declaration.Form2.ResultatFiscalIFD";
		String EXERCICE_MOINS_1 = "Declaration.Form4.PertesReportees.ExerciceNMoinsUnIFD";
		String EXERCICE_MOINS_2 = "Declaration.Form4.PertesReportees.ExerciceNMoinsDeuxIFD";
		String EXERCICE_MOINS_3 = "Declaration.Form4.PertesReportees.ExerciceNMoinsTroisIFD";
		String EXERCICE_MOINS_4 = "Declaration.Form4.PertesReportees.ExerciceNMoinsQuatreIFD";
		String EXERCICE_MOINS_5 = "Declaration.Form4.PertesReportees.ExerciceNMoinsCinqIFD";
		String EXERCICE_MOINS_6 = "Declaration.Form4.PertesReportees.ExerciceNMoinsSixIFD";
		String EXERCICE_MOINS_7 = "Declaration.Form4.PertesReportees.ExerciceNMoinsSeptIFD";

		setPertesFiscales(RESULTAT_FISCAL,
				EXERCICE_MOINS_1,
				EXERCICE_MOINS_2,
				EXERCICE_MOINS_3,
				EXERCICE_MOINS_4,
				EXERCICE_MOINS_5,
				EXERCICE_MOINS_6,
				EXERCICE_MOINS_7
				);
	}

	/**
	 * Same roll for the AF ICC loss columns, using the ICC result under Form2_af.ResultatFiscal.
	 */
	private void traitePertesFiscalesAF_ICC() throws ImportException {
		String RESULTAT_FISCAL = "Declaration_af.Form2_af.ResultatFiscal.ResultatFiscalICC";
		String EXERCICE_MOINS_1 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsUnICC";
		String EXERCICE_MOINS_2 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsDeuxICC";
		String EXERCICE_MOINS_3 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsTroisICC";
		String EXERCICE_MOINS_4 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsQuatreICC";
		String EXERCICE_MOINS_5 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsCinqICC";
		String EXERCICE_MOINS_6 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsSixICC";
		String EXERCICE_MOINS_7 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsSeptICC";

		setPertesFiscales(RESULTAT_FISCAL,
				EXERCICE_MOINS_1,
				EXERCICE_MOINS_2,
				EXERCICE_MOINS_3,
				EXERCICE_MOINS_4,
				EXERCICE_MOINS_5,
				EXERCICE_MOINS_6,
				EXERCICE_MOINS_7
				);
	}

	/**
	 * Same roll for the AF IFD loss columns, using the IFD result under Form2_af.ResultatFiscal.
	 */
	private void traitePertesFiscalesAF_IFD() throws ImportException {
		String RESULTAT_FISCAL = "Declaration_af.Form2_af.ResultatFiscal.ResultatFiscalIFD";
		String EXERCICE_MOINS_1 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsUnIFD";
		String EXERCICE_MOINS_2 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsDeuxIFD";
		String EXERCICE_MOINS_3 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsTroisIFD";
		String EXERCICE_MOINS_4 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsQuatreIFD";
		String EXERCICE_MOINS_5 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsCinqIFD";
		String EXERCICE_MOINS_6 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsSixIFD";
		String EXERCICE_MOINS_7 = "Declaration_af.Form4_af.PertesReportees.ExerciceNMoinsSeptIFD";

		setPertesFiscales(RESULTAT_FISCAL,
				EXERCICE_MOINS_1,
				EXERCICE_MOINS_2,
				EXERCICE_MOINS_3,
				EXERCICE_MOINS_4,
				EXERCICE_MOINS_5,
				EXERCICE_MOINS_6,
				EXERCICE_MOINS_7
				);
	}

	/**
	 * Rolls the carried-forward losses one period on, using the old file's fiscal result as the
	 * profit that absorbs them. The result and the lapsing N-7 loss come from the old model, while
	 * the columns N-1 to N-7 come from the new model. A positive result empties N-1, absorbs the
	 * lapsed loss, then absorbs the columns from N-7 down to N-2; a zero or negative result flips
	 * the sign of N-1. Nothing changes if the result item or its value is missing.
	 */
	private void setPertesFiscales(final String resultatFiscal,
			final String m_1,
			final String m_2,
			final String m_3,
			final String m_4,
			final String m_5,
			final String m_6,
			final String m_7
			) throws ImportException{

		// Fiscal result from the old file; a non-Long value counts as 0 and so takes the
		// non-positive branch.
		ModelItemDTO miResultatFiscal = (ModelItemDTO)getOldDataModel().get(resultatFiscal);

		// Columns are read from the new model, so this must run after the inherited import has
		// copied them.
		ModelItemDTO miMoins_1 = (ModelItemDTO)getNewDataModel().get(m_1);
		ModelItemDTO miMoins_2 = (ModelItemDTO)getNewDataModel().get(m_2);
		ModelItemDTO miMoins_3 = (ModelItemDTO)getNewDataModel().get(m_3);
		ModelItemDTO miMoins_4 = (ModelItemDTO)getNewDataModel().get(m_4);
		ModelItemDTO miMoins_5 = (ModelItemDTO)getNewDataModel().get(m_5);
		ModelItemDTO miMoins_6 = (ModelItemDTO)getNewDataModel().get(m_6);
		ModelItemDTO miMoins_7 = (ModelItemDTO)getNewDataModel().get(m_7);

		// Verlust N-7 aus der alten Datei verfaellt
		ModelItemDTO miPertePerdue = (ModelItemDTO)getOldDataModel().get(m_7);

		// Missing or non-Long amounts count as 0, so an absent column absorbs nothing and the
		// whole remainder passes to the next column.
		long lResultatFiscal = 0;
		long lPerteMoins_1   = 0;
		long lPerteMoins_2   = 0;
		long lPerteMoins_3   = 0;
		long lPerteMoins_4   = 0;
		long lPerteMoins_5   = 0;
		long lPerteMoins_6   = 0;
		long lPerteMoins_7   = 0;
		long lPertePerdue   = 0;

		//Resultat Fiscal einlesen
		if(miResultatFiscal != null && miResultatFiscal.getValue() != null){
			Object ResultatFiscal_obj = miResultatFiscal.getValue();
			if(ResultatFiscal_obj instanceof Long){

				lResultatFiscal = ((Long) ResultatFiscal_obj).longValue();

			}

			// Only a strictly positive result absorbs losses.
			if(lResultatFiscal > 0) {

				// miMoins_1: Wenn Resultat positiv ==> Alles löschen
			    if(miMoins_1 != null){
			    	// N-1 is emptied whenever the result is positive, even when the item held no
			    	// value.
			    	miMoins_1 = miMoins_1.clone(null);
		            super.storeInNewModel(m_1, miMoins_1);
			    }

			    if(miMoins_2 != null && miMoins_2.getValue() != null){
					Object PerteMoins_2_obj = miMoins_2.getValue();
					if(PerteMoins_2_obj instanceof Long){
						lPerteMoins_2 = ((Long) PerteMoins_2_obj).longValue();
					}
			    }

			    if(miMoins_3 != null && miMoins_3.getValue() != null){
					Object PerteMoins_3_obj = miMoins_3.getValue();
					if(PerteMoins_3_obj instanceof Long){
						lPerteMoins_3 = ((Long) PerteMoins_3_obj).longValue();
					}
			    }

			    if(miMoins_4 != null && miMoins_4.getValue() != null){
					Object PerteMoins_4_obj = miMoins_4.getValue();
					if(PerteMoins_4_obj instanceof Long){
						lPerteMoins_4 = ((Long) PerteMoins_4_obj).longValue();
					}
			    }

			    if(miMoins_5 != null && miMoins_5.getValue() != null){
					Object PerteMoins_5_obj = miMoins_5.getValue();
					if(PerteMoins_5_obj instanceof Long){
						lPerteMoins_5 = ((Long) PerteMoins_5_obj).longValue();
					}
			    }

			    if(miMoins_6 != null && miMoins_6.getValue() != null){
					Object PerteMoins_6_obj = miMoins_6.getValue();
					if(PerteMoins_6_obj instanceof Long){
						lPerteMoins_6 = ((Long) PerteMoins_6_obj).longValue();
					}
			    }

			    if(miMoins_7 != null && miMoins_7.getValue() != null){
					Object PerteMoins_7_obj = miMoins_7.getValue();
					if(PerteMoins_7_obj instanceof Long){
						lPerteMoins_7 = ((Long) PerteMoins_7_obj).longValue();
					}
			    }

			    // Only this amount is taken from the old N-7 item; the new N-7 column is read
			    // separately above.
			    if(miPertePerdue != null && miPertePerdue.getValue() != null){
					Object PertePerdue_obj = miPertePerdue.getValue();
					if(PertePerdue_obj instanceof Long){
						lPertePerdue = ((Long) PertePerdue_obj).longValue();
					}
			    }

			    // Resultat - miPertePerdue
			    long solde = lResultatFiscal - lPertePerdue;

			    // If the lapsed loss already uses up the whole result, no column besides N-1 is
			    // touched.
			    if(solde > 0) {

			    	//miMoins_7
				    solde = solde - lPerteMoins_7;
				    // A remainder of exactly 0 still empties the column and moves on; the next
				    // column then sees 0 minus its amount, and its whole amount is kept.
				    if(solde >= 0){
				    	// alles löschen
				    	if(miMoins_7 != null){
					    	miMoins_7 = miMoins_7.clone(null);
				    		super.storeInNewModel(m_7, miMoins_7);
				    	}

				    	//miMoins_6
					    solde = solde - lPerteMoins_6;
					    // Reached only when N-7 was fully absorbed; the same test repeats for each
					    // younger column.
					    if(solde >= 0){
					    	// alles löschen
					    	if(miMoins_6 != null){
						    	miMoins_6 = miMoins_6.clone(null);
					    		super.storeInNewModel(m_6, miMoins_6);
					    	}

							//miMoins_5
						    solde = solde - lPerteMoins_5;
						    // N-5 is considered only after N-7 and N-6 were both fully absorbed.
						    if(solde >= 0){
						    	// alles löschen
						    	if(miMoins_5 != null){
							    	miMoins_5 = miMoins_5.clone(null);
						    		super.storeInNewModel(m_5, miMoins_5);
						    	}

								//miMoins_4
							    solde = solde - lPerteMoins_4;
							    // N-4 is considered only after the three older columns were fully
							    // absorbed.
							    if(solde >= 0){
							    	// alles löschen
							    	if(miMoins_4 != null){
								    	miMoins_4 = miMoins_4.clone(null);
							    		super.storeInNewModel(m_4, miMoins_4);
							    	}

									//miMoins_3
								    solde = solde - lPerteMoins_3;
								    // N-3 is considered only after N-7 to N-4 were fully absorbed.
								    if(solde >= 0){
								    	// alles löschen
								    	if(miMoins_3 != null){
									    	miMoins_3 = miMoins_3.clone(null);
								    		super.storeInNewModel(m_3, miMoins_3);
								    	}

										//miMoins_2
									    solde = solde - lPerteMoins_2;
									    // N-2 is the last column that can absorb anything; N-1 was
									    // already emptied above.
									    if(solde >= 0){
									    	// alles löschen
									    	if(miMoins_2 != null){
										    	miMoins_2 = miMoins_2.clone(null);
									    		super.storeInNewModel(m_2, miMoins_2);
									    	}

									    } else { // solde < 0
									    	// solde * -1 stores the part of N-2 that the result
									    	// could not absorb, as a positive amount.
									    	if(miMoins_2 != null){
										    	miMoins_2 = miMoins_2.clone(new Long(solde * -1));
									    		super.storeInNewModel(m_2, miMoins_2);
									    	}
									    }


								    } else { // solde < 0
								    	// Keeps the unabsorbed part of N-3 and leaves N-2 as
								    	// imported.
								    	if (miMoins_3 != null){
									    	miMoins_3 = miMoins_3.clone(new Long(solde * -1));
								    		super.storeInNewModel(m_3, miMoins_3);
								    	}
								    }


							    } else { // solde < 0
							    	// Keeps the unabsorbed part of N-4 and leaves N-3 and N-2 as
							    	// imported.
							    	if(miMoins_4 != null){
								    	miMoins_4 = miMoins_4.clone(new Long(solde * -1));
							    		super.storeInNewModel(m_4, miMoins_4);
							    	}
							    }

						    } else { // solde < 0
						    	// Keeps the unabsorbed part of N-5; the younger columns N-4 to N-2
						    	// are not touched.
						    	if(miMoins_5 != null){
							    	miMoins_5 = miMoins_5.clone(new Long(solde * -1));
						    		super.storeInNewModel(m_5, miMoins_5);
						    	}
						    }

					    } else { // solde < 0
					    	// Keeps the unabsorbed part of N-6; N-5 to N-2 are not touched.
					    	if(miMoins_6 != null){
						    	miMoins_6 = miMoins_6.clone(new Long(solde * -1));
					    		super.storeInNewModel(m_6, miMoins_6);
					    	}
					    }

				    } else { // solde < 0
				    	// The first column that cannot be fully absorbed keeps only its remainder,
				    	// and the nesting stops there. Example: a remainder of 50 against an N-7
				    	// of 300 gives -250 and stores 250 in N-7.
				    	if(miMoins_7 != null){
					    	miMoins_7 = miMoins_7.clone(new Long(solde * -1));
				    		super.storeInNewModel(m_7, miMoins_7);
				    	}
				    }


			    }

			} else { // Wenn Resultat negativ oder 0
				// Example: an N-1 value of -5000 is stored as 5000, and a positive value changes
				// sign the same way; a missing or non-Long N-1 is left alone.
				Object PerteMoins_1_obj = miMoins_1 != null ? miMoins_1.getValue() : null;
				if(PerteMoins_1_obj instanceof Long){
					lPerteMoins_1 = ((Long) PerteMoins_1_obj).longValue();

					// Betrag auf positiv umsetzen
					miMoins_1 = miMoins_1.clone(new Long(lPerteMoins_1 * -1));
					super.storeInNewModel(m_1, miMoins_1);
				}
			}
		}
	}

	/**
	 * Shifts date by nbreAnnee years through GregorianCalendar in the default time zone, keeping
	 * the time of day. Example: the last day of year Y becomes the last day of Y+1.
	 */
	private Date addYear(final java.util.Date date, final int nbreAnnee) {
        // A fresh calendar on each call, so nothing is shared between calls.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, nbreAnnee);
        return calendar.getTime();
   }

	/**
	 * Returns the given date moved forward by nbreJour days, computed on
	 * calendarFinExercicePrecedent; storeInNewModel uses it with 1 to derive DateDeb from the
	 * previous DateFin.
	 */
	private Date addDay(java.util.Date dateFinExercicePrecedent, final int nbreJour) {
		Calendar calendarFinExercicePrecedent = new GregorianCalendar();
		calendarFinExercicePrecedent.setTime(dateFinExercicePrecedent);
        Calendar calFinPeriodePrecedente = new GregorianCalendar();
        calFinPeriodePrecedente.set(2009, 11, 31);

        calendarFinExercicePrecedent.setTime(dateFinExercicePrecedent);
        // Calendar.add on DAY_OF_YEAR carries into the next year, so the last day of a year plus
        // one day gives the first day of the following year.
        calendarFinExercicePrecedent.add(Calendar.DAY_OF_YEAR, nbreJour);
        if( calendarFinExercicePrecedent.get(Calendar.YEAR)  != calFinPeriodePrecedente.get(Calendar.YEAR) ||
            calendarFinExercicePrecedent.get(Calendar.MONTH) != calFinPeriodePrecedente.get(Calendar.MONTH)||
            calendarFinExercicePrecedent.get(Calendar.DATE)  != calFinPeriodePrecedente.get(Calendar.DATE))
        {
            dateFinExercicePrecedent = addYear(dateFinExercicePrecedent, 1);
       	}
       	return calendarFinExercicePrecedent.getTime();
   }

}
