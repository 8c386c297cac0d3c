/*
 * Lays out one PDF page of a declaration form in two stages. First, four text blocks are placed at
 * fixed coordinates with one ColumnText writing straight onto the page's direct content. Second, a
 * VDTableBuilder that starts at DI_PAGE1_INFO_TABLE_YLINE builds three sections, each set up in
 * the same order: title, column definitions, optional headers, then rows closed by endOfLine. Cell
 * values are read from the data model through dmUtil and the inherited render helpers, using the
 * key constants below. The builder's final flush returns the vertical position, which is stored
 * back into the request.
 */
package ch.fendenix.tax.vd.presentation.cd.pdf.section;

import static ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants.*;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.vd.presentation.cd.pdf.PDFConstants;
import ch.fendenix.tax.vd.presentation.cd.pdf.PrintRequest;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.ColumnDefinition;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.TableType;
import ch.fendenix.tax.vd.presentation.cd.pdf.table.VDTableBuilder;
import ch.fendenix.tax.vd.presentation.cd.util.TableIterator;

import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;

public class DIPage1Form extends AbstractSection {

	/**
	 * Appended after the integer activity rate, so a rendered value of 80 prints as "80%".
	 */
	private static final String PERCENT = "%";

	/**
	 * Separates the label/value pairs packed into one table cell, so each pair starts on its own
	 * line.
	 */
	private static final String NEWLINE = "\n";

	// Stammdaten
	private static final String STAMMDATEN_DECLARATION_NUM_IBAN =
		"Stammdaten.Declaration.NumIbanWithPrefix";

	private static final String STAMMDATEN_DECLARATION_EMAIL =
		"Stammdaten.Declaration.Email";
	private static final String STAMMDATEN_DECLARATION_TEL_PRIVE =
		"Stammdaten.Declaration.PrintTelPrive";

	private static final String STAMMDATEN_PACS_PACS = "Stammdaten.Pacs.Pacs";
	private static final String STAMMDATEN_ENFANTS_ENFANTS =
		"Stammdaten.Enfants.Enfants";

	private static final String STAMMDATEN_DECLARATION_ETAT_CIVIL =
		"Stammdaten.Declaration.EtatCivilPrint";

	private static final String STAMMDATEN_DECLARATION_TITULAIRE_COMPTE =
		"Stammdaten.Declaration.TitulaireComptePrint";

	private static final String STAMMDATEN_DECLARATION_PRINT_NO_CONTRIBUABLE =
		"Stammdaten.Declaration.NoContribuable";

	private static final String STAMMDATEN_DECLARATION_COMMUNE_TAXATION =
		"Stammdaten.Declaration.CommuneTaxationPrint";

	private static final String STAMMDATEN_DECLARATION_TEL_PORTABLE =
		"Stammdaten.Declaration.PrintTelPortable";

	private static final String STAMMDATEN_MANDATAIRE_ADRESSE =
		"Stammdaten.Mandataire.AdressePrint";

	private static final String STAMMDATEN_ADRESSE =
		"Stammdaten.Declaration.AdressePrint";

	private static final String CONTRIBUABLE_NOM = "Stammdaten.Contribuable.Nom";

	private static final String CONTRIBUABLE_PRENOM =
		"Stammdaten.Contribuable.Prenom";

	private static final String CONTRIBUABLE_DATE_NAISSANCE =
		"Stammdaten.Contribuable.DateNaissance";

	private static final String CONTRIBUABLE_NO_AVS =
		"Stammdaten.Contribuable.NoAvs";

	private static final String CONTRIBUABLE_SITUATION_PROF =
		"Stammdaten.Contribuable.PrintSituationProf";

	/**
	 * Read from the Einkommen tree rather than Stammdaten; the rate is rendered as an integer and
	 * followed by PERCENT.
	 */
	private static final String CONTRIBUABLE_TAUX_ACTIVITE =
		"Einkommen.Recapitulation.TauxTotalContribuable";

