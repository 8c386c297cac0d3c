/*
 * Builds the XML that feeds the barcode PDF: `write` assembles a fixed sequence of forms from the
 * data model and streams them as nested form, table, line and field elements. Each value is read
 * through the `PersistenceKeyManager`, either as a single key with no cell or as rows of a table
 * context that can be nested under a parent row. `newField` decides per value whether it is
 * emitted: unforced nulls, zero numbers, codes without a "1" and empty strings are dropped. Empty
 * lines, tables and forms then disappear as well, so only populated structure reaches the XML.
 */
package ch.fendenix.tax.vd.engine.expertdisplay;

import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel;
import ch.fendenix.tax.vd.presentation.cd.util.VdUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Generates a XML document with all values and additional information required for the generation of the Barcode PDF
 */
public class BarcodeGenerator {

	/**
	 * Shared by every form builder and inner class; all reads go through `pKeyManager` against
	 * this model.
	 */
	private final ExpertDisplayModel.ProtectedMap dataModel;
	private final PersistenceKeyManager pKeyManager;

	public BarcodeGenerator(ExpertDisplayModel.ProtectedMap dataModel, PersistenceKeyManager pKeyManager) {
		this.dataModel = dataModel;
		this.pKeyManager = pKeyManager;
	}

	/**
	 * Builds every form first, then writes them, so a required date or year value missing from the
	 * model throws before any element is written. Forms with no items write nothing at all.
	 */
	void write(XMLStreamWriter writer)
		throws XMLStreamException {
		assert writer != null;

		// Collect the values for all forms
		List<Form> forms = new ArrayList<>();
		// The order of these calls is the order of the form elements in the output.
		forms.add(form21010());
		forms.add(form21019());
		forms.add(form21024());
		forms.add(form21014());
		forms.add(form21016());
		forms.add(form19999());
		forms.add(form19998());
		// Contributes zero or more forms, one per row of its table context plus one per nested
		// cell-02 row.
		forms.addAll(form21028());
		forms.add(form21018());
		forms.add(form22025());

		// Write all forms
		for (Form form : forms) {
			form.write(writer);
		}
	}


