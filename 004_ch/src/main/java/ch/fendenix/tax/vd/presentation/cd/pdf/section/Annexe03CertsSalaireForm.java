/*
 * Prints the salary certificate annex: one block per employment activity, first for the taxpayer
 * and then for the spouse. print() returns without building a table when neither data path has
 * rows. Otherwise it defines a twelve-column grid with narrow checkbox columns and calls
 * printCertSalaire once per person. printCertSalaire reads all rows into ActivityItem objects,
 * sorts them by numeric type, and insertActivityTable writes each item as four lines closed by
 * endOfBlock. ActivityItem is an inner class, so it uses the section's dmUtil and render helpers
 * while the iterator is on its row.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.ColumnDefinition;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.TableType;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.VDTableBuilder;
import ch.fendenix.tax.vd.presentation.cd.util.TableIterator;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Annexe03CertsSalaireForm extends AbstractSection {

	/**
	 * Row paths of the salaried activities of the taxpayer and of the spouse.
	 */
	private static final String CERTS_SALAIRE_BASE_KEY_CONTRIBUABLE = "Einkommen.ActivitesDependantesContribuable.ActivitesDependantesContribuable";
	private static final String CERTS_SALAIRE_BASE_KEY_CONJOINT = "Einkommen.ActivitesDependantesConjoint.ActivitesDependantesConjoint";

	private static final String KEY_EMPLOYEUR = "Employeur";
	/**
	 * KEY_TYPE is the rendered type label that gets printed, while KEY_TYPE_VALUE is the numeric
	 * type used only for sorting.
	 */
	private static final String KEY_TYPE = "TypeTableLabel";
	private static final String KEY_TYPE_VALUE = "Type";
	private static final String KEY_TAUX = "Taux";
	private static final String KEY_DEBUT = "Debut";
	private static final String KEY_FIN = "Fin";
	private static final String KEY_SALAIRE_NET = "MontantNet";
	private static final String KEY_CH10_1 = "MontantPrevoyance";
	private static final String KEY_CH10_2 = "MontantPrevoyanceRachat";
	private static final String KEY_CH12 = "ImpotALaSource";
	private static final String KEY_CH15 = "MontantMaladie";
	private static final String KEY_CHECK_F = "CheckTransportGratuit";
	private static final String KEY_CHECK_G = "CheckContribFraisRepas";
	private static final String KEY_CHECK_CH13_2 = "CheckFraisForfaitaires";
	private static final String KEY_CHECK_CH13_3 = "CheckContribPerfectionnement";
	private static final String KEY_CHECK_CH15 = "CheckDroitsParticipations";

	protected Annexe03CertsSalaireForm(PrintRequest req) {
		super(req);
	}

	@Override
	public void print() throws DocumentException {
		TableIterator itrCtr = dmUtil.getTableIterator(CERTS_SALAIRE_BASE_KEY_CONTRIBUABLE);
		TableIterator itrCjt = dmUtil.getTableIterator(CERTS_SALAIRE_BASE_KEY_CONJOINT);

		// hasNext() only looks ahead; the rows are still read later in printCertSalaire.
		if (!itrCtr.hasNext() && !itrCjt.hasNext()) {
			return;
		}

		VDTableBuilder tblBld = VDTableBuilder.newInstance(req);

		// Column eleven gets the full ANNEXE_03_COL_8_9_TOT_WIDTH, the same width as the checkbox
		// column and the column after it together.
		float col8W = PDFConstants.ANNEXE_03_COL_8_9_TOT_WIDTH;

		// Twelve columns; where a checkbox column is paired with the next one, CHECKBOX_COL_WIDTH
		// is subtracted from that pair's total width so the pair keeps its combined width.
		tblBld.defineColumns(
			new ColumnDefinition(PDFConstants.CHECKBOX_COL_WIDTH),
			new ColumnDefinition(PDFConstants.ANNEXE_03_COL_1_2_TOT_WIDTH - PDFConstants.CHECKBOX_COL_WIDTH),
			new ColumnDefinition(PDFConstants.CHECKBOX_COL_WIDTH),
			new ColumnDefinition(PDFConstants.ANNEXE_03_COL_3_WIDTH),
			new ColumnDefinition(PDFConstants.ANNEXE_03_COL_4_WIDTH),
			new ColumnDefinition(PDFConstants.CHECKBOX_COL_WIDTH),
			new ColumnDefinition(PDFConstants.ANNEXE_03_COL_5_6_TOT_WIDTH - PDFConstants.CHECKBOX_COL_WIDTH),
			new ColumnDefinition(PDFConstants.ANNEXE_03_COL_7_WIDTH),
			new ColumnDefinition(PDFConstants.CHECKBOX_COL_WIDTH),
			new ColumnDefinition(PDFConstants.ANNEXE_03_COL_8_9_TOT_WIDTH - PDFConstants.CHECKBOX_COL_WIDTH),
			new ColumnDefinition(col8W),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, -1));

		tblBld.setTitre1("form.text.annexe03.titre", "form.text.annexe03.titre.add");

		printCertSalaire(tblBld, itrCtr, "form.text.annexe03.contribuable1");
		printCertSalaire(tblBld, itrCjt, "form.text.annexe03.contribuable2");

		req.setYLine(tblBld.flush());
	}

	private void printCertSalaire(VDTableBuilder tblBld, TableIterator itr, String labelKey) {

		// A person without rows gets no title and no headers.
		if (!itr.hasNext()) {
			return;
		}

		tblBld.setTitre2(labelKey);

		// Header positions follow the data spans in insertActivityTable: employer over columns 1
		// to 4, type over 5 to 7, rate at 8, start date at 10, end date at 11 and net salary at
		// 12, with null marking the spanned columns.
		tblBld.setColumnHeaders("form.text.annexe03.employeur", null, null, null, "form.text.annexe03.typeactivite", null, null,
			"form.text.annexe03.taux", null, "form.text.annexe03.du", "form.text.annexe03.au",
			"form.text.annexe03.salairenet");

		// All rows are collected first because they must be sorted before any of them is printed.
		List<ActivityItem> activities = new ArrayList<>();
		while (itr.next()) {
			activities.add(new ActivityItem(itr));
		}

		// The sort is ascending by typeValue, and Collections.sort is stable, so activities of
		// equal type keep their data order; for example, types 2, 1, 2 print as 1, 2, 2.
		Collections.sort(activities, new Comparator<ActivityItem>() {
			@Override
			public int compare(ActivityItem o1, ActivityItem o2) {
				if (o1.typeValue == o2.typeValue) {
					return 0;
				} else {
					return (o1.typeValue < o2.typeValue) ? -1 : 1;
				}
			}
		});

		insertActivityTable(tblBld, activities);
	}

	private void insertActivityTable(VDTableBuilder tblBld, List<ActivityItem> activities) {
		tblBld.notifyTableType(TableType.TYPE_3);

		for (ActivityItem activity : activities) {
			// The spans 4 + 3 + 1 + 2 + 1 + 1 fill the twelve columns exactly.
			tblBld.addDonneeRenseignee(activity.employeur, 4);
			tblBld.addDonneeRenseignee(activity.type, 3);
			tblBld.addDonneeRenseignee(activity.taux);
			tblBld.addDonneeRenseignee(activity.debut, 2);
			tblBld.addDonneeRenseignee(activity.fin);
			tblBld.addDonneeRenseignee(activity.salaireNet);
			tblBld.endOfLine();

			// Only non-empty contribution amounts add a cell, so this line holds between zero and
			// four labelled amounts.
			addCotisationLine(tblBld, "form.text.annexe03.ch10.1", activity.ch101);
			addCotisationLine(tblBld, "form.text.annexe03.ch10.2", activity.ch102);
			addCotisationLine(tblBld, "form.text.annexe03.ch12", activity.ch12);
			addCotisationLine(tblBld, "form.text.annexe03.ch15", activity.ch15);
			tblBld.endOfLine();

			tblBld.addCheckbox(activity.checkF);
			tblBld.addLibelle1("form.text.annexe03.checkf");
			tblBld.addCheckbox(activity.checkG);
			tblBld.addLibelle1("form.text.annexe03.checkg", 5);
			tblBld.addCheckbox(activity.checkCh132);
			tblBld.addLibelle1("form.text.annexe03.check13.2", -1);
			tblBld.endOfLine();

			tblBld.addCheckbox(activity.checkCh133);
			tblBld.addLibelle1("form.text.annexe03.check13.3", 4);
			tblBld.addCheckbox(activity.checkCh15);
			tblBld.addLibelle1("form.text.annexe03.check15", -1);
			tblBld.endOfLine();

			// endOfBlock closes the four lines that belong to one activity.
			tblBld.endOfBlock();
		}
	}

	private void addCotisationLine(VDTableBuilder tblBld, String key, String amount) {
		// An empty rendered amount means there is nothing to show, so no label is added either.
		if (!amount.isEmpty()) {
			Paragraph par = newDefaultParagraph();
			par.add(newLibelle1(key));
			// The label and the amount share one paragraph cell, and the leading space separates
			// them.
			par.add(newDonneeRenseignee(" " + amount));
			tblBld.addLibelle1(par, -1);
		}
	}

	/**
	 * Every value is rendered in the constructor, so each ActivityItem must be built while the
	 * iterator is still on its row, before the next call to itr.next().
	 */
	private class ActivityItem {
		final String employeur, type;
		final int typeValue;
		final String taux, debut, fin, salaireNet, ch101, ch102, ch12, ch15;
		final Phrase checkF, checkG, checkCh132, checkCh133, checkCh15;

		ActivityItem(TableIterator itr) {
			employeur = renderText(itr.append(KEY_EMPLOYEUR));
			type = renderText(itr.append(KEY_TYPE));
			typeValue = dmUtil.getNumber(itr.append(KEY_TYPE_VALUE)).intValue();
			String tauxTmp = renderInt(itr.append(KEY_TAUX));
			// The percent sign is added only to a non-empty rate: "80" becomes "80%", while an
			// empty value stays empty.
			taux = tauxTmp.length() > 0 ? tauxTmp + "%" : "";
			debut = renderDateShort(itr.append(KEY_DEBUT));
			fin = renderDateShort(itr.append(KEY_FIN));
			salaireNet = renderInt(itr.append(KEY_SALAIRE_NET));
			ch101 = renderInt(itr.append(KEY_CH10_1));
			ch102 = renderInt(itr.append(KEY_CH10_2));
			ch12 = renderInt(itr.append(KEY_CH12));
			ch15 = renderInt(itr.append(KEY_CH15));
			checkF = renderCheckbox(itr.append(KEY_CHECK_F));
			checkG = renderCheckbox(itr.append(KEY_CHECK_G));
			checkCh132 = renderCheckbox(itr.append(KEY_CHECK_CH13_2));
			checkCh133 = renderCheckbox(itr.append(KEY_CHECK_CH13_3));
			checkCh15 = renderCheckbox(itr.append(KEY_CHECK_CH15));
		}
	}

}