	private static final String CONTRIBUABLE_PROFESSION =
		"Stammdaten.Contribuable.Profession";

	private static final String CONTRIBUABLE_LIEU_ACTIVITE =
		"Stammdaten.Contribuable.LieuActivite";

	private static final String CONJOINT_NOM = "Stammdaten.Conjoint.Nom";

	private static final String CONJOINT_PRENOM = "Stammdaten.Conjoint.Prenom";

	private static final String CONJOINT_DATE_NAISSANCE =
		"Stammdaten.Conjoint.DateNaissance";

	private static final String CONJOINT_NO_AVS = "Stammdaten.Conjoint.NoAvs";

	private static final String CONJOINT_SITUATION_PROF =
		"Stammdaten.Conjoint.PrintSituationProf";

	private static final String CONJOINT_TAUX_ACTIVITE =
		"Einkommen.Recapitulation.TauxTotalConjoint";

	private static final String CONJOINT_PROFESSION =
		"Stammdaten.Conjoint.Profession";

	private static final String CONJOINT_LIEU_ACTIVITE =
		"Stammdaten.Conjoint.LieuActivite";

	// Enfants table
	private static final String ENFANTS_NO_AVS = "NoAvs";

	/**
	 * Children column keys are relative and are only used through itr.append, which resolves them
	 * against the row the iterator is positioned on.
	 */
	private static final String ENFANTS_NOM = "Nom";
	private static final String ENFANTS_PRENOM = "Prenom";
	private static final String ENFANTS_MENAGE_COMMUN = "MenageCommun";
	private static final String ENFANTS_DATE_NAISSANCE = "DateNaissance";
	private static final String ENFANTS_ACTIVITE = "ActivitePrint";
	private static final String ENFANTS_GAIN_MENSUEL = "GainMensuel";

	// PACS table
	private static final String PACS_NO_AVS = "NoAvs";

	/**
	 * Relative keys for rows of the other-persons table, resolved through itr.append like the
	 * children keys.
	 */
	private static final String PACS_NOM = "Nom";
	private static final String PACS_PRENOM = "Prenom";
	private static final String PACS_MENAGE_COMMUN = "MenageCommun";
	private static final String PACS_ANNEE_NAISSANCE = "AnneeNaissance";
	private static final String PACS_LIEN_PARENTE = "LienParentePrint";
	private static final String PACS_DOMICILE = "DomicilePrint";
	private static final String PACS_MONTANT_PRESTATION = "MontantPrestation";

	/**
	 * Protected, so instances come from this package or a subclass; the request supplies writer,
	 * document, year and the starting y line.
	 */
	protected DIPage1Form(PrintRequest req) {
		super(req);
	}