	/**
	 * Reads single values with no cell; the XML keeps the order of these calls, since items are
	 * appended in sequence.
	 */
	private Form form21010() {
		Form form = new Form("21010");
		// Seitte 1
		// Commun I
		form.addField("301");
		form.addField("2017");
		form.addField("2032");
		form.addField("2024");
		form.addField("2025");
		form.addField("2026");
		form.addField("2031");
		form.addField("2027");
		form.addField("2100");
		form.addField("4006");
		form.addField("4004");
		form.addField("314");
		form.addField("316");
		form.addField("4007");
		form.addField("4005");
		form.addField("327");
		form.addField("329");
		form.addField("320");
		form.addField("4140");
		form.addField("4147");
		form.addField("4141");
		form.addField("4142");

		// Commun II
		form.addField("1");
		form.addField("32");
		form.addField("2");
		form.addField("33");
		form.addField("3");
		form.addField("34");
		form.addField("4");
		form.addField("35");
		form.addField("5");
		form.addField("36");
		form.addField("6");
		form.addField("37");
		form.addField("7");
		form.addField("38");
		form.addField("8");
		form.addField("39");
		// These six keep a numeric zero instead of dropping it; a null value is still dropped
		// unless its definition forces it.
		form.addField("4145", true);
		form.addField("9", true);
		form.addField("40", true);
		form.addField("4146", true);
		form.addField("10", true);
		form.addField("41", true);

		// Commun III
		form.addField("11");
		form.addField("42");
		form.addField("12");
		form.addField("13");
		form.addField("44");
		form.addField("14");
		form.addField("15");
		form.addField("66");
		form.addField("67");
		form.addField("18");
		form.addField("47");
		form.addField("19");
		form.addField("48");
		form.addField("20");
		form.addField("49");
		form.addField("16");
		form.addField("45");
		form.addField("46");
		form.addField("21");
		form.addField("50");
		form.addField("22");
		form.addField("51");
		form.addField("23");
		form.addField("52");
		form.addField("24");
		form.addField("53");
		form.addField("25");
		form.addField("54");
		form.addField("26");
		form.addField("27");
		form.addField("56");
		form.addField("28");
		form.addField("57");
		form.addField("29");
		form.addField("58");
		form.addField("30");
		form.addField("59");
		form.addField("31");
		form.addField("60");
		form.addField("61");

		form.addField("64");

		// Seite 2
		// Commun IV
		form.addField("102");
		form.addField("110");
		form.addField("103");
		form.addField("111");
		form.addField("104");
		form.addField("105");
		form.addField("106");
		form.addField("107");
		form.addField("108");
		form.addField("112");
		form.addField("109");
		form.addField("171");
		form.addField("172");
		form.addField("113");
		form.addField("114");
		form.addField("115");
		form.addField("116");
		form.addField("122");
		form.addField("117");
		form.addField("118");
		form.addField("119");
		form.addField("121");
		form.addField("124");
		form.addField("126");
		form.addField("129");
		form.addField("128");
		form.addField("168");
		form.addField("169");
		form.addField("170");
		form.addField("130");
		form.addField("131");
		form.addField("132");
		form.addField("133");
		form.addField("134");
		form.addField("135");
		form.addField("137");
		form.addField("136");
		form.addField("138");
		form.addField("139");
		form.addField("140");
		form.addField("142");
		form.addField("143");
		form.addField("144");
		form.addField("145");
		form.addField("146");
		form.addField("4230");
		form.addField("147");
		form.addField("148");
		form.addField("149");
		form.addField("322");
		form.addField("151");

		// Geschaeftlicher Aufwand IV
		Table table = new Table();
		table.addLines("497", "506", "507", "508", "509", "510");
		form.addTable(table);

		// Geschaeftlicher Aufwand V
		table = new Table();
		table.addLines("500", "501", "502", "503", "504");
		form.addTable(table);

		// Abzuege Geschaeftlicher Aufwand und Berufskosten VI
		form.addField("513");
		form.addField("512");
		form.addField("516");
		form.addField("517");
		form.addField("522");
		form.addField("521");
		form.addField("4011");
		form.addField("4010");
		form.addField("530");
		form.addField("531");
		form.addField("537");
		form.addField("538");
		form.addField("529");
		form.addField("527");
		form.addField("528");
		form.addField("524");
		form.addField("526");
		form.addField("539");
		form.addField("540");

		// Berechnung des massgebenden Einkommens VI
		//	Rien
		return form;
	}


