/*
 * Adapts the generic import of a tax file so that it accepts only files whose tax period equals
 * the configured previous year, and otherwise fails with an error code. Any call to
 * storeInNewModel on this object goes through an override. When the key is the first form's
 * closing date, the override rolls that date forward one year and derives a start date from it.
 * After the base import, two selection flags read from the new model decide which carried-forward
 * loss tables are rebuilt. Losses are offset against the old taxable result from oldest to newest,
 * then each table is aged by one year; Annexe M loss fields may also be emptied.
 */
package ch.fendenix.tax.ge.pm.presentation.common.imports;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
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
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Importer class to import data of older tax-programs
 */
public class GeTaxFileImporter extends TaxFileImporter {

    /**
     * Shared by all instances. It records a missing tax period at error level and a failed period
     * conversion at warn level.
     */
    private static final Logger LOG = LoggerFactory.getLogger(GeTaxFileImporter.class);

    private static String fileDir = (System.getProperty("project.base.dir") != null
        ? (System.getProperty("project.base.dir") + "/")
        : "") + "config/cd/resources/";

    /**
     * Keys of the tax period in the old model. The plain key is tried first, and the _af key only
     * when no item exists under the plain one.
     */
    private static final String TAX_YEAR_KEY = "Declaration.PeriodeTaxation";
    private static final String TAX_YEAR_KEY_AF = "Declaration_af.PeriodeTaxation";
    /**
     * Code of the ImportException raised when the period cannot be converted or differs from the
     * configured previous year.
     */
    private static final String TAX_YEAR_NOT_VORJAHR_ERROR_CODE = "error.import.tax.year.not.vorjahr";

    private static final String DECLARATION_FORM4 = "Declaration.Form4";
    private static final String DECLARATION_FORM4_AF = "Declaration_af.Form4_af";
    private static final String DECLARATION_FORM2_AF = "Declaration_af.Form2_af";
    private static final String DECLARATION_FORM2_SA = "Declaration.Form2";
    private static final String ANNEXE_E = "AnnexeE";
    private static final String ANNEXE_F = "AnnexeF";
    private static final String ANNEXE_G = "AnnexeG";
    private static final String ANNEXE_F_AF = "AnnexeF_af";
    private static final String ANNEXE_J_AJ = "AnnexeJ.AJ";
    private static final String ANNEXE_J_AJ_AF = "AnnexeJ_af.AJ_af";
    private static final String ANNEXE_K_AK = "AnnexeK.AK";
    private static final String ANNEXE_K_AK_AF = "AnnexeK_af.AK_af";
    private static final String ANNEXE_M_PAGE2_PERTES_FISCALES = "AnnexeM.Page2.PertesFiscales";

    private static final String PERTES_REPORTEES = ".PertesReportees";
    private static final String RESULTAT_FISCAL = ".ResultatFiscal";
    private static final String IMM_LOUE_GENEVE = ".ImmLoueGeneve";
    private static final String IMM_OCCUPE_GENEVE = ".ImmOccupeGeneve";
    private static final String VALEUR_FISCALE = ".ValeurFiscale";
    private static final String TAUX_CAPITALISATION = ".TauxCapitalisation";
    private static final String FOR_PRINCIPAL = ".ForPrincipal";
    private static final String FORS_SECONDAIRES = ".ForsSecondaires";
    private static final String FORS_SPECIAUX = ".ForsSpeciaux";
    private static final String PAGE1 = ".Page1";
    private static final String PAGE1_AF = ".Page1_af";
    private static final String DEBUT_A = ".DebutA";
    private static final String DEBUT_B = ".DebutB";
    private static final String DEBUT_C = ".DebutC";
    private static final String DEBUT_D = ".DebutD";
    private static final String DEBUT_E = ".DebutE";
    private static final String FIN_A = ".FinA";
    private static final String FIN_B = ".FinB";
    private static final String FIN_C = ".FinC";
    private static final String FIN_D = ".FinD";
    private static final String FIN_E = ".FinE";

    /**
     * Boolean keys read from the new model after the base import. Selection.SA enables the Annexe
     * M clean-up and the two Form2 loss tables. Selection.AF enables the two Declaration_af loss
     * tables.
     */
    private static final String SELECTION_SA = "Selection.SA";
    private static final String SELECTION_AF = "Selection.AF";

    /**
     * Written by importOldModelItems only when the matching item holds a Boolean. Otherwise the
     * field keeps its earlier value, which is false on a fresh instance.
     */
    private boolean selectionSa;
    private boolean selectionAf;

    /**
     * Identity maps keyed by the index-free closing-date key. updateDeclaPage1 acts only when a
     * stored key, with its table indices removed, equals one of these keys, and then uses the
     * mapped value to address the old model.
     */
    private static final Map<String, String> DECLA_PAGE1_MAP;
    private static final Map<String, String> DECLA_PAGE1_AF_MAP;
    private static final Map<String, String> ANNEXE_F_MAP;
    private static final Map<String, String> ANNEXE_F_AF_MAP;
    private static final Map<String, String> ANNEXE_J_MAP;
    private static final Map<String, String> ANNEXE_J_AF_MAP;
    private static final Map<String, String> ANNEXE_K_MAP;
    private static final Map<String, String> ANNEXE_K_AF_MAP;