	@Override
	public void print() throws DocumentException {
		// Starts a fresh page before anything is drawn, so the absolute coordinates below refer to
		// that page.
		newPage();

		// ColumnText needs the raw content layer because these header blocks are positioned
		// absolutely, outside the document's normal flow.
		PdfContentByte cb = req.getWriter().getDirectContent();

		Paragraph par = newDefaultParagraph();

		par.add(
			buildMixedLibelle(
				"form.text.commune",
				renderText(STAMMDATEN_DECLARATION_COMMUNE_TAXATION)));

		par.add(
			buildMixedLibelle(
				"form.text.nodecontribuable",
				renderText(STAMMDATEN_DECLARATION_PRINT_NO_CONTRIBUABLE)));

		ColumnText ct = new ColumnText(cb);
		// No fixed leading and a 1.2 multiplier, so line spacing scales with each chunk's font
		// size.
		ct.setLeading(0, 1.2f);

		// The first block sits in the band from ZT_TOP down to ZT_TOP -
		// DI_PAGE1_ADDRESS_TOP_OFFSET, starting at the left margin.
		ct.setSimpleColumn(ZT_LEFT, ZT_TOP - DI_PAGE1_ADDRESS_TOP_OFFSET,
			ZT_RIGHT + DI_PAGE1_LEFT_COL_WIDTH, ZT_TOP);

		ct.addText(par);

		assertGo(ct);

		par = newDefaultParagraph();

		// The instructions text is translated with the tax year passed as its argument.
		par.add(new Chunk(
			Messages.translate("form.text.info", req.getYear()),
			DI_PAGE1_INSTRUCTIONS_FONT));

		// Same vertical band as the commune block, but shifted right by DI_PAGE1_LEFT_COL_WIDTH so
		// the two blocks sit side by side.
		ct.setSimpleColumn(ZT_LEFT + DI_PAGE1_LEFT_COL_WIDTH,
			ZT_TOP - DI_PAGE1_ADDRESS_TOP_OFFSET, ZT_RIGHT, ZT_TOP);

		ct.addText(par);

		assertGo(ct);

		par = newDefaultParagraph();

		par.add(new Chunk(
			renderText(STAMMDATEN_MANDATAIRE_ADRESSE),
			DI_PAGE1_ADDRESS_FONT));

		// The block directly under the header band, DI_PAGE1_ADDRESS_HEIGHT tall; with a top of
		// 800, an offset of 100 and a height of 80, it spans y 620 to 700.
		ct.setSimpleColumn(
			ZT_LEFT + DI_PAGE1_ADDRESS_LEFT_OFFSET,
			ZT_TOP - DI_PAGE1_ADDRESS_TOP_OFFSET - DI_PAGE1_ADDRESS_HEIGHT,
			ZT_RIGHT + DI_PAGE1_LEFT_COL_WIDTH,
			ZT_TOP - DI_PAGE1_ADDRESS_TOP_OFFSET);

		ct.addText(par);

		assertGo(ct);

		par = newDefaultParagraph();

		par.add(new Chunk(renderText(STAMMDATEN_ADRESSE), DI_PAGE1_ADDRESS_FONT));

		// Right-hand twin of the previous block, in the same vertical range and starting at the
		// same x as the instructions column.
		ct.setSimpleColumn(ZT_LEFT + DI_PAGE1_LEFT_COL_WIDTH,
			ZT_TOP - DI_PAGE1_ADDRESS_TOP_OFFSET - DI_PAGE1_ADDRESS_HEIGHT,
			ZT_RIGHT, ZT_TOP - DI_PAGE1_ADDRESS_TOP_OFFSET);

		ct.addText(par);

		// The column must be run here, because the table builder below takes over layout from its
		// own fixed y line.
		ct.go();

		final VDTableBuilder tblBld =
			VDTableBuilder.newInstance(
				req.getDocument(), req.getWriter(), DI_PAGE1_INFO_TABLE_YLINE);

		// "Contribuable" "Conjoint"

		final float taxPayerTitlePaddingBottom = 7f;

		tblBld.setTitre1("form.text.tel.situationpersonnelle", null, req.getYear());

		// Four columns. The first is narrowed by LIBELLE_TABLE_INDENT, presumably to leave room
		// for label indentation, and the next two use fixed widths.
		tblBld.defineColumns(
			new ColumnDefinition(
				ColumnDefinition.Type.LITERAL,
				DI_PAGE1_INFO_TABLE_COL1_WIDTH - LIBELLE_TABLE_INDENT),
			new ColumnDefinition(
				ColumnDefinition.Type.LITERAL,
				DI_PAGE1_INFO_TABLE_COL2_WIDTH),
			new ColumnDefinition(
				ColumnDefinition.Type.LITERAL,
				DI_PAGE1_INFO_TABLE_COL3_WIDTH),
			new ColumnDefinition(ColumnDefinition.Type.LITERAL, -1));

		tblBld.notifyTableType(TableType.TYPE_3);

		// First row: an empty lead cell followed by the civil status label and value.
		tblBld.addEmptyCell(1, false);

		tblBld.addLibelle1(
			buildMixedLibelle(
				"form.text.stammdaten.info.etatcivil",
				renderText(STAMMDATEN_DECLARATION_ETAT_CIVIL)),
			-1);

		tblBld.endOfLine();

		PdfPCell cell;

		cell = PDFConstants.newDefaultCell();
		cell.setPhrase(
			new Phrase(
				newDonneeRenseignee(
					Messages.translate("form.text.stammdaten.contribuable1"))));
		cell.setPaddingBottom(taxPayerTitlePaddingBottom);
		// Turns the title 90 degrees so it runs vertically beside the tall label cell that
		// follows; top alignment keeps it at one end of the rotated space.
		cell.setRotation(90);
		cell.setVerticalAlignment(Element.ALIGN_TOP);

		tblBld.addCell(cell, 1, false);

		// All eight label/value pairs go into one cell, each followed by NEWLINE except the last,
		// so the block stacks into eight lines.
		cell = tblBld.createLibelle1Cell(
			buildMixedLibelle(
				"form.text.stammdaten.info.nom",
				renderText(CONTRIBUABLE_NOM) + NEWLINE,
				"form.text.stammdaten.info.prenom",
				renderText(CONTRIBUABLE_PRENOM) + NEWLINE,
				"form.text.stammdaten.info.datenaissance",
				renderDate(CONTRIBUABLE_DATE_NAISSANCE) + NEWLINE,
				"form.text.stammdaten.info.navs",
				renderText(CONTRIBUABLE_NO_AVS) + NEWLINE,
				"form.text.stammdaten.info.taux",
				renderInt(CONTRIBUABLE_TAUX_ACTIVITE) + PERCENT + NEWLINE,
				"form.text.stammdaten.info.situation",
				renderText(CONTRIBUABLE_SITUATION_PROF) + NEWLINE,
				"form.text.stammdaten.info.profession",
				renderText(CONTRIBUABLE_PROFESSION) + NEWLINE,
				"form.text.stammdaten.info.lieuactivite",
				renderText(CONTRIBUABLE_LIEU_ACTIVITE)));
		cell.setBorder(PdfPCell.BOTTOM);
		tblBld.addCell(cell);

		// Only when the data model flags a marriage does the row get a second rotated title and a
		// second details cell, built from the Conjoint keys in the same pair order.
		if (dmUtil.getBoolean("Stammdaten.Marie")) {
			cell = PDFConstants.newDefaultCell();
			cell.setPhrase(
				new Phrase(
					newDonneeRenseignee(Messages.translate(
						"form.text.stammdaten.contribuable2"))));
			cell.setPaddingBottom(taxPayerTitlePaddingBottom);
			cell.setRotation(90);
			cell.setVerticalAlignment(Element.ALIGN_TOP);
			cell.setBorder(PdfPCell.BOTTOM);
			tblBld.addCell(cell);

			cell = tblBld.createLibelle1Cell(
				buildMixedLibelle(
					"form.text.stammdaten.info.nom",
					renderText(CONJOINT_NOM) + NEWLINE,
					"form.text.stammdaten.info.prenom",
					renderText(CONJOINT_PRENOM) + NEWLINE,
					"form.text.stammdaten.info.datenaissance",
					renderDate(CONJOINT_DATE_NAISSANCE) + NEWLINE,
					"form.text.stammdaten.info.navs",
					renderText(CONJOINT_NO_AVS) + NEWLINE,
					"form.text.stammdaten.info.taux",
					renderInt(CONJOINT_TAUX_ACTIVITE) + PERCENT + NEWLINE,
					"form.text.stammdaten.info.situation",
					renderText(CONJOINT_SITUATION_PROF) + NEWLINE,
					"form.text.stammdaten.info.profession",
					renderText(CONJOINT_PROFESSION) + NEWLINE,
					"form.text.stammdaten.info.lieuactivite",
					renderText(CONJOINT_LIEU_ACTIVITE)));

			cell.setBorder(PdfPCell.BOTTOM);

			tblBld.addCell(cell);

			tblBld.endOfLine();
		} else {
			// Otherwise, a blank label cell with a bottom border takes the place of the spouse
			// columns, so both branches close this row with the same bottom rule.
			cell = tblBld.createLibelle1Cell();
			cell.setBorder(PdfPCell.BOTTOM);
			tblBld.addCell(cell, -1);

			tblBld.endOfLine();
		}

		// Contact row: an empty lead cell, the fixed-phone/email/IBAN/account-holder block,
		// another empty cell, and then the mobile phone cell.
		tblBld.addEmptyCell(true);

		tblBld.addLibelle1(
			buildMixedLibelle(
				"form.text.stammdaten.info.telefonfix",
				renderText(STAMMDATEN_DECLARATION_TEL_PRIVE) + NEWLINE,
				"form.text.stammdaten.info.email",
				renderText(STAMMDATEN_DECLARATION_EMAIL) + NEWLINE,
				"form.text.stammdaten.info.iban",
				renderText(STAMMDATEN_DECLARATION_NUM_IBAN) + NEWLINE,
				"form.text.stammdaten.info.titulaireCompte",
				renderText(STAMMDATEN_DECLARATION_TITULAIRE_COMPTE) + NEWLINE));

		tblBld.addEmptyCell();

		cell = tblBld.createLibelle1Cell(
			buildMixedLibelle(
				"form.text.stammdaten.info.telefonmobile",
				renderText(STAMMDATEN_DECLARATION_TEL_PORTABLE) + NEWLINE));
		cell.setVerticalAlignment(Element.ALIGN_CENTER);
		tblBld.addCell(cell);

		tblBld.endOfLine();

		// Switches the builder's table type before the children section; the builder receives this
		// before setTitre1 and defineColumns are called for the new section.
		tblBld.notifyTableType(TableType.TYPE_1);

		// "Enfants"

		tblBld.setTitre1(
			"form.text.stammdaten.enfants",
			null,
			req.getYear() - 17, req.getYear());

		final float col6W = 50f;

		// Seven columns: six literal ones with fixed widths (the sixth is col6W) and a final VALUE
		// column for the monthly gain.
		tblBld.defineColumns(
			new ColumnDefinition(
				ColumnDefinition.Type.LITERAL,
				DI_PAGE1_ENFANTS_COL1_WIDTH),
			new ColumnDefinition(
				ColumnDefinition.Type.LITERAL,
				DI_PAGE1_ENFANTS_COL2_WIDTH),
			new ColumnDefinition(
				ColumnDefinition.Type.LITERAL,
				DI_PAGE1_ENFANTS_COL3_WIDTH),
			new ColumnDefinition(
				ColumnDefinition.Type.LITERAL,
				DI_PAGE1_ENFANTS_COL4_WIDTH),

			new ColumnDefinition(
				ColumnDefinition.Type.LITERAL,
				DI_PAGE1_ENFANTS_COL5_WIDTH),
			new ColumnDefinition(
				ColumnDefinition.Type.LITERAL,
				col6W),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, -1));