	/**
	 * Routes every income category's rows into just two tables, typed 1 and 2, by a per-row flag;
	 * lines are appended category by category in the loop order below.
	 */
	private Form form21014() {
		Form form = new Form("21014");
		//	Page 1
		form.addField("4015");
		form.addField("4016");
		Table table = new Table();
		table.addLines("650", "652", "654", "663", "664", "657", "658", "660");
		form.addTable(table);

		//	Tables de bas page 1 et page 2
		Table avecIA = new Table(1);
		// Both tables collect lines from all the following loops, so one table mixes several
		// categories.
		Table sansIA = new Table(2);
		// Rows span the given keys for cell 01; `merge` reads the flag in the current row's
		// context and must return a non-null Boolean, since the cast unboxes it.
		PersistenceKeyManager.TableContextIterator itr = pKeyManager.getTableContext(dataModel, pk("4021", "01"),
			pk("4022", "01"), pk("4023", "01"), pk("4024", "01"), pk("4025", "01"), pk("4026", "01"), pk("4027", "01")
			, pk("4028", "01"), pk("4029", "01"), pk("4030", "01"), pk("4031", "01"));
		while (itr.next()) {
			Line line = new Line(itr);
			if ((boolean)itr.merge("Titre.Action.Action.ActionAction.SoumisIA")) {
				avecIA.addLine(line);
			} else {
				sansIA.addLine(line);
			}
		}
		itr = pKeyManager.getTableContext(dataModel, pk("4021", "02"),
			pk("4022", "02"), pk("4023", "02"), pk("4024", "02"), pk("4025", "02"), pk("4026", "02"), pk("4027", "02")
			, pk("4028", "02"), pk("4029", "02"), pk("4030", "02"), pk("4031", "02"));
		while (itr.next()) {
			Line line = new Line(itr);
			if ((boolean)itr.merge("Titre.FondPlacement.FondPlacement.FondPlacementFondPlacement.SoumisIA")) {
				avecIA.addLine(line);
			} else {
				sansIA.addLine(line);
			}
		}
		itr = pKeyManager.getTableContext(dataModel, pk("4021", "03"),
			pk("4022", "03"), pk("4023", "03"), pk("4024", "03"), pk("4025", "03"), pk("4026", "03"), pk("4027", "03")
			, pk("4028", "03"), pk("4029", "03"), pk("4030", "03"), pk("4031", "03"));
		while (itr.next()) {
			Line line = new Line(itr);
			if ((boolean)itr.merge("Titre.Obligation.Obligation.ObligationObligation.SoumisIA")) {
				avecIA.addLine(line);
			} else {
				sansIA.addLine(line);
			}
		}
		// Cell 04 takes no 4025 or 4030 column.
		itr = pKeyManager.getTableContext(dataModel, pk("4021", "04"),
			pk("4022", "04"), pk("4023", "04"), pk("4024", "04"), pk("4026", "04"), pk("4027", "04"), pk("4028", "04")
			, pk("4029", "04"), pk("4031", "04"));
		while (itr.next()) {
			Line line = new Line(itr);
			if ((boolean)itr.merge("Titre.Pret.Pret.SoumisIA")) {
				avecIA.addLine(line);
			} else {
				sansIA.addLine(line);
			}
		}
		// Cell 05 has no flag: zero amounts are kept, and the line goes to the first table only if
		// 4028 or 4031 is present and not negative. Example: 4028 = 0 and 4031 absent gives 0 >=
		// 0, so the line is kept; both negative drops it.
		itr = pKeyManager.getTableContext(dataModel, pk("4021", "05"), pk("4022", "05"), pk("4023", "05"),
			pk("4024", "05"), pk("4028", "05"), pk("4031", "05"));
		while (itr.next()) {
			Line line = new Line(itr, true);
			// Looked up by the id the value definition gives, which is how the itr-based `Line`
			// constructor keys its map.
			Number rendement = (Number) line.getValue("4028");
			Number fortune = (Number) line.getValue("4031");
			if ((rendement != null && VdUtil.compareToZero(rendement) >= 0)
				|| (fortune != null && VdUtil.compareToZero(fortune) >= 0)) {
				avecIA.addLine(line);
			}
		}
		// Same rule as cell 05 but tested on 4029 and 4031, with kept lines going to the second
		// table.
		itr = pKeyManager.getTableContext(dataModel, pk("4021", "06"), pk("4022", "06"), pk("4023", "06"),
			pk("4024", "06"), pk("4029", "06"), pk("4031", "06"));
		while (itr.next()) {
			Line line = new Line(itr, true);
			Number rendement = (Number) line.getValue("4029");
			Number fortune = (Number) line.getValue("4031");
			if ((rendement != null && VdUtil.compareToZero(rendement) >= 0)
				|| (fortune != null && VdUtil.compareToZero(fortune) >= 0)) {
				sansIA.addLine(line);
			}
		}
		// Cell 09 takes only five columns, and its flag sits under a different path name than the
		// others.
		itr = pKeyManager.getTableContext(dataModel, pk("4022","09"), pk("4024", "09"), pk("4027", "09"),
			pk("4028", "09"), pk("4029", "09"));
		while (itr.next()) {
			Line line = new Line(itr);
			if ((boolean)itr.merge("Titre.GainLoterie.GainLoterie.ImpotAnticipe")) {
				avecIA.addLine(line);
			} else {
				sansIA.addLine(line);
			}
		}
		itr = pKeyManager.getTableContext(dataModel, pk("4022","07"), pk("4024", "07"), pk("4027", "07"),
			pk("4028", "07"), pk("4029", "07"));
		while (itr.next()) {
			Line line = new Line(itr);
			boolean soumisIA = (boolean) itr.merge("Titre.ExcedentLiquidation.ExcedentLiquidation.SoumisIA");
			if (soumisIA) {
				avecIA.addLine(line);
			} else {
				sansIA.addLine(line);
			}
		}

		form.addTable(avecIA);
		form.addTable(sansIA);
		return form;
	}