    static {
        // Each map is filled once during class initialisation and exposed only through an
        // unmodifiable view, so the key sets iterated by storeInNewModel cannot change at run
        // time.
        Map<String, String> declaPage1Map = new HashMap<>();
        declaPage1Map.put("Declaration.Form1.DateFin", "Declaration.Form1.DateFin");
        DECLA_PAGE1_MAP = Collections.unmodifiableMap(declaPage1Map);
        Map<String, String> declaPage1AfMap = new HashMap<>();
        declaPage1AfMap.put("Declaration_af.Form1_af.DateFin", "Declaration_af.Form1_af.DateFin");
        DECLA_PAGE1_AF_MAP = Collections.unmodifiableMap(declaPage1AfMap);
        Map<String, String> annexeFMap = new HashMap<>();
        annexeFMap.put("AnnexeF.ValeurFiscale.ImmLoueGeneve.TauxCapitalisation", "AnnexeF.ValeurFiscale.ImmLoueGeneve.TauxCapitalisation");
        annexeFMap.put("AnnexeF.ValeurFiscale.ImmOccupeGeneve.TauxCapitalisation", "AnnexeF.ValeurFiscale.ImmOccupeGeneve.TauxCapitalisation");
        ANNEXE_F_MAP = Collections.unmodifiableMap(annexeFMap);
        Map<String, String> annexeFAfMap = new HashMap<>();
        annexeFAfMap.put("AnnexeF_af.ValeurFiscale.ImmLoueGeneve.TauxCapitalisation", "AnnexeF_af.ValeurFiscale.ImmLoueGeneve.TauxCapitalisation");
        annexeFAfMap.put("AnnexeF_af.ValeurFiscale.ImmOccupeGeneve.TauxCapitalisation", "AnnexeF_af.ValeurFiscale.ImmOccupeGeneve.TauxCapitalisation");
        ANNEXE_F_AF_MAP = Collections.unmodifiableMap(annexeFAfMap);
        Map<String, String> annexeJMap = new HashMap<>();
        annexeJMap.put("AnnexeJ.AJ.Page1.ForPrincipal.DebutA", "AnnexeJ.AJ.Page1.ForPrincipal.DebutA");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForPrincipal.DebutB", "AnnexeJ.AJ.Page1.ForPrincipal.DebutB");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForPrincipal.DebutC", "AnnexeJ.AJ.Page1.ForPrincipal.DebutC");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForPrincipal.DebutD", "AnnexeJ.AJ.Page1.ForPrincipal.DebutD");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForPrincipal.DebutE", "AnnexeJ.AJ.Page1.ForPrincipal.DebutE");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForPrincipal.FinA", "AnnexeJ.AJ.Page1.ForPrincipal.FinA");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForPrincipal.FinB", "AnnexeJ.AJ.Page1.ForPrincipal.FinB");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForPrincipal.FinC", "AnnexeJ.AJ.Page1.ForPrincipal.FinC");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForPrincipal.FinD", "AnnexeJ.AJ.Page1.ForPrincipal.FinD");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForPrincipal.FinE", "AnnexeJ.AJ.Page1.ForPrincipal.FinE");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSecondaires.DebutA", "AnnexeJ.AJ.Page1.ForsSecondaires.DebutA");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSecondaires.DebutB", "AnnexeJ.AJ.Page1.ForsSecondaires.DebutB");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSecondaires.DebutC", "AnnexeJ.AJ.Page1.ForsSecondaires.DebutC");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSecondaires.DebutD", "AnnexeJ.AJ.Page1.ForsSecondaires.DebutD");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSecondaires.DebutE", "AnnexeJ.AJ.Page1.ForsSecondaires.DebutE");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSecondaires.FinA", "AnnexeJ.AJ.Page1.ForsSecondaires.FinA");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSecondaires.FinB", "AnnexeJ.AJ.Page1.ForsSecondaires.FinB");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSecondaires.FinC", "AnnexeJ.AJ.Page1.ForsSecondaires.FinC");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSecondaires.FinD", "AnnexeJ.AJ.Page1.ForsSecondaires.FinD");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSecondaires.FinE", "AnnexeJ.AJ.Page1.ForsSecondaires.FinE");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSpeciaux.DebutA", "AnnexeJ.AJ.Page1.ForsSpeciaux.DebutA");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSpeciaux.DebutB", "AnnexeJ.AJ.Page1.ForsSpeciaux.DebutB");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSpeciaux.DebutC", "AnnexeJ.AJ.Page1.ForsSpeciaux.DebutC");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSpeciaux.DebutD", "AnnexeJ.AJ.Page1.ForsSpeciaux.DebutD");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSpeciaux.DebutE", "AnnexeJ.AJ.Page1.ForsSpeciaux.DebutE");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSpeciaux.FinA", "AnnexeJ.AJ.Page1.ForsSpeciaux.FinA");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSpeciaux.FinB", "AnnexeJ.AJ.Page1.ForsSpeciaux.FinB");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSpeciaux.FinC", "AnnexeJ.AJ.Page1.ForsSpeciaux.FinC");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSpeciaux.FinD", "AnnexeJ.AJ.Page1.ForsSpeciaux.FinD");
        annexeJMap.put("AnnexeJ.AJ.Page1.ForsSpeciaux.FinE", "AnnexeJ.AJ.Page1.ForsSpeciaux.FinE");
        ANNEXE_J_MAP = Collections.unmodifiableMap(annexeJMap);
        Map<String, String> annexeJAfMap = new HashMap<>();
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutA", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutA");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutB", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutB");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutC", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutC");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutD", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutD");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutE", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.DebutE");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinA", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinA");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinB", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinB");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinC", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinC");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinD", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinD");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinE", "AnnexeJ_af.AJ_af.Page1_af.ForPrincipal.FinE");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutA", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutA");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutB", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutB");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutC", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutC");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutD", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutD");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutE", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.DebutE");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinA", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinA");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinB", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinB");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinC", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinC");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinD", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinD");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinE", "AnnexeJ_af.AJ_af.Page1_af.ForsSecondaires.FinE");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutA", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutA");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutB", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutB");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutC", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutC");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutD", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutD");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutE", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.DebutE");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinA", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinA");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinB", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinB");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinC", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinC");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinD", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinD");
        annexeJAfMap.put("AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinE", "AnnexeJ_af.AJ_af.Page1_af.ForsSpeciaux.FinE");
        ANNEXE_J_AF_MAP = Collections.unmodifiableMap(annexeJAfMap);
        Map<String, String> annexeKMap = new HashMap<>();
        annexeKMap.put("AnnexeK.AK.Page1.ForPrincipal.DebutA", "AnnexeK.AK.Page1.ForPrincipal.DebutA");
        annexeKMap.put("AnnexeK.AK.Page1.ForPrincipal.DebutB", "AnnexeK.AK.Page1.ForPrincipal.DebutB");
        annexeKMap.put("AnnexeK.AK.Page1.ForPrincipal.DebutC", "AnnexeK.AK.Page1.ForPrincipal.DebutC");
        annexeKMap.put("AnnexeK.AK.Page1.ForPrincipal.DebutD", "AnnexeK.AK.Page1.ForPrincipal.DebutD");
        annexeKMap.put("AnnexeK.AK.Page1.ForPrincipal.DebutE", "AnnexeK.AK.Page1.ForPrincipal.DebutE");
        annexeKMap.put("AnnexeK.AK.Page1.ForPrincipal.FinA", "AnnexeK.AK.Page1.ForPrincipal.FinA");
        annexeKMap.put("AnnexeK.AK.Page1.ForPrincipal.FinB", "AnnexeK.AK.Page1.ForPrincipal.FinB");
        annexeKMap.put("AnnexeK.AK.Page1.ForPrincipal.FinC", "AnnexeK.AK.Page1.ForPrincipal.FinC");
        annexeKMap.put("AnnexeK.AK.Page1.ForPrincipal.FinD", "AnnexeK.AK.Page1.ForPrincipal.FinD");
        annexeKMap.put("AnnexeK.AK.Page1.ForPrincipal.FinE", "AnnexeK.AK.Page1.ForPrincipal.FinE");
        annexeKMap.put("AnnexeK.AK.Page1.ForsSecondaires.DebutA", "AnnexeK.AK.Page1.ForsSecondaires.DebutA");
        annexeKMap.put("AnnexeK.AK.Page1.ForsSecondaires.DebutB", "AnnexeK.AK.Page1.ForsSecondaires.DebutB");
        annexeKMap.put("AnnexeK.AK.Page1.ForsSecondaires.DebutC", "AnnexeK.AK.Page1.ForsSecondaires.DebutC");
        annexeKMap.put("AnnexeK.AK.Page1.ForsSecondaires.DebutD", "AnnexeK.AK.Page1.ForsSecondaires.DebutD");
        annexeKMap.put("AnnexeK.AK.Page1.ForsSecondaires.DebutE", "AnnexeK.AK.Page1.ForsSecondaires.DebutE");
        annexeKMap.put("AnnexeK.AK.Page1.ForsSecondaires.FinA", "AnnexeK.AK.Page1.ForsSecondaires.FinA");
        annexeKMap.put("AnnexeK.AK.Page1.ForsSecondaires.FinB", "AnnexeK.AK.Page1.ForsSecondaires.FinB");
        annexeKMap.put("AnnexeK.AK.Page1.ForsSecondaires.FinC", "AnnexeK.AK.Page1.ForsSecondaires.FinC");
        annexeKMap.put("AnnexeK.AK.Page1.ForsSecondaires.FinD", "AnnexeK.AK.Page1.ForsSecondaires.FinD");
        annexeKMap.put("AnnexeK.AK.Page1.ForsSecondaires.FinE", "AnnexeK.AK.Page1.ForsSecondaires.FinE");
        annexeKMap.put("AnnexeK.AK.Page1.ForsSpeciaux.DebutA", "AnnexeK.AK.Page1.ForsSpeciaux.DebutA");
        annexeKMap.put("AnnexeK.AK.Page1.ForsSpeciaux.DebutB", "AnnexeK.AK.Page1.ForsSpeciaux.DebutB");
        annexeKMap.put("AnnexeK.AK.Page1.ForsSpeciaux.DebutC", "AnnexeK.AK.Page1.ForsSpeciaux.DebutC");
        annexeKMap.put("AnnexeK.AK.Page1.ForsSpeciaux.DebutD", "AnnexeK.AK.Page1.ForsSpeciaux.DebutD");
        annexeKMap.put("AnnexeK.AK.Page1.ForsSpeciaux.DebutE", "AnnexeK.AK.Page1.ForsSpeciaux.DebutE");
        annexeKMap.put("AnnexeK.AK.Page1.ForsSpeciaux.FinA", "AnnexeK.AK.Page1.ForsSpeciaux.FinA");
        annexeKMap.put("AnnexeK.AK.Page1.ForsSpeciaux.FinB", "AnnexeK.AK.Page1.ForsSpeciaux.FinB");
        annexeKMap.put("AnnexeK.AK.Page1.ForsSpeciaux.FinD", "AnnexeK.AK.Page1.ForsSpeciaux.FinD");
        annexeKMap.put("AnnexeK.AK.Page1.ForsSpeciaux.FinE", "AnnexeK.AK.Page1.ForsSpeciaux.FinE");
        ANNEXE_K_MAP = Collections.unmodifiableMap(annexeKMap);
        Map<String, String> annexeKAfMap = new HashMap<>();
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutA", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutA");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutB", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutB");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutC", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutC");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutD", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutD");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutE", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.DebutE");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinA", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinA");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinB", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinB");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinC", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinC");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinD", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinD");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinE", "AnnexeK_af.AK_af.Page1_af.ForPrincipal.FinE");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutA", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutA");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutB", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutB");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutC", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutC");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutD", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutD");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutE", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.DebutE");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinA", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinA");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinB", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinB");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinC", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinC");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinD", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinD");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinE", "AnnexeK_af.AK_af.Page1_af.ForsSecondaires.FinE");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutA", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutA");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutB", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutB");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutC", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutC");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutD", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutD");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutE", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.DebutE");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinA", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinA");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinB", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinB");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinC", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinC");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinD", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinD");
        annexeKAfMap.put("AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinE", "AnnexeK_af.AK_af.Page1_af.ForsSpeciaux.FinE");
        ANNEXE_K_AF_MAP = Collections.unmodifiableMap(annexeKAfMap);
    }

    /**
     * The context is only handed to the base importer; no state of this class depends on it.
     */
    public GeTaxFileImporter(ImportContext ctx) {
        super(ctx);
    }

    /**
     * Additional importing rules
     */
    @Override
    protected void importOldModelItems() throws ImportException {
        // Configured previous year. The imported file must declare exactly this period for any
        // data to be taken over.
        final Long lastYear = (long) ApplicationConfig.getInstance().getVorjahr();
        Long taxYear = null;

        // Both period lookups read the old model, i.e. the file being imported, not the model
        // being built.
        ModelItemDTO taxYearItem =
            getOldDataModel().get(TAX_YEAR_KEY);
        ModelItemDTO taxYearItemAF =
            getOldDataModel().get(TAX_YEAR_KEY_AF);
        // When both keys are present, the plain period wins. When neither is present, the check
        // below is passed by assuming the previous year, and only the error log records this.
        if (taxYearItem != null) {
            Object value = taxYearItem.getValue();
            taxYear = extractTaxYear(value);
        } else if (taxYearItemAF != null) {
            Object value = taxYearItemAF.getValue();
            taxYear = extractTaxYear(value);
        } else {
            taxYear = (long) ApplicationConfig.getInstance().getVorjahr();
            LOG.error("Failed to retrieve current tax year in imported tax file, assuming default: " + taxYear);
        }

        // Long.equals returns false for a null argument, so a period that extractTaxYear could not
        // convert also ends in the ImportException below. No data is imported in that case.
        if (lastYear.equals(taxYear)) {

            // The oap setting, true when unset, picks which base import overload runs. The base
            // import must finish before the flags are read, because they are taken from the new
            // model.
            if (TaxmeConfig.getBoolean("oap", true)) {
                super.importOldModelItems(true);
            } else {
                super.importOldModelItems();
            }
            // A missing item or a non-Boolean value leaves the flag untouched.
            ModelItemDTO saItem = getNewDataModel().get(SELECTION_SA);
            if (saItem != null && saItem.getValue() instanceof Boolean) {
                selectionSa = (boolean) saItem.getValue();
            }
            ModelItemDTO afItem = getNewDataModel().get(SELECTION_AF);
            if (afItem != null && afItem.getValue() instanceof Boolean) {
                selectionAf = (boolean) afItem.getValue();
            }
            // For SA, Annexe M is handled before the ICC and then the IFD table are rebuilt. If
            // both flags are set, all four tables are processed, each by the same
            // setPertesFiscales routine on its own keys.
            if (selectionSa) {
                deleteDataFromAnnexeM();
                traitePertesFiscalesSAICC();
                traitePertesFiscalesSAIFD();
            }
            if (selectionAf) {
                traitePertesFiscalesAFICC();
                traitePertesFiscalesAFIFD();
            }
        } else {
            throw new ImportException(TAX_YEAR_NOT_VORJAHR_ERROR_CODE);
        }
    }

    /**
     * Converts the stored period to a Long. A Long is returned as is; any other value goes through
     * toString and Long.valueOf, so text 123 gives 123 while 123.0 or blank text fails. Null input
     * and failed conversions both return null, and the failure is logged at warn level.
     */
    private Long extractTaxYear(Object value) {
        Long retValue = null;
        if (value != null) {
            if (value instanceof Long) {
                retValue = (Long) value;
            } else {
                try {
                    retValue = Long.valueOf(value.toString());
                } catch (Exception e) {
                    LOG.warn("tax year conversion failed", e);
                    retValue = null;
                }
            }
        }
        return retValue;
    }

    /**
     * Receives a data model key and its item. The key with table indices removed is compared with
     * the closing-date keys of both forms, so an indexed key still matches. The item may be
     * replaced by a copy that holds the rolled date before it reaches the base store.
     */
    @Override
    protected void storeInNewModel(String currentDmk, ModelItemDTO value) throws ImportException {
        boolean storeInModell = true;
        final String logicModelKey = EngineUtil.removeTableIndices(currentDmk);

        // Both maps are walked on every call. Because matching is by equality, a given logical key
        // matches at most one entry, and a non-matching key leaves value as it came in.
        for (String current : DECLA_PAGE1_MAP.keySet()) {
            value = updateDeclaPage1(currentDmk, value, logicModelKey, current, DECLA_PAGE1_MAP);
        }
        for (String current : DECLA_PAGE1_AF_MAP.keySet()) {
            value = updateDeclaPage1(currentDmk, value, logicModelKey, current, DECLA_PAGE1_AF_MAP);
        }

        if (storeInModell) {
            super.storeInNewModel(currentDmk, value);
        }
    }

    /**
     * Returns value unchanged unless logicModelKey equals current. On a match, the mapped logical
     * key is merged with the concrete key to address the same item in the old model. The rolled
     * date is taken from that old item, not from value. An old item that is missing, empty or not
     * a Date also leaves value unchanged.
     */
    private ModelItemDTO updateDeclaPage1(String key, ModelItemDTO value, String logicModelKey, String current,
        Map<String, String> declaPage1Map) throws ImportException {
        if (logicModelKey.equals(current)) {
            final String lmk = declaPage1Map.get(current);
            final String dmk = EngineUtil.mergeModelKey(lmk, key);
            ModelItemDTO mi = getOldDataModel().get(dmk);
            if (mi != null && mi.getValue() != null) {
                Object dateObj = mi.getValue();
                if (dateObj instanceof Date) {

                    // The start-date key is a sibling of the closing-date key: its last part is
                    // replaced by DateDeb. It is written only if the old model already has such an
                    // item, and through super, so this override is not re-entered.
                    final String dmkDateDebut = EngineUtil.removeLastKeyPart(dmk) + ".DateDeb";
                    ModelItemDTO miDateDebut = getOldDataModel().get(dmkDateDebut);
                    if (miDateDebut != null) {
                        // The start becomes the day after the old closing date; for example, 31
                        // December of year N gives 1 January of N+1.
                        miDateDebut = miDateDebut.clone(addDay((Date) dateObj, 1));
                        super.storeInNewModel(dmkDateDebut, miDateDebut);
                    }

                    // The closing date itself moves forward one year, so the same old value of 31
                    // December of N is stored as 31 December of N+1.
                    value = value.clone(addYear((Date) dateObj, 1));
                }
            }
        }
        return value;
    }

    /**
     * Empties Annexe M page 2 loss fields in the new model when the old model's transfer total is
     * a positive Long. The list holds nine categories for each of the seven prior years, 63 keys
     * in all.
     */
    private void deleteDataFromAnnexeM() throws ImportException {
        ArrayList<String> annexeMPertesFiscales = new ArrayList<>();
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins1NonImposableSuisse");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins1NonImposableCanton");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins1ActiviteFinanciereHoldingExempte");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins1ActiviteFinanciereDroitCommun");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins1ActiviteFinanciere15Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins1ActiviteFinanciere2_5Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins1ActiviteCommercialeDroitCommun");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins1ActiviteCommerciale20Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins1ActiviteCommercialeAutre");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins2NonImposableSuisse");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins2NonImposableCanton");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins2ActiviteFinanciereHoldingExempte");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins2ActiviteFinanciereDroitCommun");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins2ActiviteFinanciere15Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins2ActiviteFinanciere2_5Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins2ActiviteCommercialeDroitCommun");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins2ActiviteCommerciale20Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins2ActiviteCommercialeAutre");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins3NonImposableSuisse");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins3NonImposableCanton");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins3ActiviteFinanciereHoldingExempte");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins3ActiviteFinanciereDroitCommun");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins3ActiviteFinanciere15Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins3ActiviteFinanciere2_5Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins3ActiviteCommercialeDroitCommun");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins3ActiviteCommerciale20Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins3ActiviteCommercialeAutre");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins4NonImposableSuisse");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins4NonImposableCanton");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins4ActiviteFinanciereHoldingExempte");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins4ActiviteFinanciereDroitCommun");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins4ActiviteFinanciere15Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins4ActiviteFinanciere2_5Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins4ActiviteCommercialeDroitCommun");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins4ActiviteCommerciale20Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins4ActiviteCommercialeAutre");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins5NonImposableSuisse");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins5NonImposableCanton");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins5ActiviteFinanciereHoldingExempte");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins5ActiviteFinanciereDroitCommun");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins5ActiviteFinanciere15Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins5ActiviteFinanciere2_5Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins5ActiviteCommercialeDroitCommun");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins5ActiviteCommerciale20Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins5ActiviteCommercialeAutre");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins6NonImposableSuisse");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins6NonImposableCanton");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins6ActiviteFinanciereHoldingExempte");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins6ActiviteFinanciereDroitCommun");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins6ActiviteFinanciere15Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins6ActiviteFinanciere2_5Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins6ActiviteCommercialeDroitCommun");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins6ActiviteCommerciale20Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins6ActiviteCommercialeAutre");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins7NonImposableSuisse");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins7NonImposableCanton");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins7ActiviteFinanciereHoldingExempte");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins7ActiviteFinanciereDroitCommun");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins7ActiviteFinanciere15Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins7ActiviteFinanciere2_5Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins7ActiviteCommercialeDroitCommun");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins7ActiviteCommerciale20Pct");
        annexeMPertesFiscales.add(ANNEXE_M_PAGE2_PERTES_FISCALES + ".PerteAnneeMoins7ActiviteCommercialeAutre");

        final String annexeM101 = "AnnexeM.Page2.TransfertCategorie.BeneficeNetTotalCantonTotalImposableCanton";
        Long champ101 = null;
        // Read from the old model. A missing item, a non-Long value, zero or a negative amount
        // leaves every Annexe M field as imported.
        ModelItemDTO item101 = this.getOldDataModel().get("AnnexeM.Page2.TransfertCategorie.BeneficeNetTotalCantonTotalImposableCanton");
        if (item101 != null) {
            final Object champ101Obj = item101.getValue();
            if (champ101Obj instanceof Long) {
                champ101 = (Long) champ101Obj;
            }
            if (champ101 != null && champ101 > 0) {
                for (Object element : annexeMPertesFiscales) {
                    final String key = (String) element;
                    ModelItemDTO item = this.getNewDataModel().get(key);
                    // Only items that exist and hold a value are rewritten, as a copy with a null
                    // value. Keys absent from the new model are not created.
                    if (item != null && item.getValue() != null) {
                        item = item.clone(null);
                        super.storeInNewModel(key, item);
                    }
                }
            }
        }
    }

    /**
     * Passes the Form2 ICC result key and its seven yearly loss keys to setPertesFiscales, ordered
     * from the nearest year (minus 1) to the oldest (minus 7). That order is what reporterPerte
     * and shift1Year rely on.
     */
    private void traitePertesFiscalesSAICC() throws ImportException {
        final String resultatFiscal = "Declaration.Form2.ResultatFiscalICC";
        final String exerciceMoins1 = "Declaration.Form2.ExerciceCommercialSteuerjahrMinus1ICC";
        final String exerciceMoins2 = "Declaration.Form2.ExerciceCommercialSteuerjahrMinus2ICC";
        final String exerciceMoins3 = "Declaration.Form2.ExerciceCommercialSteuerjahrMinus3ICC";
        final String exerciceMoins4 = "Declaration.Form2.ExerciceCommercialSteuerjahrMinus4ICC";
        final String exerciceMoins5 = "Declaration.Form2.ExerciceCommercialSteuerjahrMinus5ICC";
        final String exerciceMoins6 = "Declaration.Form2.ExerciceCommercialSteuerjahrMinus6ICC";
        final String exerciceMoins7 = "Declaration.Form2.ExerciceCommercialSteuerjahrMinus7ICC";
        setPertesFiscales("Declaration.Form2.ResultatFiscalICC", "Declaration.Form2.ExerciceCommercialSteuerjahrMinus1ICC", "Declaration.Form2.ExerciceCommercialSteuerjahrMinus2ICC", "Declaration.Form2.ExerciceCommercialSteuerjahrMinus3ICC", "Declaration.Form2.ExerciceCommercialSteuerjahrMinus4ICC", "Declaration.Form2.ExerciceCommercialSteuerjahrMinus5ICC", "Declaration.Form2.ExerciceCommercialSteuerjahrMinus6ICC", "Declaration.Form2.ExerciceCommercialSteuerjahrMinus7ICC");
    }

    /**
     * Same processing as the ICC variant, applied to the Form2 IFD result and its seven loss keys,
     * nearest year first.
     */
    private void traitePertesFiscalesSAIFD() throws ImportException {
        final String resultatFiscal = "Declaration.Form2.ResultatFiscalIFD";
        final String exerciceMoins1 = "Declaration.Form2.ExerciceCommercialSteuerjahrMinus1IFD";
        final String exerciceMoins2 = "Declaration.Form2.ExerciceCommercialSteuerjahrMinus2IFD";
        final String exerciceMoins3 = "Declaration.Form2.ExerciceCommercialSteuerjahrMinus3IFD";
        final String exerciceMoins4 = "Declaration.Form2.ExerciceCommercialSteuerjahrMinus4IFD";
        final String exerciceMoins5 = "Declaration.Form2.ExerciceCommercialSteuerjahrMinus5IFD";
        final String exerciceMoins6 = "Declaration.Form2.ExerciceCommercialSteuerjahrMinus6IFD";
        final String exerciceMoins7 = "Declaration.Form2.ExerciceCommercialSteuerjahrMinus7IFD";
        setPertesFiscales("Declaration.Form2.ResultatFiscalIFD", "Declaration.Form2.ExerciceCommercialSteuerjahrMinus1IFD", "Declaration.Form2.ExerciceCommercialSteuerjahrMinus2IFD", "Declaration.Form2.ExerciceCommercialSteuerjahrMinus3IFD", "Declaration.Form2.ExerciceCommercialSteuerjahrMinus4IFD", "Declaration.Form2.ExerciceCommercialSteuerjahrMinus5IFD", "Declaration.Form2.ExerciceCommercialSteuerjahrMinus6IFD", "Declaration.Form2.ExerciceCommercialSteuerjahrMinus7IFD");
    }

    /**
     * Declaration_af variant for ICC. The loss keys are named by French ordinals, Un to Sept, and
     * are passed in that order, nearest year first.
     */
    private void traitePertesFiscalesAFICC() throws ImportException {
        final String resultatFiscal = "Declaration_af.Form2_af.ResultatFiscal.ResultatFiscalICC";
        final String exerciceMoins1 = "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsUnICC";
        final String exerciceMoins2 = "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsDeuxICC";
        final String exerciceMoins3 = "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsTroisICC";
        final String exerciceMoins4 = "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsQuatreICC";
        final String exerciceMoins5 = "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsCinqICC";
        final String exerciceMoins6 = "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsSixICC";
        final String exerciceMoins7 = "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsSeptICC";
        setPertesFiscales("Declaration_af.Form2_af.ResultatFiscal.ResultatFiscalICC", "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsUnICC", "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsDeuxICC", "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsTroisICC", "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsQuatreICC", "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsCinqICC", "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsSixICC", "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsSeptICC");
    }

    /**
     * Declaration_af variant for IFD, with the same key order as the other three callers.
     */
    private void traitePertesFiscalesAFIFD() throws ImportException {
        final String resultatFiscal = "Declaration_af.Form2_af.ResultatFiscal.ResultatFiscalIFD";
        final String exerciceMoins1 = "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsUnIFD";
        final String exerciceMoins2 = "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsDeuxIFD";
        final String exerciceMoins3 = "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsTroisIFD";
        final String exerciceMoins4 = "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsQuatreIFD";
        final String exerciceMoins5 = "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsCinqIFD";
        final String exerciceMoins6 = "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsSixIFD";
        final String exerciceMoins7 = "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsSeptIFD";
        setPertesFiscales("Declaration_af.Form2_af.ResultatFiscal.ResultatFiscalIFD", "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsUnIFD", "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsDeuxIFD", "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsTroisIFD", "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsQuatreIFD", "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsCinqIFD", "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsSixIFD", "Declaration_af.Form2_af.ResultatFiscal.ExerciceNMoinsSeptIFD");
    }

    /**
     * The result comes from the old model, while the seven losses are read from the new model as
     * they stand after the base import. Nothing happens when the result item is missing or holds
     * null.
     */
    private void setPertesFiscales(final String resultatFiscal,
                                   final String m1,
                                   final String m2,
                                   final String m3,
                                   final String m4,
                                   final String m5,
                                   final String m6,
                                   final String m7
    ) throws ImportException {
        ModelItemDTO miResultatFiscal = this.getOldDataModel().get(resultatFiscal);
        ModelItemDTO miMoins1 = this.getNewDataModel().get(m1);
        ModelItemDTO miMoins2 = this.getNewDataModel().get(m2);
        ModelItemDTO miMoins3 = this.getNewDataModel().get(m3);
        ModelItemDTO miMoins4 = this.getNewDataModel().get(m4);
        ModelItemDTO miMoins5 = this.getNewDataModel().get(m5);
        ModelItemDTO miMoins6 = this.getNewDataModel().get(m6);
        ModelItemDTO miMoins7 = this.getNewDataModel().get(m7);
        long lPerteMoins1;
        long lPerteMoins2;
        long lPerteMoins3;
        long lPerteMoins4;
        long lPerteMoins5;
        long lPerteMoins6;
        long lPerteMoins7;

        long lResultatFiscal = 0;
        long solde;
        final String[] mxArray = {m1, m2, m3, m4, m5, m6, m7};
        // A non-Long result counts as 0 and so takes the else branch. That branch ages the table
        // and writes 0 into m1.
        if (miResultatFiscal != null && miResultatFiscal.getValue() != null) {
            final Object resultatFiscalObj = miResultatFiscal.getValue();
            if (resultatFiscalObj instanceof Long) {
                lResultatFiscal = (Long) resultatFiscalObj;
            }
            // A positive result first absorbs losses, then ages the table with m1 set to 0. For
            // example, a result of 1000 with m7=300, m6=500 and m5=400 clears m7 and m6, leaves
            // 200 in m5, and keeps m4 to m1 as they were.
            if (lResultatFiscal > 0) {
                // Loss items that are missing or empty are written as 0 here. The miMoins locals
                // were read earlier and still hold null for those keys, so reporterPerte skips
                // them.
                lPerteMoins1 = getLPerteMoinsX(miMoins1, m1);
                lPerteMoins2 = getLPerteMoinsX(miMoins2, m2);
                lPerteMoins3 = getLPerteMoinsX(miMoins3, m3);
                lPerteMoins4 = getLPerteMoinsX(miMoins4, m4);
                lPerteMoins5 = getLPerteMoinsX(miMoins5, m5);
                lPerteMoins6 = getLPerteMoinsX(miMoins6, m6);
                lPerteMoins7 = getLPerteMoinsX(miMoins7, m7);

                solde = lResultatFiscal;
                if (solde > 0) {
                    reporterPerte(m1, m2, m3, m4, m5, m6, m7, miMoins1, miMoins2, miMoins3, miMoins4, miMoins5, miMoins6, miMoins7, lPerteMoins1, lPerteMoins2, lPerteMoins3, lPerteMoins4, lPerteMoins5, lPerteMoins6, lPerteMoins7, solde);
                    // Must follow reporterPerte. shift1Year rereads the new model, so it moves the
                    // remainders just stored rather than the original losses.
                    shift1Year(mxArray, 0);
                }
            } else {
                // ecrire lResultatFiscal en m1, en inversant le signe
                shift1Year(mxArray, lResultatFiscal * -1);
            }
        }
    }

    /**
     * Returns the loss as a long, or 0 for a non-Long value. Only a missing item or a null value
     * triggers the write below; a non-Long value stays in the model as it is.
     */
    private Long getLPerteMoinsX(final ModelItemDTO miMoinsX, final String mx) throws ImportException {
        long perte = 0;
        if (miMoinsX != null && miMoinsX.getValue() != null) {
            final Object perteMoinsXObj = miMoinsX.getValue();
            if (perteMoinsXObj instanceof Long) {
                perte = (Long) perteMoinsXObj;
            }
        } else {
            // en cas de solde vide, il doit être mis à zéro
            super.storeInNewModel(mx, new ModelItemDTO(0));
        }
        return perte;
    }

    /**
     * Offsets the positive solde against the losses from oldest (m7) to newest (m1). Each loss
     * that the remaining solde covers fully, including an exact match that leaves 0, is cleared to
     * a null value. The first loss it cannot cover receives the uncovered part, and all newer
     * losses are left untouched.
     */
    private void reporterPerte(final String m1,
                               final String m2,
                               final String m3,
                               final String m4,
                               final String m5,
                               final String m6,
                               final String m7,
                               ModelItemDTO miMoins1,
                               ModelItemDTO miMoins2,
                               ModelItemDTO miMoins3,
                               ModelItemDTO miMoins4,
                               ModelItemDTO miMoins5,
                               ModelItemDTO miMoins6,
                               ModelItemDTO miMoins7,
                               final long lPerteMoins1,
                               final long lPerteMoins2,
                               final long lPerteMoins3,
                               final long lPerteMoins4,
                               final long lPerteMoins5,
                               final long lPerteMoins6,
                               final long lPerteMoins7,
                               long solde)
        throws ImportException {
        // Each step subtracts one year's loss. A negative solde means that year is only partly
        // covered, and its absolute value is what remains; for example, solde 200 minus loss 400
        // gives -200, so 200 is written.
        solde = solde - lPerteMoins7;
        if (solde >= 0) {
            // Clearing and writing happen only for items that existed in the new model when
            // setPertesFiscales read them; a null item is skipped silently.
            if (miMoins7 != null) {
                miMoins7 = miMoins7.clone(null);
                super.storeInNewModel(m7, miMoins7);
            }
            solde = solde - lPerteMoins6;
            if (solde >= 0) {
                if (miMoins6 != null) {
                    miMoins6 = miMoins6.clone(null);
                    super.storeInNewModel(m6, miMoins6);
                }
                solde = solde - lPerteMoins5;
                if (solde >= 0) {
                    if (miMoins5 != null) {
                        miMoins5 = miMoins5.clone(null);
                        super.storeInNewModel(m5, miMoins5);
                    }
                    solde = solde - lPerteMoins4;
                    if (solde >= 0) {
                        if (miMoins4 != null) {
                            miMoins4 = miMoins4.clone(null);
                            super.storeInNewModel(m4, miMoins4);
                        }
                        solde = solde - lPerteMoins3;
                        if (solde >= 0) {
                            if (miMoins3 != null) {
                                miMoins3 = miMoins3.clone(null);
                                super.storeInNewModel(m3, miMoins3);
                            }
                            solde = solde - lPerteMoins2;
                            if (solde >= 0) {
                                if (miMoins2 != null) {
                                    miMoins2 = miMoins2.clone(null);
                                    super.storeInNewModel(m2, miMoins2);
                                }
                                // If even m1 is covered, every existing loss item ends up null,
                                // and the surplus of the result is not stored anywhere by this
                                // method.
                                solde = solde - lPerteMoins1;
                                if (solde >= 0) {
                                    if (miMoins1 != null) {
                                        miMoins1 = miMoins1.clone(null);
                                        super.storeInNewModel(m1, miMoins1);
                                    }
                                } else {
                                    // write M1
                                    if (miMoins1 != null) {
                                        // solde is negative here, so negating it gives the
                                        // positive part of m1 that the result could not absorb.
                                        miMoins1 = miMoins1.clone(solde * -1);
                                        super.storeInNewModel(m1, miMoins1);
                                    }
                                }
                            } else {
                                // write M2
                                if (miMoins2 != null) {
                                    miMoins2 = miMoins2.clone(solde * -1);
                                    super.storeInNewModel(m2, miMoins2);
                                }
                            }
                        } else {
                            // write M3
                            if (miMoins3 != null) {
                                miMoins3 = miMoins3.clone(solde * -1);
                                super.storeInNewModel(m3, miMoins3);
                            }
                        }
                    } else {
                        // write M4
                        if (miMoins4 != null) {
                            miMoins4 = miMoins4.clone(solde * -1);
                            super.storeInNewModel(m4, miMoins4);
                        }
                    }
                } else {
                    // write M5
                    if (miMoins5 != null) {
                        miMoins5 = miMoins5.clone(solde * -1);
                        super.storeInNewModel(m5, miMoins5);
                    }
                }
            } else {
                // write M6
                if (miMoins6 != null) {
                    miMoins6 = miMoins6.clone(solde * -1);
                    super.storeInNewModel(m6, miMoins6);
                }
            }
        } else {
            // write M7
            if (miMoins7 != null) {
                // Reached when the result is smaller than the oldest loss. For example, a result
                // of 100 against m7=300 gives -200, so m7 keeps 200 and no newer year is changed.
                miMoins7 = miMoins7.clone(solde * -1);
                super.storeInNewModel(m7, miMoins7);
            }
        }
    }

    /**
     * Ages a loss table by one year. Each key from the last index down to index 1 receives the
     * item currently stored under the next newer key, and index 0 then receives valueM1.
     */
    private void shift1Year(final String[] mTable, final long valueM1) throws ImportException {
        // Runs from the oldest index down, so each key is read before it is overwritten. The value
        // previously in the last slot is dropped. With m1=10, m2=20, m3=30 and the rest empty, the
        // result is m2=10, m3=20, m4=30, m5 to m7=0, and m1=valueM1.
        for (int i = mTable.length - 1; i > 0; i--) {
            final String mx = mTable[i];
            final String mxMinus1 = mTable[i - 1];
            ModelItemDTO miMoins1X = this.getNewDataModel().get(mxMinus1);
            // A missing neighbour, or one with a null value such as a loss cleared by
            // reporterPerte, is stored as 0, so every key from m2 to m7 is written with a non-null
            // value.
            if (miMoins1X == null || miMoins1X.getValue() == null) {
                miMoins1X = new ModelItemDTO(0);
            }
            super.storeInNewModel(mx, miMoins1X);
        }
        // m1 is overwritten only when it already exists in the new model. In the negative-result
        // path a missing m1 therefore receives no value.
        if (mTable.length > 0) {
            final String m1 = mTable[0];
            ModelItemDTO mi1 = this.getNewDataModel().get(m1);
            if (mi1 != null) {
                mi1 = mi1.clone(valueM1);
                super.storeInNewModel(m1, mi1);
            }
        }
    }

    /**
     * Uses a GregorianCalendar in the default time zone, so the time of day is kept. Adding years
     * keeps month and day, except that 29 February becomes 28 February when the target year is not
     * a leap year.
     */
    private Date addYear(Date date, int nbreAnnee) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, nbreAnnee);
        return calendar.getTime();
    }

    /**
     * Adds the given number of days to the date. Calendar.add on DAY_OF_YEAR carries into the next
     * year, so the last day of a year plus 1 gives the first day of the following year, with the
     * time of day kept.
     */
    private Date addDay(Date dateFinExercicePrecedent, int nbreJour) {
        Calendar calendarFinExercicePrecedent = new GregorianCalendar();
        calendarFinExercicePrecedent.setTime(dateFinExercicePrecedent);
        Calendar calFinPeriodePrecedente = new GregorianCalendar();
        calFinPeriodePrecedente.set(ApplicationConfig.getInstance().getJahr(), Calendar.DECEMBER, 31);
        calendarFinExercicePrecedent.setTime(dateFinExercicePrecedent);
        calendarFinExercicePrecedent.add(Calendar.DAY_OF_YEAR, nbreJour);
        return calendarFinExercicePrecedent.getTime();
    }

}