		// Header order must match the order of the addDonneeRenseignee calls in the loop below,
		// one per column, or values land under the wrong heading.
		tblBld.setColumnHeaders(
			"form.text.stammdaten.no.avs", "form.text.stammdaten.prenom",
			"form.text.stammdaten.nom", "form.text.menagecommun",
			"form.text.datenaissance", "form.text.activite",
			"form.text.gainmensuel");

		// next() drives the loop, and each itr.append builds the full key for the current row; a
		// table with no rows adds no data lines.
		TableIterator itr = dmUtil.getTableIterator(STAMMDATEN_ENFANTS_ENFANTS);
		while (itr.next()) {
			tblBld.addDonneeRenseignee(
				renderText(itr.append(ENFANTS_NO_AVS)));
			tblBld.addDonneeRenseignee(
				renderText(itr.append(ENFANTS_PRENOM)));
			tblBld.addDonneeRenseignee(
				renderText(itr.append(ENFANTS_NOM)));
			// The shared-household flag goes through renderBoolean, and the birth date goes
			// through renderDate rather than renderText.
			tblBld.addDonneeRenseignee(
				renderBoolean(itr.append(ENFANTS_MENAGE_COMMUN)));
			tblBld.addDonneeRenseignee(
				renderDate(itr.append(ENFANTS_DATE_NAISSANCE)));
			tblBld.addDonneeRenseignee(
				renderText(itr.append(ENFANTS_ACTIVITE)));
			tblBld.addDonneeRenseignee(
				renderInt(itr.append(ENFANTS_GAIN_MENSUEL)));

			// Closes the row after exactly seven cells, matching the seven defined columns.
			tblBld.endOfLine();
		}