	/**
	 * A single cell-08 context split into the two typed tables by the participation flag, as in
	 * `form21014`.
	 */
	private Form form21016() {
		Form form = new Form("21016");
		PersistenceKeyManager.TableContextIterator itr = pKeyManager.getTableContext(dataModel, pk("4021-1", "08"),
			pk("4021-2", "08"), pk("4037", "08"), pk("4023","08"), pk("4024", "08"), pk("4025", "08"),
			pk("4026", "08"), pk("4027", "08"), pk("4028", "08"), pk("4029", "08"), pk("4030","08"), pk("4031","08"));
		Table avecIA = new Table(1);
		Table sansIA = new Table(2);
		while (itr.next()) {
			Line line = new Line(itr);
			if ((boolean)itr.merge("Titre.Participation.Participation.ParticipationParticipation.SoumisIA")) {
				avecIA.addLine(line);
			} else {
				sansIA.addLine(line);
			}
		}
		form.addTable(avecIA);
		form.addTable(sansIA);
		return form;
	}


	/**
	 * Six typed tables, one per cell; type numbers follow the cell, while output order is 01, 02,
	 * 05, 03, 04, 06. Cells 05 and 06 omit 773.
	 */
	private Form form21018() {
		Form form = new Form("21018");
		//	Page 1
		Table table = new Table(1);
		// Must precede `addLines`: keys are built with the cell set at that moment.
		table.setZelle("01");
		table.addLines("770", "779", "772", "773");
		form.addTable(table);

		table = new Table(2);
		table.setZelle("02");
		table.addLines("770", "779", "772", "773");
		form.addTable(table);

		table = new Table(5);
		table.setZelle("05");
		table.addLines("770", "779", "772");
		form.addTable(table);

		table = new Table(3);
		table.setZelle("03");
		table.addLines("770", "779", "772", "773");
		form.addTable(table);

		table = new Table(4);
		table.setZelle("04");
		table.addLines("770", "779", "772", "773");
		form.addTable(table);

		table = new Table(6);
		table.setZelle("06");
		table.addLines("770", "779", "772");
		form.addTable(table);

		//	Page 2
		form.addField("768");

		table = new Table();
		table.addLines("790", "791", "792", "793", "794");
		form.addTable(table);
		return form;
	}


	/**
	 * The third table holds cell-01 rows followed by cell-02 rows, because the cell is switched
	 * between the two `addLines` calls.
	 */
	private Form form21019() {
		Form form = new Form("21019");
		Table table = new Table();
		table.addLines("4013", "331", "351", "340", "335", "332", "4002", "336");
		form.addTable(table);
		form.addField("339");
		table = new Table();
		table.addLines("4256", "380",  "343", "349", "359",  "344", "354", "353", "347");
		form.addTable(table);
		table = new Table();
		table.setZelle("01");
		table.addLines("759", "760", "764", "4150", "4154", "4155", "4156", "4157",
			"4180", "4178", "4179", "4181",
			"4196", "4198", "4199", "4200");
		table.setZelle("02");
		table.addLines("759", "760", "764", "4150", "4154", "4155", "4156", "4157",
			"4180", "4178", "4179", "4181",
			"4196", "4198", "4199", "4200");
		form.addTable(table);
		return form;
	}


