/*
 * Lays out PDF pages with one block for each row of the data model's building table. Each block
 * holds general data, the rental-value computation when the owner occupies the building, gross
 * real-estate income, and either flat-rate or actual maintenance costs. print gets the row
 * iterator and one VDTableBuilder, and printImmeuble sets the order of sections for each row,
 * passing the same builder and iterator to every section method. Each section method that adds
 * rows first defines its own columns, so none relies on the layout left by the previous one. Every
 * figure, totals and percentage results included, is read through string paths appended to the
 * iterator; no tax amount is computed here.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.ColumnDefinition;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.TableType;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.VDTableBuilder;
import ch.fendenix.tax.vd.presentation.cd.util.TableIterator;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;

public class Annexe07ImmeubleForm extends AbstractSection {

	private static final String DATE_ACQUISITION = "DonneeReference.DateAcquisition";
	private static final String DATE_ALIENATION = "DonneeReference.DateAlienation";
	private static final String DATE_OCCUPATION = "DateOccupation";

	/**
	 * Put in front of the relative rental-value keys for the building's own rental value. For
	 * example, SURFACE becomes Rendement.ValeurLocativeBase.Surface. Variation rows use an empty
	 * prefix instead, because their iterator already points into the sub-table.
	 */
	private static final String PREFIX_VALEUR_LOCATIVE = "Rendement.ValeurLocativeBase.";

	/**
	 * Relative key: printValeurLocative appends keyPrefix plus this key to its data iterator, so
	 * it resolves under Rendement.ValeurLocativeBase for the base value and directly on each
	 * variation row otherwise.
	 */
	private static final String NOMBRE_JOURS_OCCUPATION = "NombreJoursOccupation";
	private static final String SURFACE = "Surface";
	private static final String VALEUR_LOCATIVE_BASE = "ValeurLocativeSurface";
	private static final String ANNEE_TRANSFORMATION = "AnneeTransormation";
	private static final String COEFFCIENT_AGE = "CoefficientAnneeTransformationPrint";
	private static final String VALEUR_LOCATIVE_TRANSFORMATION = "ValeurLocativeTransformation"; // le resultat
	/**
	 * Read from the parent row without keyPrefix, like ADRESSE and the indexation rate, so
	 * variation pages reuse the building's values for all three.
	 */
	private static final String COEFFICIENT_COMMUNAL = "DonneeReference.CoefficientCommunal";
	private static final String VALEUR_LOCATIVE_COEFFICIENT_COMMUNAL = "ValeurLocativeCoefficientCommunal"; // le
																											// resultat
	private static final String TAUX_INDEXATION_VALEUR_LOCATIVE =
		"Rendement.ValeurLocativeBase.TauxIndexationValeurLocative";
	private static final String ADRESSE = "DonneeReference.AdressePrint";
	private static final String COEFFICIENT_TYPE_HABITATION = "CoefficientTypeHabitation";
	private static final String VALEUR_LOCATIVE_TYPE_HABITATION = "ValeurLocativeTypeHabitation";
	private static final String DEDUCTION_ENVIRONEMENT = "PrintDeductionEnvironnement";
	private static final String DEDUCTION_CONFORT = "PrintDeductionConfort";
	private static final String DEDUCTION_ENVIRONEMENT_TOTAL = "PrintEnvironnementConfort";
	private static final String MOTIF_ENVIRONEMENT = "MotifEnvironnementDefavorable";
	private static final String MOTIF_CONFORT = "MotifLogementSansConfort";
	private static final String VALEUR_LOCATIVE_INDEXEE = "ValeurLocativeIndexee";
	private static final String VALEUR_LOCATIVE_IFD = "ValeurLocativeIFD"; // 90%
	private static final String VALEUR_LOCATIVE_ICC = "ValeurLocativeICC"; // 65% resultat
	/**
	 * Printed as the last result of the rental-value block and, with the base prefix, again as the
	 * first line of gross income.
	 */
	private static final String VALEUR_LOCATIVE_PART_PROPRIETE =
		"ValeurLocativePartProprieteICC";
	private static final String PART_PROPRIETE = "DonneeReference.PartProprieteNum";
	private static final String PART_PROPRIETE_TOT = "DonneeReference.PartProprieteDenom";
	private static final String ANNEE_CONSTRUCTION = "DonneeReference.AnneeConstruction";
	private static final String NUMERO_PARCELLE = "DonneeReference.Parcelle";
	private static final String COMMUNE = "DonneeReference.PrintCommuneSituation";
	private static final String CANTON = "DonneeReference.PrintCanton";
	private static final String PAYS = "DonneeReference.PrintPays";
	private static final String NATURE =
		"DonneeReference.NatureEtDestination";
	private static final String ESTIMATION_FISCALE =
		"DonneeReference.EstimationFiscale";
	/**
	 * Both selection flags drive pairs of checkboxes. The second box of each pair is rendered from
	 * the negated flag, so the two boxes of a pair always get opposite values.
	 */
	private static final String PREPONDERANCE_PRIVEE = "Rendement.Selection.ImmeublePreponderancePrivee";
	private static final String LOGEMENT_PRINCIPAL = "Rendement.Selection.LogementPrincipal";

	private static final String VALEUR_LOCATIVE_AVANT_INDEX = "ValeurLocativeAvantIndexation";

	// deductions

	private static final String TYPE_DEDUCTION = "Deduction.Selection.IsFraisEffectif";
	/**
	 * Shown only when TYPE_DEDUCTION is false, that is, when actual costs are not selected.
	 */
	private static final String DEDUCTION_FORFAIT_ICC = "DeductionForfaitICC";
	/**
	 * Sub-table path; each of its rows yields one invoice line of the actual-costs table, read
	 * with the row keys below.
	 */
	private static final String FRAIS_ENTRETIEN_EFFECTIFS = "Deduction.FraisEntretien.FraisEntretien";

	private static final String DATE_FACTURE = "DateFacture";
	private static final String MAITRE_ETAT_ET_NATURE = "PrintMaitreEtatNatureTravaux";
	private static final String FRAIS_EFF_MONTANT_NET = "MontantNet";
	private static final String FRAIS_EFF_PLUS_VALUE_NEGATIF = "PrintPlusValuesNegatif";
	private static final String FRAIS_EFF_TOTAL = "TotalFraisEntretien";

	private static final String ASSURANCE_DOMMAGE_MATERIEL =
		"Deduction.FraisTaxe.AssuranceDommageMateriel";

	private static final String ASSURANCE_RESPONSABILITE_CIVILE =
		"Deduction.FraisTaxe.AssuranceResponsabiliteCivile";

	private static final String TAXE_ANNUELLE = "Deduction.FraisTaxe.TaxeAnnuelle";

	private static final String CONCIERGERIE = "Deduction.FraisTaxe.Conciergerie";

	private static final String FRAIS_ADMINISTRATION = "Deduction.FraisTaxe.FraisAdministration";

	private static final String IMPOT_FONCIER = "Deduction.FraisTaxe.ImpotFoncier";
	/**
	 * The total of actual costs is read as stored; it is not summed from the invoice rows and fee
	 * lines printed above it.
	 */
	private static final String TOTAL_FRAIS_EFFECTIFS = "DeductionICC";

	private static final String DONNEE_REFERENCE_DETTE = "DonneeReference.Dette";
	private static final String DONNEE_REFERENCE_INTERET_PASSIF = "DonneeReference.InteretPassif";

	/**
	 * The gross income total is printed as stored; the rows above it are not added up here.
	 */
	private static final String DONNEE_REFERENCE_REVENUS_IMMOBILIERS_BRUTS_I_C_C =
		"RevenusImmobiliersBrutsICC";
	private static final String RENDEMENT_AUTRE_RENDEMENT_IMMOBILIER =
		"Rendement.AutreRendementImmobilier";
	/**
	 * Printed only when the owner-occupied flag is set.
	 */
	private static final String VALEUR_LOCATIVE_EXTENSION_DIMINUTION_SURFACE =
		"Rendement.ValeurLocative.ValeurLocativeICCExtensionDiminution";
	/**
	 * Rendered text of each variation row, lower-cased and passed as the argument of the variation
	 * title add-on.
	 */
	private static final String VALEUR_LOCATIVE_TYPE =
		"TypeValeurLocativePrint";
	private static final String RENDEMENT_RENDEMENT_LOCAUX_COMMERCIAUX_VALEUR_LOCATIVE_COMMERCIAUX =
		"Rendement.RendementLocauxCommerciaux.ValeurLocativeCommerciaux";
	private static final String RENDEMENT_RENDEMENT_APPARTEMENT_LOCATION_LOYERS_FERMAGES =
		"Rendement.RendementAppartementLocation.LoyersFermages";

	private static final String RENDEMENT_VALEUR_LOCATIVE_VALEUR_LOCATIVE =
		"Rendement.ValeurLocative.ValeurLocative";
	/**
	 * Owner-occupied flag. It decides whether section B, the surface-change income row, the
	 * rental-value carry-over and the variation pages are printed.
	 */
	private static final String RENDEMENT_SELECTION_CHECK_IMMEUBLE_OCCUPE_PROPRIETAIRE =
		"Rendement.Selection.CheckImmeubleOccupeProprietaire";

	/**
	 * Path of the building table whose rows the annex iterates over.
	 */
	private static final String IMMEUBLE_IMMEUBLE_IMMEUBLE =
		"Immeuble.Immeuble.Immeuble";

	/**
	 * Running building number shown in each block title; it is incremented before use, so the
	 * first building gets 1.
	 */
	int immeubleCount = 0;

	/**
	 * Hands the print request to AbstractSection; req is also read here for the tax year shown in
	 * titles.
	 */
	protected Annexe07ImmeubleForm(PrintRequest req) {
		super(req);
	}

	/**
	 * When the building table has no row, returns before creating a builder or touching the page.
	 * Otherwise one builder, with filtering turned off, serves all buildings. After the last one,
	 * its pending rows are flushed and its y position is set to the value endCurrentPage returns.
	 */
	@Override
	public void print() throws DocumentException {

		TableIterator itr =
			dmUtil.getTableIterator(IMMEUBLE_IMMEUBLE_IMMEUBLE);

		// An empty building table yields no page at all, not even a blank one.
		if (!itr.hasNext()) {
			// keine immeubles
			return;
		}

		VDTableBuilder tblBld = VDTableBuilder.newInstance(req);
		tblBld.setFilteringDisabled(true);

		printImmeuble(tblBld, itr);

		tblBld.flush();
		tblBld.setYLine(endCurrentPage());
	}
	/**
	 * Advances the iterator row by row. Every section below reads through the same iterator, so
	 * all of them see the row that itr.next() moved to. Each building starts on a new page:
	 * pending rows are flushed first, so they stay on the previous page, and then the builder's y
	 * position is set to the value newPage returns.
	 */
	private void printImmeuble(VDTableBuilder tblBld, TableIterator itr) {

		while (itr.next()) {

			// is with value locative, we need to add some extra fields
			boolean avecValeurLocative =
				dmUtil.getBoolean(itr.append(RENDEMENT_SELECTION_CHECK_IMMEUBLE_OCCUPE_PROPRIETAIRE));

			tblBld.flush();
			tblBld.setYLine(newPage());

			// The title and its add-on key take the building number; for example, the third row is
			// titled with 3.
			tblBld.setTitre1("form.text.annexe07.annexe07immeuble",
				"form.text.annexe07.annexe07immeuble.add",
				++immeubleCount);

			printRenseignementsGeneraux(tblBld, itr);

			////////////////////////////
			// B. Valeur locative //
			////////////////////////////

			if (avecValeurLocative) {
				// Base rental value: the same iterator serves as parent and as data source, the
				// prefix targets Rendement.ValeurLocativeBase, and no title add-on is given.
				printValeurLocative(tblBld, itr, itr, PREFIX_VALEUR_LOCATIVE, null);
			}

			/////////////////////////////
			// C. Revenu Immobilier  //
			/////////////////////////////

			printRevenuImmobilier(tblBld, itr, avecValeurLocative);

			// ------------
			// Frais entretien  //
			// -------------

			boolean fraisEffectifs = dmUtil.getBoolean(itr.append(TYPE_DEDUCTION));

			// The two cost branches exclude each other, so exactly one cost section appears per
			// building. Flat-rate costs print before any rental-value variation pages, actual
			// costs after them.
			if (!fraisEffectifs) {
				printFraisdentretienForfait(tblBld, itr);
			}
			/////////////////////////////
			// Variation Valeur Locative  //
			/////////////////////////////
			// optional

			if (avecValeurLocative) {
				// Each variation starts its own page and repeats section A before its rental-value
				// block.
				printVariationValeurLocative(tblBld, itr);
			}
			/// optional

			if (fraisEffectifs) {
				// Passes the owner-occupied flag so that actual costs get a fresh page when
				// section B or variation output precedes them.
				printFraisdentretienEffectif(tblBld, itr, avecValeurLocative);
			}
			// Flushes the remaining rows before ending the page, so nothing of this building is
			// carried onto the next one.
			tblBld.flush();
			endCurrentPage();
		}
	}

	/**
	 * Section A, in four columns. The first two always add up to
	 * ANNEXE_07_REN_GEN_COL1_2_TOTWIDTH, since column 1 is that total minus col2W (total minus 55,
	 * plus 55). The ownership share is shown as numerator/denominator, for example 1/2.
	 */
	private void printRenseignementsGeneraux(VDTableBuilder tblBld, TableIterator itr) {

		final float col2W = 55;
		final float col4W = 90;

		tblBld.defineColumns(
			new ColumnDefinition(PDFConstants.ANNEXE_07_REN_GEN_COL1_2_TOTWIDTH - col2W),
			new ColumnDefinition(col2W),
			new ColumnDefinition(col4W),
			new ColumnDefinition(-1)
		);

		tblBld.setTitre2("form.text.annexe07.renseignementsgeneraux");
		// The tax year from the request fills the transfer label.
		tblBld.addLibelle1("form.text.annexe07.transfertimmeubleen", 1, req.getYear());

		// Acquisition and alienation dates share one paragraph, separated by a tab at 120, so both
		// appear on a single row.
		Paragraph par = newDefaultParagraph();
		par.add(newLibelle1("form.text.annexe07.datedacquisition"));
		par.add(newDonneeRenseignee(" " + renderDate(itr.append(DATE_ACQUISITION))));
		appendTab(par, 120);
		par.add(newLibelle1("form.text.annexe07.datedalienation"));
		par.add(newDonneeRenseignee(" " + renderDate(itr.append(DATE_ALIENATION))));
		tblBld.addLibelle1(par, -1);

		tblBld.addLibelle1(buildMixedLibelle("form.text.annexe07.sivousnetespasseulproprietaire",
			renderInt(itr.append(PART_PROPRIETE)) + "/" + renderInt(itr.append(PART_PROPRIETE_TOT))), -1);
		tblBld.addLibelle1(
			buildMixedLibelle("form.text.annexe07.anneedeconstruction", renderYear(itr.append(ANNEE_CONSTRUCTION))),
			-1);
		tblBld.addLibelle1(buildMixedLibelle("form.text.annexe07.nodeparcelle", renderText(itr.append
			(NUMERO_PARCELLE))), -1);
		tblBld.addLibelle1(buildMixedLibelle("form.text.annexe07.communedesituation",
			renderText(itr.append(COMMUNE))));
		tblBld.addLibelle1(buildMixedLibelle("form.text.annexe07.canton",
			renderText(itr.append(CANTON))));
		tblBld.addLibelle1(
			buildMixedLibelle("form.text.annexe07.codedepays", renderText(itr.append(PAYS))), -1);
		tblBld.addLibelle1(
			buildMixedLibelle("form.text.annexe07.natureetdestination", renderText(itr.append(NATURE))), 2);
		tblBld.addLibelle1(
			buildMixedLibelle("form.text.annexe07.estimationfiscale",
				renderInt(itr.append(ESTIMATION_FISCALE))), -1);

		// The two checkbox rows are laid out under TYPE_3. The builder is switched back to TYPE_1
		// at the end, so later sections start from it.
		tblBld.notifyTableType(TableType.TYPE_3);

		// preponderance privee oui non
		boolean preponderancePrivee = dmUtil.getBoolean(itr.append(PREPONDERANCE_PRIVEE));

		// logement principal oui non

		boolean logementPrincipal = dmUtil.getBoolean(itr.append(LOGEMENT_PRINCIPAL));

		tblBld.addLibelle1("form.text.annexe07.immeubleapreponderanceprivee");
		tblBld.addCheckbox(renderCheckbox(preponderancePrivee));
		tblBld.addLibelle1("form.text.annexe07.logementprincipal");
		tblBld.addCheckbox(renderCheckbox(logementPrincipal));
		tblBld.endOfLine();

		// Repeats the flags negated: commercial predominance is ticked when private predominance
		// is not, and secondary dwelling when main dwelling is not.
		tblBld.addLibelle1("form.text.annexe07.immeubleapreponderancecommerciale", 1);
		tblBld.addCheckbox(renderCheckbox(!preponderancePrivee));
		tblBld.addLibelle1("form.text.annexe07.logementsecondaire");
		tblBld.addCheckbox(renderCheckbox(!logementPrincipal));
		tblBld.endOfLine();

		tblBld.notifyTableType(TableType.TYPE_1);
	}

	/**
	 * Builds the rental-value block as a chain of multiplications. Each row shows a coefficient,
	 * an x, the previous result and the new result in columns 5 to 8, and the previous result is
	 * read again from its own key, so a renamed result key must change in both rows that use it.
	 * prtItr supplies building-level values: occupation date, communal coefficient, address and
	 * indexation rate. itr with keyPrefix supplies the rest, which lets this method print both the
	 * base value and each variation row.
	 */
	private void printValeurLocative(VDTableBuilder tblBld,
		TableIterator prtItr,
		TableIterator itr,
		String keyPrefix,
		String titleAddKey, Object... titleAddKeyAddOn) {

		float col1W = 130;
		float col2W = 60;

		float col5W = 29;
		float col6W = 8;

		// Eight columns: the first three always sum to ANNEXE_07_VAL_LOC_COL1_2_3_TOTWIDTH (130 +
		// 60 + remainder), and columns 5 to 7 to ANNEXE_07_VAL_LOC_COL5_6_7_TOT_WIDTH (29 + 8 +
		// remainder). The last two are VALUE columns holding operand and result.
		tblBld.defineColumns(
			new ColumnDefinition(col1W),
			new ColumnDefinition(col2W),
			new ColumnDefinition(PDFConstants.ANNEXE_07_VAL_LOC_COL1_2_3_TOTWIDTH - col1W - col2W),
			new ColumnDefinition(PDFConstants.ANNEXE_07_VAL_LOC_COL4_WIDTH),
			new ColumnDefinition(col5W),
			new ColumnDefinition(col6W),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, PDFConstants.ANNEXE_07_VAL_LOC_COL5_6_7_TOT_WIDTH -
				col5W - col6W),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, -1));

		// titleAddKey is null for the base value; for a variation it is the add-on key, whose
		// argument is the lower-cased variation type.
		tblBld.setTitre2("form.text.annexe07.valeurlocative", null, titleAddKey, titleAddKeyAddOn);
		tblBld.addLibelle1(
			buildMixedLibelle("form.text.annexe07.propreoccupationdesle",
				renderDate(prtItr.append(PREFIX_VALEUR_LOCATIVE + DATE_OCCUPATION))),
			2);
		// Spans columns 3 to 7 after the two-column date label, which leaves column 8 for the
		// right-aligned result heading.
		tblBld.addLibelle1(
			buildMixedLibelle("form.text.annexe07.nombreJoursOccupation",
				renderInt(itr.append(keyPrefix + NOMBRE_JOURS_OCCUPATION))),
			5);
		PdfPCell cell = tblBld.createLibelle1Cell("form.text.annexe07.resultatenFr");
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tblBld.addCell(cell);
		tblBld.endOfLine();

		// The surface label spans two columns and the label cell takes column 3. Four empty cells
		// then fill columns 4 to 7, so the base value lands in column 8, eight cells in all.
		tblBld.addLibelle1(
			buildMixedLibelle("form.text.annexe07.surfacedulogementenm", renderInt(itr.append(keyPrefix + SURFACE))),
			2);
		cell = tblBld.createLibelle1Cell("form.text.annexe07.valeurlocativedebase");
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tblBld.addCell(cell);
		tblBld.addEmptyCell(4);
		tblBld.addDonneeRenseignee(renderInt(itr.append(keyPrefix + VALEUR_LOCATIVE_BASE)));

		tblBld.endOfLine();

		// First multiplication: the age coefficient in column 5, then x, the base value again in
		// column 7, and the transformed value in column 8.
		tblBld.addLibelle1("form.text.annexe07.anneedeconstructionvl");
		tblBld.addDonneeRenseignee(renderYear(itr.append(keyPrefix + ANNEE_TRANSFORMATION)));

		cell = tblBld.createLibelle1Cell("form.text.annexe07.coefficientliealage");
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tblBld.addCell(cell);
		tblBld.addEmptyCell();
		tblBld.addDonneeRenseignee(renderText(itr.append(keyPrefix + COEFFCIENT_AGE)));
		tblBld.addDonneeRenseignee("x");
		tblBld.addDonneeRenseignee(renderInt(itr.append(keyPrefix + VALEUR_LOCATIVE_BASE)));
		tblBld.addDonneeRenseignee(renderInt(itr.append(keyPrefix + VALEUR_LOCATIVE_TRANSFORMATION)));

		tblBld.endOfLine();

		// The paragraph joins the outline number to the label. The address row below prepends the
		// same outline text, so the address lines up under the label.
		tblBld.notifyTableType(TableType.TYPE_3);
		Paragraph par = newDefaultParagraph();
		par.add(newLibelle1("form.text.annexe07.situationdelimmeuble.outlinenumber"));
		par.add(newLibelle1("form.text.annexe07.situationdelimmeuble"));

		tblBld.addLibelle1(par, 2);
		cell = tblBld.createLibelle1Cell("form.text.annexe07.coefficientcommunal");
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tblBld.addCell(cell);
		tblBld.addEmptyCell();
		// Second multiplication: the communal coefficient, rendered with two decimals, times the
		// transformed value gives the communal value.
		tblBld.addDonneeRenseignee(renderFloat2(prtItr.append(COEFFICIENT_COMMUNAL)));
		tblBld.addDonneeRenseignee("x");
		tblBld.addDonneeRenseignee(renderInt(itr.append(keyPrefix + VALEUR_LOCATIVE_TRANSFORMATION)));
		tblBld.addDonneeRenseignee(renderInt(itr.append(keyPrefix + VALEUR_LOCATIVE_COEFFICIENT_COMMUNAL)));
		tblBld.endOfLine();
		tblBld.addLibelle1(
			prependTab(buildMixedLibelle("form.text.annexe07.adresse",
				renderText(prtItr.append(ADRESSE))), Messages.translate("form.text.annexe07.situationdelimmeuble.outlinenumber")),
			-1);
		tblBld.endOfLine();

		tblBld.notifyTableType(TableType.TYPE_1);

		// The coefficient label spans columns 2 and 3, so the coefficient still falls in column 5.
		tblBld.addLibelle1("form.text.annexe07.typedhabitation");
		cell = tblBld.createLibelle1Cell("form.text.annexe07.coefficientpourhabitation");
		cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		tblBld.addCell(cell, 2);
		tblBld.addEmptyCell();
		tblBld.addDonneeRenseignee(renderFloat1(itr.append(keyPrefix + COEFFICIENT_TYPE_HABITATION)));
		tblBld.addDonneeRenseignee("x");
		tblBld.addDonneeRenseignee(renderInt(itr.append(keyPrefix + VALEUR_LOCATIVE_COEFFICIENT_COMMUNAL)));
		tblBld.addDonneeRenseignee(renderInt(itr.append(keyPrefix + VALEUR_LOCATIVE_TYPE_HABITATION)));
		tblBld.endOfLine();

		// deductions

		tblBld.notifyTableType(TableType.TYPE_3);

		// The reduction total takes column 8 after a seven-column label. The environment and
		// comfort amounts follow on their own rows with their reasons, each indented by the
		// outline text.
		par = newDefaultParagraph();
		par.add(newLibelle1("form.text.annexe07.reductionspourenvironnementdefavorable.outline"));
		par.add(newLibelle1("form.text.annexe07.reductionspourenvironnementdefavorable"));

		tblBld.addLibelle1(par, 7);
		tblBld.addDonneeRenseignee(renderInt(itr.append(keyPrefix + DEDUCTION_ENVIRONEMENT_TOTAL)));
		tblBld.endOfLine();

		tblBld.addLibelle1(prependTab(buildMixedLibelle("form.text.annexe07.environnement",
			renderInt(itr.append(keyPrefix + DEDUCTION_ENVIRONEMENT))), Messages.translate("form.text.annexe07.reductionspourenvironnementdefavorable.outline")));
		tblBld.addLibelle1(
			buildMixedLibelle("form.text.annexe07.motif",
				renderText(itr.append(keyPrefix + MOTIF_ENVIRONEMENT))),
			-1);
		tblBld.endOfLine();

		tblBld.addLibelle1(prependTab(buildMixedLibelle("form.text.annexe07.confort",
			renderInt(itr.append(keyPrefix + DEDUCTION_CONFORT))),
			Messages.translate(
			"form.text.annexe07.reductionspourenvironnementdefavorable.outline")));
		tblBld.addLibelle1(
			buildMixedLibelle("form.text.annexe07.motif",
				renderText(itr.append(keyPrefix + MOTIF_CONFORT))),
			-1);
		tblBld.endOfLine();

		tblBld.notifyTableType(TableType.TYPE_1);
		// The value before indexation is read as stored and repeated as the operand of the
		// indexation row.
		tblBld.addLibelle1("form.text.annexe07.valeurlocativeavantindexation", 7);
		tblBld.addDonneeRenseignee(renderInt(itr.append(keyPrefix + VALEUR_LOCATIVE_AVANT_INDEX)));
		tblBld.endOfLine();

		tblBld.addLibelle1("form.text.annexe07.tauxdadaptionvaleurlocativeindexee", 3);
		tblBld.addEmptyCell();
		// The rate comes from the parent row's full path rather than through keyPrefix, and
		// Messages.translate formats the raw number into the percent label.
		String tauxIndexation = Messages.translate("label.immeuble.rendement.valeurlocative.valeurlocative.tauxadaptation.pourcent",
				new Object[]{dmUtil.getNumber(prtItr.append(TAUX_INDEXATION_VALEUR_LOCATIVE))});
		tblBld.addDonneeRenseignee(tauxIndexation);
		tblBld.addDonneeRenseignee("x");
		tblBld.addDonneeRenseignee(renderInt(itr.append(keyPrefix + VALEUR_LOCATIVE_AVANT_INDEX)));
		tblBld.addDonneeRenseignee(renderInt(itr.append(keyPrefix + VALEUR_LOCATIVE_INDEXEE)));

		tblBld.endOfLine();

		tblBld.addLibelle1("form.text.annexe07.valeurlocativepourlimpotfederaldirect", 3);
		tblBld.addEmptyCell();
		// 90% and 65% are fixed text. The IFD and ICC results next to them are read from the data
		// model, not computed from the indexed value shown beside them.
		tblBld.addDonneeRenseignee("90%");
		tblBld.addDonneeRenseignee("x");
		tblBld.addDonneeRenseignee(renderInt(itr.append(keyPrefix + VALEUR_LOCATIVE_INDEXEE)));
		tblBld.addDonneeRenseignee(renderInt(itr.append(keyPrefix + VALEUR_LOCATIVE_IFD)));

		tblBld.endOfLine();

		tblBld.addLibelle1("form.text.annexe07.valeurlocativedeterminantepourlimpotcantonaletcommunal", 3);
		tblBld.addEmptyCell();
		tblBld.addDonneeRenseignee("65%");
		tblBld.addDonneeRenseignee("x");
		tblBld.addDonneeRenseignee(renderInt(itr.append(keyPrefix + VALEUR_LOCATIVE_INDEXEE)));
		tblBld.addDonneeRenseignee(renderInt(itr.append(keyPrefix + VALEUR_LOCATIVE_ICC)));

		tblBld.endOfLine();

		// Last row: the prorated share. The same result, under the base prefix, opens the income
		// section.
		tblBld.addLibelle1("form.text.annexe07.valeurlocativeauproratadevotrepartdepropriete", 7);
		// add the result
		tblBld.addDonneeRenseignee(renderInt(itr.append(keyPrefix + VALEUR_LOCATIVE_PART_PROPRIETE)));

		tblBld.endOfLine();
	}

	/**
	 * Iterates the rows under Rendement.ValeurLocative.ValeurLocative. For each row it ends the
	 * current page, reprints section A from the building row, and then prints a rental-value
	 * block. In that block the relative keys resolve on the variation row through the empty
	 * prefix, while building-level values still come from itr. An empty sub-table prints nothing.
	 */
	private void printVariationValeurLocative(VDTableBuilder tblBld, TableIterator itr) {

		TableIterator subItr = dmUtil.getTableIterator(itr.append(RENDEMENT_VALEUR_LOCATIVE_VALEUR_LOCATIVE));

		while (subItr.next()) {

			tblBld.flush();
			tblBld.setYLine(endCurrentPage());

			printRenseignementsGeneraux(tblBld, itr);

			String titleAddKeyAddon = mpHelper.renderText(subItr.append(VALEUR_LOCATIVE_TYPE)).toLowerCase();
			printValeurLocative(tblBld, itr, subItr, "",
				"form.text.annexe07.valeurlocative.variationAddKey", titleAddKeyAddon);
		}
	}

	/**
	 * Two columns: a 300-wide label and a value column. The owner-occupied rows, which carry over
	 * the prorated rental value and the surface change, appear only when valeurLocative is true.
	 */
	private void printRevenuImmobilier(VDTableBuilder tblBld,
		TableIterator itr,
		boolean valeurLocative) {

		tblBld.defineColumns(
			new ColumnDefinition(300),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, -1));

		tblBld.setTitre2("form.text.annexe07.revenusimmobiliersbruts");

		if (valeurLocative) {
			tblBld.addLibelle1("form.text.annexe07.reportvaleurlocative");
			// add the result
			tblBld.addDonneeRenseignee(renderInt(itr.append(PREFIX_VALEUR_LOCATIVE +
				VALEUR_LOCATIVE_PART_PROPRIETE)));
			tblBld.endOfLine();
		}

		tblBld.addLibelle1("form.text.annexe07.loyersetfermages");
		tblBld.addDonneeRenseignee(
			renderInt(itr.append(RENDEMENT_RENDEMENT_APPARTEMENT_LOCATION_LOYERS_FERMAGES)));
		tblBld.endOfLine();

		tblBld.addLibelle1("form.text.annexe07.valeurlocativedeslocauxcommerciaux");
		tblBld.addDonneeRenseignee(
			renderInt(itr.append(RENDEMENT_RENDEMENT_LOCAUX_COMMERCIAUX_VALEUR_LOCATIVE_COMMERCIAUX)));
		tblBld.endOfLine();

		tblBld.addLibelle1("form.text.annexe07.autresrendementsimmobiliers");
		tblBld.addDonneeRenseignee(
			renderInt(itr.append(RENDEMENT_AUTRE_RENDEMENT_IMMOBILIER)));
		tblBld.endOfLine();

		if (valeurLocative) {

			tblBld.addLibelle1("form.text.annexe07.augmentationsdiminutionsurface");
			tblBld.addDonneeRenseignee(
				renderInt(itr.append(VALEUR_LOCATIVE_EXTENSION_DIMINUTION_SURFACE)));
			tblBld.endOfLine();
		}

		tblBld.addLibelleTotal("form.text.annexe07.rendementlocatifbruttotal");
		tblBld.addDonneeRenseignee(
			renderInt(itr.append(DONNEE_REFERENCE_REVENUS_IMMOBILIERS_BRUTS_I_C_C)));
		tblBld.endOfLine();

		tblBld.notifyTableType(TableType.TYPE_3);

		tblBld.addLibelle1("form.text.annexe07.interetspassifsetdettesliesacetimmeuble", -1);
		tblBld.endOfLine();

		// Interest and debts share one paragraph: a tab at 25 indents it, and a tab at 120
		// separates the two amounts.
		Paragraph par = newDefaultParagraph();
		appendTab(par, 25);

		par.add(newLibelle1("form.text.annexe07.interets"));
		par.add(newDonneeRenseignee(" " + renderInt(itr.append(DONNEE_REFERENCE_INTERET_PASSIF))));
		appendTab(par, 120);
		par.add(newLibelle1("form.text.annexe07.dettes"));
		par.add(newDonneeRenseignee(" " + renderInt(itr.append(DONNEE_REFERENCE_DETTE))));
		tblBld.addLibelle1(par, -1);
		tblBld.endOfLine();

		tblBld.notifyTableType(TableType.TYPE_1);
	}

	/**
	 * Flat-rate cost section: a heading, a layout of 140 plus a value column, a sub-heading, and a
	 * single amount read from DeductionForfaitICC.
	 */
	private void printFraisdentretienForfait(VDTableBuilder tblBld,
		TableIterator itr) {

		tblBld.setTitre2("form.text.annexe07.fraisdentretien.titrea");

		tblBld.defineColumns(
			new ColumnDefinition(140), new ColumnDefinition(ColumnDefinition.Type.VALUE, -1));

		tblBld.setTitre4("form.text.annexe07.fraisforfaitairesimplifie");

		tblBld.endOfLine();

		tblBld.addLibelle1("form.text.annexe07.rendementlocatif");
		tblBld.addDonneeRenseignee(renderInt(itr.append(DEDUCTION_FORFAIT_ICC)));
		tblBld.endOfLine();
	}

	/**
	 * Actual-cost section: a five-column invoice table followed by fixed fee rows, whose labels
	 * span four columns and whose amount sits in column 5. When section B was printed for this
	 * building, it first ends the page so the section starts on a new one.
	 */
	private void printFraisdentretienEffectif(VDTableBuilder tblBld,
		TableIterator itr, boolean avecValeurLocative) {

		if (avecValeurLocative) {
			tblBld.flush();
			tblBld.setYLine(endCurrentPage());
		}

		tblBld.setTitre2("form.text.annexe07.fraisdentretien.titrea");
		tblBld.setTitre4("form.text.annexe07.fraisdentretien.titreb", null, req.getYear());

		tblBld.defineColumns(
			// 5 columns: date, explanation, amount, value added, deductible costs
			new ColumnDefinition(ColumnDefinition.Type.LITERAL, 50),
			new ColumnDefinition(ColumnDefinition.Type.LITERAL, -1),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, 50),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, 50),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, 50));

		tblBld.endOfLine();

		// Headers are set before the invoice rows and cleared after them, so the fixed fee rows
		// below do not carry them.
		tblBld.setColumnHeaders(
			"form.text.annexe07.fraisdentretien.datedefacturation",
			"form.text.annexe07.fraisdentretien.maitredetat",
			"form.text.annexe07.fraisdentretien.montantfacture",
			"form.text.annexe07.fraisdentretien.plusvalue",
			"form.text.annexe07.fraisdentretien.fraisdeductibles");

		// Each invoice row adds five cells, one per column, before the line ends.
		TableIterator subItr = dmUtil.getTableIterator(itr.append(FRAIS_ENTRETIEN_EFFECTIFS));

		tblBld.notifyTableType(TableType.TYPE_1);

		while (subItr.next()) {

			tblBld.addDonneeRenseignee(renderDate(subItr.append(DATE_FACTURE)));
			tblBld.addDonneeRenseignee(renderText(subItr.append(MAITRE_ETAT_ET_NATURE)));
			tblBld.addDonneeRenseignee(renderInt(subItr.append(FRAIS_EFF_MONTANT_NET)));
			tblBld.addDonneeRenseignee(renderInt(subItr.append(FRAIS_EFF_PLUS_VALUE_NEGATIF)));
			tblBld.addDonneeRenseignee(renderInt(subItr.append(FRAIS_EFF_TOTAL)));

			tblBld.endOfLine();
		}

		tblBld.clearColumnHeaders();

		tblBld.notifyTableType(TableType.TYPE_1);

		tblBld.addLibelle1("form.text.annexe07.fraisdentretien.primesdassurancecontre", 4);
		tblBld.addDonneeRenseignee(
			renderInt(itr.append(ASSURANCE_DOMMAGE_MATERIEL)));
		tblBld.endOfLine();

		tblBld.addLibelle1("form.text.annexe07.fraisdentretien.primesdassuranceresponsabilite", 4);
		tblBld.addDonneeRenseignee(
			renderInt(itr.append(ASSURANCE_RESPONSABILITE_CIVILE)));
		tblBld.endOfLine();

		tblBld.addLibelle1("form.text.annexe07.fraisdentretien.taxesannuelles", 4);
		tblBld.addDonneeRenseignee(renderInt(itr.append(TAXE_ANNUELLE)));
		tblBld.endOfLine();

		tblBld.addLibelle1("form.text.annexe07.fraisdentretien.conciergerie", 4);
		tblBld.addDonneeRenseignee(renderInt(itr.append(CONCIERGERIE)));
		tblBld.endOfLine();

		tblBld.addLibelle1("form.text.annexe07.fraisdentretien.fraisdadministration", 4);
		tblBld.addDonneeRenseignee(renderInt(itr.append(FRAIS_ADMINISTRATION)));
		tblBld.endOfLine();

		tblBld.addLibelle1("form.text.annexe07.fraisdentretien.impotfoncier", 4);
		tblBld.addDonneeRenseignee(renderInt(itr.append(IMPOT_FONCIER)));
		tblBld.endOfLine();

		// The total is read from DeductionICC; it is not summed from the invoices and fees above.
		tblBld.addLibelleTotal("form.text.annexe07.fraisdentretien.total", 4);
		tblBld.addDonneeRenseignee(renderInt(itr.append(TOTAL_FRAIS_EFFECTIFS)));
		tblBld.endOfLine();
	}
}