		// "Autres personnes"

		tblBld.setTitre1("title.form.stammdaten.pacs");

		final float col7W = 40f;

		// Eight columns: seven literal ones with fixed widths (the seventh is col7W) and a final
		// VALUE column for the annual amount.
		tblBld.defineColumns(
			new ColumnDefinition(
				ColumnDefinition.Type.LITERAL, DI_PAGE1_PACS_COL1_WIDTH),
			new ColumnDefinition(
				ColumnDefinition.Type.LITERAL, DI_PAGE1_PACS_COL2_WIDTH),
			new ColumnDefinition(
				ColumnDefinition.Type.LITERAL, DI_PAGE1_PACS_COL3_WIDTH),
			new ColumnDefinition(
				ColumnDefinition.Type.LITERAL, DI_PAGE1_PACS_COL4_WIDTH),

			new ColumnDefinition(
				ColumnDefinition.Type.LITERAL, DI_PAGE1_PACS_COL5_WIDTH),
			new ColumnDefinition(
				ColumnDefinition.Type.LITERAL, DI_PAGE1_PACS_COL6_WIDTH),
			new ColumnDefinition(
				ColumnDefinition.Type.LITERAL, col7W),
			new ColumnDefinition(ColumnDefinition.Type.VALUE, -1));

		// Eight header keys, in the same order as the eight cells added per row below.
		tblBld.setColumnHeaders(
			"form.text.stammdaten.no.avs", "form.text.stammdaten.prenom",
			"form.text.stammdaten.nom", "form.text.menagecommun",
			"form.stammdaten.anneenaissance",
			"form.stammdaten.autrepersonne.liendeparente",
			"title.col.berufskosten.sejour.domicile",
			"form.text.montantdelapresentationannuelle"
			);

