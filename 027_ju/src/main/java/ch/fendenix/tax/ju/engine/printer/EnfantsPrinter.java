/*
 * Prints the children section of the declaration into a PDF, one block per child found in the data
 * model. initPrint must succeed first: it reads the set of child indexes and declines to print
 * when there are none. doPrintInternal then sorts the children into detailed and simple entries by
 * a per-child Boolean state, prints each detailed child on its own page, and packs simple children
 * two per page. The inner EnfantsTableBuilder lays out each child's rows with fixed column weights
 * through the TableBuilder cell helpers. It returns the y position below what it drew, and the
 * simple-entry loop chains that value from one child to the next.
 */
package ch.fendenix.tax.ju.engine.printer;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EnfantsPrinter extends BasePrinter {

	/**
	 * Page capacity for children printed without detail; the modulo in doPrintInternal uses it to
	 * decide between a separator and a page break, so changing it moves every page break in the
	 * simple list.
	 */
	private static final int SIMPLE_ENTRY_PER_PAGE = 2;

	/**
	 * Child indexes taken from the data model by initPrint; it stays null until initPrint
	 * succeeds, and doPrintInternal iterates it without a null check.
	 */
	private Set<String> indexes;

	/**
	 * Passes BasePrinter two label keys for the title and outline plus a third string, all fixed
	 * for this section.
	 */
	public EnfantsPrinter() {
		super(
			"label.stammdaten.enfants.print.title",
			"label.stammdaten.enfants.print.outline",
			"decla_page1#");
	}

	/**
	 * Returning false signals that the section has nothing to print: the table item is missing, or
	 * its value is null or an empty set.
	 */
	@Override
	protected boolean initPrint() {
		ModelItemDTO item = dataModel.get("Stammdaten.Enfants.TableEnfants");
		if (item == null) {
			return false;
		}

		// The cast assumes the table item holds a Set of index strings; any other value type fails
		// with a ClassCastException here rather than being skipped.
		Set<String> indexes = (Set<String>) item.getValue();
		if (indexes == null || indexes.isEmpty()) {
			return false;
		}

		// Assigned only after both checks pass, so a successful initPrint always leaves a
		// non-empty set for doPrintInternal.
		this.indexes = indexes;

		return true;
	}

	@Override
	protected void doPrintInternal(Document doc, PdfWriter writer, float topYLine) throws DocumentException {
		List<String> simpleEntries = new ArrayList<>();
		List<String> entriesWithDetail = new ArrayList<>();
		for (String index : indexes) {
			// Each child's key is the table key plus its index, for example index "2" gives
			// "Stammdaten.Enfants.TableEnfants.2"; this key is both collected for printing and
			// used to find the child's state item.
			String dmk = "Stammdaten.Enfants.TableEnfants." + index;

			// EngineUtil.mergeModelKey receives the generic state key and this child's key to
			// obtain the state key for this child only.
			String stateDmk = EngineUtil.mergeModelKey("Stammdaten.Enfants.TableEnfants.Deductions.StateImpressionDetailEnfant", dmk );
			ModelItemDTO stateItem = dataModel.get(stateDmk);

			// Detail is printed only for an explicit TRUE; a missing item, a null value or FALSE
			// all route the child to the simple list.
			boolean printDetail = false;
			if (stateItem != null) {
				Boolean state = (Boolean) stateItem.getValue();
				if (state != null && state) {
					printDetail = true;
				}
			}

			if (printDetail) {
				entriesWithDetail.add(dmk);
			} else {
				simpleEntries.add(dmk);
			}
		}

		if (entriesWithDetail.isEmpty() && simpleEntries.isEmpty()) {
			// doesn't make sense to print an empty page
			return;
		}

		// entries with detail are printed first, one per page
		Collections.sort(entriesWithDetail);
		// Both lists are sorted as strings, so order is lexicographic on the full key: index "10"
		// sorts before index "2", not after it.
		Collections.sort(simpleEntries);

		// Every detailed child starts at topYLine, because each one sits on its own page; the y
		// value returned by build is therefore not needed here.
		Iterator<String> itr = entriesWithDetail.listIterator();
		while (itr.hasNext()) {
			String dmk = itr.next();
			EnfantsTableBuilder builder = new EnfantsTableBuilder(writer, dmk, true, topYLine);
			builder.build();

			// A page break follows a detailed child only if something still comes after it, either
			// another detailed child or any simple child, so the section never ends on a blank
			// page.
			if (itr.hasNext() || !simpleEntries.isEmpty()) {
				// print on next page
				newPage(doc, writer);
			}
		}

		itr = simpleEntries.listIterator();
		// entryIndex is the position of the next child on the current page, counted modulo
		// SIMPLE_ENTRY_PER_PAGE. When detailed children were printed, the break after the last of
		// them means the simple list also starts on a fresh page at topYLine.
		int entryIndex = 0;
		float yLine = topYLine;
		while (itr.hasNext()) {
			String dmk = itr.next();
			EnfantsTableBuilder builder = new EnfantsTableBuilder(writer, dmk, false, yLine);
			// build returns the y position below the table it drew; the next child or the
			// separator starts from there.
			yLine = builder.build();

			// Nothing is drawn after the last simple child. For five children the index runs 1, 0,
			// 1, 0, so the pages hold two, two and one child, with a double line between the two
			// children of each full page.
			if (itr.hasNext()) {
				// draw a separator and increment the table index
				entryIndex = (entryIndex + 1) % SIMPLE_ENTRY_PER_PAGE;
				if (entryIndex == 0) {
					newPage(doc, writer);
					yLine = topYLine;
				} else {
					// drawDoubleHLine returns the y below the separator, so the next child's table
					// starts beneath the line instead of overlapping it.
					yLine = drawDoubleHLine(writer, yLine);
				}
			}
		}
	}

	/**
	 * Inner class so that it can reach the enclosing printer, whose drawHLine it calls directly.
	 * Each instance prints exactly one child, identified by the key given to TableBuilder.
	 */
	private class EnfantsTableBuilder extends TableBuilder {

		private final boolean printDetail;

		EnfantsTableBuilder(PdfWriter writer, String dmk, boolean printDetail, float yLine) {
			super(EnfantsPrinter.this, writer, dmk, yLine);
			this.printDetail = printDetail;
			// Assigned after the super constructor has returned, so the prefix is not yet set
			// during TableBuilder's own construction.
			lmkPrefix = "Stammdaten.Enfants.TableEnfants";
		}

		@Override
		public void doBuild() {
			printBaseInfo();
			if (printDetail) {
				printDetail();
			}
		}

		private void printBaseInfo() {
			// Seven weights. Each row is built so its spans add up to seven: for example label (1)
			// + value (2) + gap (1) + label (1) + value (2), or label (2) + value (1) + gap (1) +
			// label (2) + value (1). The address row fills all seven with label (2) + value (5).
			startTable(new float[]{  0.17f, 0.17f, 0.12f, 0.05f, 0.17f, 0.17f, 0.12f});
			// line 1
			addLabelCell("label.stammdaten.enfants.print.nom");
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.Nom", 2);

			addEmptyCell();

			addLabelCell("label.stammdaten.enfants.print.prenom");
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.Prenom", 2);

			// line 2
			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.dateDeNaissance", 2);
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.DateNaissance");

			addEmptyCell();

			addLabelCell("label.stammdaten.enfants.print.statut", 2);
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.DesignationAgeLabel");

			// line 3
			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.menageEnfant", 2);
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.MenageEnfant");

			addEmptyCell();

			addLabelCell("label.stammdaten.enfants.print.sexe", 2);
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.Sexe");

			// line 4
			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.menageAutreParent", 2);
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.MenageAutreParent");

			addEmptyCell();

			addLabelCell("label.stammdaten.enfants.print.autoriteParentale", 2);
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.AutoriteParentaleOfficielle");

			// line 5
			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.revenuSupAutreParent", 2);
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.RevenuInferieurAutreParent");

			addEmptyCell();

			addLabelCell("label.stammdaten.enfants.print.gardeAlternee", 2);
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.GardeAlternee");

			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.pensionAlimVersee", 2);
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.PensionAlimentaireVersee");

			addEmptyCell();

			addLabelCell("label.stammdaten.enfants.print.pensionAlimRecue", 2);
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.PensionAlimentaireRecue");

			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.pensionAlimBeneficiaire", 2);
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.PensionEnFaveurOUVersePar", 3);
			addLabelCell("label.stammdaten.enfants.print.pensionAlimPourEnfantDe");
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.PensionAlimentairePour");

			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.pensionAlimAdresse", 2);
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.PensionAdresse", 5);

			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.fraisGarde", 2);
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.FraisDeGarde");

			addEmptyCell();

			addLabelCell("label.stammdaten.enfants.print.formation", 2);
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.Formation");

			flushTable(6);

			// Deduction table: most rows are one label spanning five columns plus one value,
			// giving the six columns declared by these weights.
			startTable(new float[]{0.34f, 0.17f, 0.05f, 0.17f, 0.09f, 0.18f});
			addLabelCell("label.stammdaten.enfants.print.chargeICC", 5, true);
			addValueCellWithVAlignmentCenter("Deductions.DeductionICCLabel", true);

			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.baremeParental", 5, true);
			addValueCellWithVAlignmentCenter("Deductions.DeductionIFDLabel", true);

			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.autreDemiDeduction");
			addValueCellWithVAlignmentCenter("Deductions.Nom");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("Deductions.Prenom");

			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.cotisationsAssMaladie", 5);
			addValueCellWithVAlignmentCenter("Deductions.AssuranceMaladieLabel", true);

			addLineBreak();
			flushTable();

			// Twelve columns with narrow 0.01 gaps between the value columns; the employer row
			// fills them as label (1) + value (3) + gap (1) + label (3) + value (4).
			startTable(new float[]{0.17f, 0.12f, 0.01f, 0.12f, 0.01f, 0.12f, 0.01f, 0.12f, 0.01f, 0.12f, 0.01f, 0.12f });
			addLabelCell("label.stammdaten.enfants.print.debut");
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.DateDebut");

			addEmptyCell(3);
			addLabelCell("label.stammdaten.enfants.print.cloture");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.DateCloture");

			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.employeur");
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.Employeur", 3);

			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.etablissementInstruction", 3);
			addValueCellWithVAlignmentCenter("DonneesPersonnelles.EtablissementInstruction", 4);

			flushTable();
		}

		/**
		 * No startTable precedes these cells. Each full row here adds up to twelve, the column
		 * count of the last layout printBaseInfo started: for example label (5) + value + gap +
		 * label (4) + value, or label + value + five gap/value pairs.
		 */
		private void printDetail() {
			// Apprentissage
			yLine = printer.drawHLine(writer, yLine, 13);
			addLabelCell("label.stammdaten.enfants.print.revenuNetApprentissage", 5);
			addValueCellWithVAlignmentCenter("RevenuApprentissage.RevenuNetApprentissage");

			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.bourseApprentissage", 4);
			addValueCellWithVAlignmentCenter("RevenuApprentissage.BourseApprentissage");

			addLineBreak();
			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.dateDebut", true);
			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.dateFin", true);
			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.deplacement", true);
			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.repas", true);
			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.pension", true);

			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.fraisApprentissage", true);
			addValueCellWithVAlignmentCenter("RevenuApprentissage.DateDebutApprentissage");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuApprentissage.DateFinApprentissage");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuApprentissage.FraisDeplacementApprentissage");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuApprentissage.FraisRepasApprentissage");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuApprentissage.FraisChambreEtPensionApprentissage");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuApprentissage.TotalFraisApprentissage");

			addLineBreak();
			// Seven empty cells push the label (span 4) and value to the right edge, placing the
			// determining income under the last columns (7 + 4 + 1 = 12).
			addEmptyCell(7);
			addLabelCell("label.stammdaten.enfants.print.revenuDeterminant", 4, true);
			addValueCellWithVAlignmentCenter("RevenuApprentissage.RevenuDeterminantApprentissage");
			addLineBreak();
			flushTable();

			// Etudes
			yLine = EnfantsPrinter.this.drawHLine(writer, yLine);
			addLabelCell("label.stammdaten.enfants.print.revenuNetEtudes", 5);
			addValueCellWithVAlignmentCenter("RevenuEtudes.RevenuNetEtudes");

			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.bourseEtudes", 4);
			addValueCellWithVAlignmentCenter("RevenuEtudes.BourseEtudes");

			addLineBreak();
			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.dateDebut", true);
			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.dateFin", true);
			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.deplacement", true);
			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.repas", true);
			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.pension", true);

			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.fraisEtudes", true);
			addValueCellWithVAlignmentCenter("RevenuEtudes.DateDebutEtudes");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuEtudes.DateFinEtudes");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuEtudes.FraisDeplacementEtudes");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuEtudes.FraisRepasEtudes");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuEtudes.FraisChambreEtPensionEtudes");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuEtudes.TotalFraisEtudes");

			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.fraisRevenuAccessoire", true);
			addValueCellWithVAlignmentCenter("RevenuEtudes.DateDebutRevenuAccessoire");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuEtudes.DateFinRevenuAccessoire");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuEtudes.FraisDeplacementRevenuAccessoire");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuEtudes.FraisRepasRevenuAccessoire");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuEtudes.FraisChambreEtPensionRevenuAccessoire");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuEtudes.TotalFraisRevenuAccessoire");

			addLineBreak();
			addEmptyCell(7);
			addLabelCell("label.stammdaten.enfants.print.revenuDeterminant", 4, true);
			addValueCellWithVAlignmentCenter("RevenuEtudes.RevenuDeterminantEtudesEtAccessoire");
			addLineBreak();
			flushTable();

			// Hors Etudes
			yLine = EnfantsPrinter.this.drawHLine(writer, yLine);
			addLabelCell("label.stammdaten.enfants.print.revenuNetHorsEtudes", 5);
			addValueCellWithVAlignmentCenter("RevenuHorsEtudes.RevenuNet");

			addLineBreak();
			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.dateDebut", true);
			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.dateFin", true);
			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.deplacement", true);
			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.repas", true);
			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.pension", true);

			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.fraisHorsEtudes", true);
			addValueCellWithVAlignmentCenter("RevenuHorsEtudes.DateDebut");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuHorsEtudes.DateFin");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuHorsEtudes.FraisDeplacement");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuHorsEtudes.FraisRepas");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuHorsEtudes.FraisChambreEtPension");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("RevenuHorsEtudes.TotalFrais");

			addLineBreak();
			addEmptyCell(7);
			addLabelCell("label.stammdaten.enfants.print.revenuDeterminant", 4, true);
			addValueCellWithVAlignmentCenter("RevenuHorsEtudes.RevenuDeterminant");

			flushTable(12 + 14);

			// Recapitulation
			startTable(new float[]{0.34f, 0.12f, 0.12f, 0.12f, 0.1f, 0.12f, 0.05f});
			addTitle("label.stammdaten.enfants.print.recapitulation");

			addLabelCell("label.stammdaten.enfants.print.instructionAuDehors", true);

			addLineBreak(6);
			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.recapFraisRevenu", 1, Element.ALIGN_CENTER, true);
			addLabelCell("label.stammdaten.enfants.print.recapFraisEtudes", 1, Element.ALIGN_CENTER, true);
			addLabelCell("label.stammdaten.enfants.print.recapFraisHorsEtudes", 1, Element.ALIGN_CENTER, true);
			addEmptyCell();
			addLabelCell("label.stammdaten.enfants.print.fraisAdmis", 1, Element.ALIGN_CENTER, true);

			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.recapRevenuNet");
			addValueCellWithVAlignmentCenter("RevenuApprentissage.RevenuNetApprentissage");
			addValueCellWithVAlignmentCenter("RevenuEtudes.RevenuNetEtudes");
			addValueCellWithVAlignmentCenter("RevenuHorsEtudes.RevenuNet");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("Recapitulation.RevenuDeterminantTotal");

			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.bourse");
			addValueCellWithVAlignmentCenter("RevenuApprentissage.BourseApprentissage");
			addValueCellWithVAlignmentCenter("RevenuEtudes.BourseEtudes");
			// There is no grant outside studies, so two empty cells cover both that column and the
			// gap, which keeps the grant total under the same column as the other totals.
			addEmptyCell(2);
			addValueCellWithVAlignmentCenter("Recapitulation.BourseTotal");

			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.recapDeplacement");
			addValueCellWithVAlignmentCenter("RevenuApprentissage.FraisDeplacementApprentissage");
			// The studies column here is read from a Recapitulation key that names both studies
			// and accessory income, not from the RevenuEtudes travel field printed in the detail
			// block; the meal and board rows do the same.
			addValueCellWithVAlignmentCenter("Recapitulation.FraisDeplacementEtudesEtAccessoire");
			addValueCellWithVAlignmentCenter("RevenuHorsEtudes.FraisDeplacement");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("Recapitulation.FraisDeplacementAdmis");

			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.recapRepas");
			addValueCellWithVAlignmentCenter("RevenuApprentissage.FraisRepasApprentissage");
			addValueCellWithVAlignmentCenter("Recapitulation.FraisRepasEtudesEtAccessoire");
			addValueCellWithVAlignmentCenter("RevenuHorsEtudes.FraisRepas");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("Recapitulation.FraisRepasAdmis");

			addLineBreak();
			addLabelCell("label.stammdaten.enfants.print.recapPension");
			addValueCellWithVAlignmentCenter("RevenuApprentissage.FraisChambreEtPensionApprentissage");
			addValueCellWithVAlignmentCenter("Recapitulation.FraisPensionEtudesEtAccessoire");
			addValueCellWithVAlignmentCenter("RevenuHorsEtudes.FraisChambreEtPension");
			addEmptyCell();
			addValueCellWithVAlignmentCenter("Recapitulation.FraisPensionAdmis");

			addLineBreak(12);
			addLabelCell("label.stammdaten.enfants.print.instructionAuDehorsAdmis", 3, true);
			// The amount admitted for instruction away from home is a single value after a label
			// spanning three columns, closing the recapitulation before the final flush.
			addValueCellWithVAlignmentCenter("Recapitulation.MontantAdmisPourInstructionExterieureICC", true);

			addLineBreak();
			flushTable();
		}

	}

}