	/**
	 * Emits one form per outer row with that row's fields in iteration order; right after the 829
	 * field it inserts a table of 890 to 894 rows scoped to the current row. Each nested cell-02
	 * row then yields another form that repeats the outer fields up to 850 and appends the cell-02
	 * fields.
	 */
	private List<Form> form21028() {
		PersistenceKeyManager.TableContextIterator itr = pKeyManager.getTableContext(dataModel,
			pk("840"), pk("841"), pk("811"), pk("831"), pk("810"), pk("812"), pk("875"), pk("813"), pk("814"),
			pk("876"), pk("816"), pk("820"), pk("819"), pk("817"), pk("850"), pk("852", "01"), pk("854", "01"),
			pk("858", "01"), pk("860", "01"), pk("861", "01"),  pk("866", "01"), pk("868", "01"), pk("874", "01"),
			pk("825"), pk("826"), pk("827"), pk("836"), pk("837"),
			pk("829"), pk("882"), pk("881"), pk("883"), pk("884"), pk("885"), pk("886"));
		List<Form> forms = new ArrayList<>();
		while (itr.next()) {
			Form form = new Form("21028");
			PersistenceKey pk829 = pk("829");
			for (Map.Entry<PersistenceKey, Object> valuePair : itr) {
				PersistenceKey pk = valuePair.getKey();
				form.addField(pk, valuePair.getValue());
				// Matched by `equals`, so the sub-table lands right after the 829 entry; if no
				// entry equals 829, the form gets no such table.
				if (pk.equals(pk829)) {
					Table table = new Table();
					table.addLines(itr, "890", "891", "892", "893", "894");
					form.addTable(table);
				}
			}
			forms.add(form);

			// Passing `itr` scopes these cell-02 rows to the current outer row.
			PersistenceKeyManager.TableContextIterator itr2 = pKeyManager.getTableContext(dataModel, itr,
				pk("852", "02"), pk("854", "02"), pk("858", "02"), pk("860", "02"), pk("861", "02"),
				pk("866", "02"), pk("868", "02"), pk("874", "02"));
			PersistenceKey pk850 = pk("850");
			while (itr2.next()) {
				form = new Form("21028");
				// Walks the current outer row again and stops after the 850 entry, so the cell-01
				// and later fields are not repeated; if no entry has key 850, every entry is
				// copied.
				for (Map.Entry<PersistenceKey, Object> valuePair : itr) {
					PersistenceKey pk = valuePair.getKey();
					form.addField(pk, valuePair.getValue());
					if (pk.equals(pk850)) {
						break;
					}
				}
				for (Map.Entry<PersistenceKey, Object> valuePair : itr2) {
					form.addField(valuePair.getKey(), valuePair.getValue());
				}
				forms.add(form);
			}
		}
		return forms;
	}


	private Form form21024() {
		Form form = new Form("21024");
		// Page 1
		Table table = new Table();
		table.setZelle("01");
		table.addLines("900", "901", "902", "903", "904", "905", "906", "907");
		table.setZelle("02");
		table.addLines("900", "901", "902", "903", "904", "905", "906", "907");

		PersistenceKey pk915 = new PersistenceKey("915");
		PersistenceKeyManager.TableContextIterator itr = pKeyManager.getTableContext(dataModel, pk915);
		Iterator<Line> tableItr = table.iterator();
		// `hasNext` is tested first so that no 915 row is consumed once the lines run out; that
		// row is picked up by the next loop instead.
		while (tableItr.hasNext() && itr.next()) {
			Object value = itr.getField(pk915);
			tableItr.next().addField(pk915, value);
		}
		while (itr.next()) {
			Object value = itr.getField(pk915);
			// If the value is dropped by `newField`, the line stays empty and `addLine` discards
			// it.
			Line line = new Line();
			line.addField(pk915, value);
			table.addLine(line);
		}
		form.addTable(table);

		form.addField("913");
		table = new Table();
		Line line = new Line();
		line.addField("920");
		line.addField("921");
		table.addLine(line);
		form.addTable(table);
		form.addField("924");
		// Cell-01 rows of 4351 to 4354, followed by a single line with 925 and 926 read without a
		// cell.
		table = new Table();
		table.setZelle("01");
		table.addLines("4351", "4352", "4353", "4354");

		line = new Line();
		line.addField("925");
		line.addField("926");
		table.addLine(line);
		form.addTable(table);

		table = new Table();
		table.addLines("927", "928", "929");
		form.addTable(table);
		table = new Table();
		table.setZelle("01");
		table.addLines("930", "931", "932", "933", "934", "935", "936", "937");
		table.setZelle("02");
		table.addLines("930", "931", "932", "933", "934", "935", "936", "937");
		// Same positional pairing as for 915, applied to the 930 to 937 table.
		PersistenceKey pk945 = new PersistenceKey("945");
		itr = pKeyManager.getTableContext(dataModel, pk945);
		tableItr = table.iterator();
		while (tableItr.hasNext() && itr.next()) {
			Object value = itr.getField(pk945);
			tableItr.next().addField(pk945, value);
		}
		while (itr.next()) {
			Object value = itr.getField(pk945);
			line = new Line();
			line.addField(pk945, value);
			table.addLine(line);
		}
		form.addTable(table);

		form.addField("943");
		table = new Table();
		line = new Line();
		line.addField("950");
		line.addField("951");
		table.addLine(line);
		form.addTable(table);
		form.addField("954");
		// Cell-02 counterpart of the 4351 block, followed by the 955 and 956 line.
		table = new Table();
		table.setZelle("02");
		table.addLines("4351", "4352", "4353", "4354");
		line = new Line();
		line.addField("955");
		line.addField("956");
		table.addLine(line);
		form.addTable(table);

		// Seite 2
		table = new Table();
		table.addLines("957", "958", "959");
		form.addTable(table);
		return form;
	}