		// The iterator variable is reused for the second data table; a new iterator replaces the
		// finished one.
		itr = dmUtil.getTableIterator(STAMMDATEN_PACS_PACS);
		while (itr.next()) {
			tblBld.addDonneeRenseignee(
				renderText(itr.append(PACS_NO_AVS)));
			tblBld.addDonneeRenseignee(
				renderText(itr.append(PACS_PRENOM)));
			tblBld.addDonneeRenseignee(
				renderText(itr.append(PACS_NOM)));
			tblBld.addDonneeRenseignee(
				renderBoolean(itr.append(PACS_MENAGE_COMMUN)));
			// Only a birth year is stored for these persons, so renderYear replaces renderDate
			// here.
			tblBld.addDonneeRenseignee(
				renderYear(itr.append(PACS_ANNEE_NAISSANCE)));
			tblBld.addDonneeRenseignee(
				renderText(itr.append(PACS_LIEN_PARENTE)));
			tblBld.addDonneeRenseignee(
				renderText(itr.append(PACS_DOMICILE)));
			tblBld.addDonneeRenseignee(
				renderInt(itr.append(PACS_MONTANT_PRESTATION)));

			tblBld.endOfLine();
		}

		// flush ends the builder's output and returns the y position it reached; storing it in the
		// request lets the next section continue below this page's tables.
		req.setYLine(tblBld.flush());
	}
}