	/**
	 * Cell 02 reads 967 where cell 01 reads 965.
	 */
	private Form form22025() {
		Form form = new Form("22025");
		// Vermoegen und Verkehrswerte
		Table table = new Table();
		table.setZelle("01");
		table.addLines("960", "961", "962", "963", "964", "965");
		table.setZelle("02");
		table.addLines("960", "961", "962", "963", "964", "967");
		form.addTable(table);

		//	Vermögenswerte infolge Nutzniessung
		table = new Table();
		form.addTable(table);

		// Kapitalertraege
		table = new Table();
		table.setZelle("01");
		table.addLines("4233", "4234", "4235");
		table.setZelle("02");
		table.addLines("4233", "4234", "4235");
		form.addTable(table);

		// Verkaufspreis Liegenschaft
		table = new Table();
		table.addLines("970", "971", "972");
		form.addTable(table);
		return form;
	}


	/**
	 * One table whose rows come from cells 01 to 04 in turn; cells 02 and 03 add 713, and cell 04
	 * takes only five columns.
	 */
	private Form form19999() {
		Form form = new Form("19999");
		//	Auswirkungen der Einstellung der Erwerbstaetigkeit VIII
		Table table = new Table();
		table.setZelle("01");
		table.addLines("714", "715", "716", "717", "718", "719", "720", "725");
		table.setZelle("02");
		table.addLines("713", "714", "715", "716", "717", "718", "719", "720", "725");
		table.setZelle("03");
		table.addLines("713", "714", "715", "716", "717", "718", "719", "720", "725");
		table.setZelle("04");
		table.addLines("714", "717", "718", "720", "725");
		form.addTable(table);

		//	Ergaenzung zu persoenlichen Verhaeltnissen VIII
		form.addField("711");
		form.addField("712");
		return form;
	}


	/**
	 * Rows of cells 01, 02 and 03 in one table; only cell 02 includes 702.
	 */
	private Form form19998() {
		Form form = new Form("19998");
		// Personalien
		Table table = new Table();
		table.setZelle("01");
		table.addLines("700", "701", "703", "704", "705");
		table.setZelle("02");
		table.addLines("700", "701", "702", "703", "704", "705");
		table.setZelle("03");
		table.addLines("701", "703", "704", "705");
		form.addTable(table);
		return form;
	}


	private static PersistenceKey pk(String ziffer) {
		return new PersistenceKey(ziffer);
	}


	private static PersistenceKey pk(String ziffer, String zelle) {
		return new PersistenceKey(ziffer, zelle);
	}


	/**
	 * `items` keeps fields and tables in insertion order, which is the XML order inside the form
	 * element.
	 */
	private class Form implements BarcodeItem {

		final String code;
		List<BarcodeItem> items = new ArrayList<>();

		Form(String code) {
			assert code != null && !code.isEmpty();
			this.code = code;
		}

		void addField(String ziffer) {
			assert ziffer != null;
			// A null literal cannot be a boolean, so this resolves to the (ziffer, zelle)
			// overload: no cell, and zeros are dropped.
			addField(ziffer, null);
		}

		/**
		 * Reads with a null cell; `addZero` only affects numerical types.
		 */
		void addField(String ziffer, boolean addZero) {
			assert ziffer != null;
			PersistenceKey pKey = new PersistenceKey(ziffer, null);
			Object value = pKeyManager.getValue(pKey, dataModel);
			Field field = newField(pKey, value, addZero);
			if (field != null) {
				items.add(field);
			}
		}

		void addField(String ziffer, String zelle) {
			assert ziffer != null;
			PersistenceKey pKey = new PersistenceKey(ziffer, zelle);
			addField(pKey, pKeyManager.getValue(pKey, dataModel));
		}

		/**
		 * Adds nothing when `newField` rejects the value.
		 */
		void addField(PersistenceKey pKey, Object value) {
			Field field = newField(pKey, value, false);
			if (field != null) {
				items.add(field);
			}
		}

		/**
		 * Empty tables are skipped, so a form holding only empty tables writes nothing.
		 */
		void addTable(Table tbl) {
			assert tbl != null;
			if (!tbl.isEmpty()) {
				items.add(tbl);
			}
		}

		/**
		 * The newline characters only format the output; they carry no data.
		 */
		public void write(XMLStreamWriter writer) throws XMLStreamException {
			if (items.isEmpty()) {
				return;
			}
			writer.writeStartElement("form");
			writer.writeAttribute("code", code);
			writer.writeCharacters("\n");
			for (BarcodeItem item : items) {
				item.write(writer);
			}
			writer.writeEndElement();
			writer.writeCharacters("\n");
		}
	}


	/**
	 * `type` is -1 when untyped, and then no attribute is written. `zelle` applies only to keys
	 * built by later `addLines` calls; lines already added keep their cell.
	 */
	private class Table implements BarcodeItem, Iterable<Line> {

		final int type;
		List<Line> lines = new ArrayList<>();
		private String zelle;

		Table() {
			this(-1);
		}

		Table(int type) {
			this.type = type;
		}

		void addLine(Line line) {
			assert line != null;
			if (!line.isEmpty()) {
				lines.add(line);
			}
		}

		void setZelle(String zelle) {
			this.zelle = zelle;
		}

		void addLines(String... ziffers) {
			assert ziffers != null && ziffers.length > 0;
			addLines(null, ziffers);
		}

		/**
		 * `parentItr` is null for top-level rows; otherwise rows are scoped to the parent's
		 * current row.
		 */
		void addLines(PersistenceKeyManager.TableContextIterator parentItr, String... ziffers) {
			assert ziffers != null && ziffers.length > 0;
			PersistenceKey[] pKeys = new PersistenceKey[ziffers.length];
			for (int i = 0; i < ziffers.length; i++) {
				pKeys[i] = new PersistenceKey(ziffers[i], zelle);
			}
			addLines(parentItr, pKeys);
		}

		/**
		 * One line per context row; lines where every value was rejected are dropped.
		 */
		void addLines(PersistenceKeyManager.TableContextIterator parentItr, PersistenceKey... pKeys) {
			PersistenceKeyManager.TableContextIterator itr = pKeyManager.getTableContext(dataModel, parentItr, pKeys);
			while (itr.next()) {
				addLine(new Line(itr));
			}
		}

		boolean isEmpty() {
			return lines.isEmpty();
		}

		public void write(XMLStreamWriter writer) throws XMLStreamException {
			if (lines.isEmpty()) {
				return;
			}
			writer.writeStartElement("table");
			if (type != -1) {
				writer.writeAttribute("type", String.valueOf(type));
			}
			writer.writeCharacters("\n");
			for (Line line : lines) {
				line.write(writer);
			}
			writer.writeEndElement();
			writer.writeCharacters("\n");
		}

		@Override
		public Iterator<Line> iterator() {
			return lines.iterator();
		}
	}


	/**
	 * `LinkedHashMap` keeps first-insertion order, so a field added again under the same key
	 * replaces the value but keeps its original position.
	 */
	private class Line implements BarcodeItem {

		Map<String, Field> fields = new LinkedHashMap<>();

		Line() {
		}

		/**
		 * Keyed by the definition id, whereas `addField` keys by the ziffer.
		 */
		Line(PersistenceKeyManager.TableContextIterator itr) {
			assert itr != null;
			for (Map.Entry<PersistenceKey, Object> valuePair : itr) {
				Field f = newField(valuePair);
				if (f != null) {
					fields.put(f.valueDef.id, f);
				}
			}
		}

		Line(PersistenceKeyManager.TableContextIterator itr, boolean addZeroElements) {
			assert itr != null;
			for (Map.Entry<PersistenceKey, Object> valuePair : itr) {
				Field f = newField(valuePair.getKey(), valuePair.getValue(), addZeroElements);
				if (f != null) {
					fields.put(f.valueDef.id, f);
				}
			}
		}

		void addField(String ziffer) {
			assert ziffer != null;
			addField(new PersistenceKey(ziffer));
		}

		void addField(PersistenceKey pKey) {
			assert pKey != null;
			addField(pKey, pKeyManager.getValue(pKey, dataModel));
		}

		/**
		 * A second value for the same ziffer replaces the first.
		 */
		void addField(PersistenceKey pKey, Object value) {
			assert pKey != null;
			Field f = newField(pKey, value, false);
			if (f != null) {
				fields.put(pKey.ziffer, f);
			}
		}

		/**
		 * Returns null both for an absent key and for a value that `newField` rejected.
		 */
		Object getValue(String id) {
			assert id != null;
			Field field = fields.get(id);
			return field != null ? field.value : null;
		}

		boolean isEmpty() {
			return fields.isEmpty();
		}

		public void write(XMLStreamWriter writer) throws XMLStreamException {
			if (fields.isEmpty()) {
				return;
			}
			writer.writeStartElement("line");
			writer.writeCharacters("\n");
			for (Field value : fields.values()) {
				value.write(writer);
			}
			writer.writeEndElement();
			writer.writeCharacters("\n");
		}
	}


	private Field newField(Map.Entry<PersistenceKey, Object> valuePair) {
		return newField(valuePair.getKey(), valuePair.getValue(), false);
	}


	/**
	 * The definition is looked up by ziffer alone; the cell plays no part. Example: an unforced
	 * money value 0 with addZero false gives null, while a forced money value that is null is
	 * written as zero.
	 */
	private Field newField(PersistenceKey pKey, Object value, boolean addZero) {
		assert pKey != null;

		BarcodeValueDef valueDef = BarcodeValueDef.getDefinitionForField(pKey.ziffer);
		if (!valueDef.force) {
			// Ignore this field if it's null
			if (value == null) {
				return null;
			}

			// Numerical types expect a `Number` value, since it is cast before the zero test.
			if (valueDef.type.isNumerical()) {
				// Ignore this field if it's a number and zero
				Number number = ((Number) value);
				if (VdUtil.compareToZero(number) == 0 && !addZero) {
					return null;
				}
			}
			if (valueDef.type == BarcodeValueType.CODE) {
				// Ignore this field if code doesn't contain a 1
				if (!((String) value).contains("1")) {
					return null;
				}
			} else if (valueDef.type == BarcodeValueType.STRING) {
				// Ignore this field if it's an empty string
				if (((String) value).isEmpty()) {
					return null;
				}
			}

		} else {
			// Required field -> always "write" it
			if (value == null) {
				// Forced numbers default to zero and forced text to the empty string; year and
				// date have no default.
				switch (valueDef.type) {
					case MONEY_TYPE_1:
					case MONEY_TYPE_2:
					case MONEY_TYPE_3:
					case MONEY_TYPE_4:
					case RATE_1:
					case RATE_2:
					case INTEGER:
						value = BigDecimal.ZERO;
						break;
					case CODE:
					case STRING:
						value = "";
						break;
					case G_YEAR:
					case DATE:
						// Propagates out of `write`, aborting the whole document.
						throw new IllegalArgumentException("Required value " + pKey + " MUST be set in data model");
				}
			}
		}
		return new Field(valueDef, value);
	}

	private interface BarcodeItem {
		void write(XMLStreamWriter writer) throws XMLStreamException;
	}

	/**
	 * Formats the value through its definition's type, applying that definition's maximum length
	 * and precision.
	 */
	private class Field implements BarcodeItem {

		final BarcodeValueDef valueDef;
		final Object value;

		Field(BarcodeValueDef valueDef, Object value) {
			assert valueDef != null && value != null : "Barcode field with null content are not allowed";
			this.valueDef = valueDef;
			this.value = value;
		}

		public void write(XMLStreamWriter writer) throws XMLStreamException {
			writer.writeStartElement("field");
			writer.writeAttribute("id", valueDef.id);
			writer.writeCharacters(valueDef.type.marshall(value, valueDef.maxLength, valueDef.maxPrecision));
			writer.writeEndElement();
			writer.writeCharacters("\n");
		}
	}
}
