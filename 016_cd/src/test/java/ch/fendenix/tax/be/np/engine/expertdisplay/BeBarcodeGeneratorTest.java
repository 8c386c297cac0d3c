/*
 * Checks the 2D barcode on the printed main form of a cantonal declaration. setUp installs global
 * configuration, data resource and application configuration, and the test logs into a session and
 * fills in identity, salary and one share row. It triggers the security lookup for that row, then
 * pulls the barcode bytes from the print-mode form. The bytes start with a two-character prefix
 * followed by zipped text. Each CRLF-separated line is checked: header, taxpayer, form markers and
 * value records.
 */
package ch.fendenix.tax.be.np.engine.expertdisplay;

import ch.fendenix.tax.be.np.presentation.cd.DataResourceImpl;
import ch.fendenix.tax.be.np.presentation.cd.DvbTaxCdSessionImpl;
import ch.fendenix.tax.be.np.presentation.cd.util.BeCdApplicationConfig;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.util.ZipHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Das gedruckte Hauptformular der Steuererklaerung traegt den 2D-Barcode: "03", dann TaxMe.txt
 * gezippt mit Kopf, Steuerpflichtigem und den Feldern aus /resources/barcode.txt.
 */
public class BeBarcodeGeneratorTest extends TestCase {

	/**
	 * Configuration, data resource and application configuration are global settings, so all three
	 * must be installed before DvbTaxCdSessionImpl is created.
	 */
	protected void setUp() {
		TaxmeConfig.load(new java.io.File("target/app-config.properties"));
		TaxmeConfig.setDataResource(new DataResourceImpl());
		ApplicationConfig.setInstance(new BeCdApplicationConfig());
	}

	public void testBarcodeDerSteuererklaerung() throws Exception {
		DvbTaxCdSessionImpl session = new DvbTaxCdSessionImpl();
		session.login(new CDAuthenticationData(""));
		Map<String, ModelItemDTO> changes = new HashMap<String, ModelItemDTO>();
		changes.put("Stammdaten.ZpvDossiertraeger", new ModelItemDTO(Long.valueOf(1234567)));
		changes.put("Stammdaten.NameDossiertraeger", new ModelItemDTO("Muster Hans"));
		changes.put("Stammdaten.Adresse1", new ModelItemDTO("Bundesgasse 1"));
		changes.put("Stammdaten.Adresse2", new ModelItemDTO("3011"));
		changes.put("Stammdaten.Adresse3", new ModelItemDTO("Bern"));
		changes.put("Stammdaten.GemeindeNr", new ModelItemDTO(Long.valueOf(351)));
		changes.put("Einkommen.LohnMann", new ModelItemDTO(Long.valueOf(80000)));
		changes.put("Wertschriften.Aktien.Aktien.90000.ValorNr", new ModelItemDTO(Long.valueOf(1200526)));
		changes.put("Wertschriften.Aktien.Aktien.90000.Anzahl", new ModelItemDTO(Long.valueOf(100)));
		// The first update only stores the inputs; the second sends the doSearch command to row
		// 90000, which the fourth argument names, so the security is looked up.
		session.update(changes, false);
		// der Valor aus dem Verzeichnis (Aktien-Verzeichnis... oder Valorennummer suchen)
		session.update(java.util.Collections.singletonMap("Wertschriften.Aktien.Aktien.90000.Befehl",
			new ModelItemDTO("doSearch")), true, true, "Wertschriften.Aktien.Aktien.90000");

		ExpertDisplayInfoDTO form = session.getExpertDisplayInfo("Steuererklaerung", Locale.GERMAN, ExpertDisplayInfoDTO.MODE_PRINT);
		byte[] data = null;
		// Scans the form's items for the barcode container; if there are several, the last one
		// wins.
		for (Object item : form.getItems()) {
			if (item instanceof ExpertDisplayInfoDTO.Barcode2DContainerDTO) {
				data = ((ExpertDisplayInfoDTO.Barcode2DContainerDTO) item).getData();
			}
		}
		// The first two bytes are the "03" prefix; the rest is the zipped text, unzipped and
		// decoded as ISO-8859-1.
		assertEquals("03", new String(data, 0, 2, "ISO-8859-1"));
		String text = new String(ZipHelper.unzip(Arrays.copyOfRange(data, 2, data.length)), "ISO-8859-1");
		String[] lines = text.split("\r\n");

		// The header allows any eight digits in the third field, so the assertion does not depend
		// on the day the test runs.
		assertTrue(lines[0], lines[0].matches("<VB>1;1;\\d{8};J;BE;1;2012;USR;A;<VE>"));
		assertEquals("<HB>1234567;;Muster Hans;;;Bundesgasse 1;3011;Bern;<HE>", lines[1]);
		assertEquals("<FB>0001;1;1;Formular 1;<FD>", lines[2]);
		// Lohn, Wertschriftenertrag, Total Einkommen, Abzuege, steuerbares Einkommen und Vermoegen
		assertTrue(text, text.contains("<WB>100;1;1;N;80000;<WE>\r\n<WB>120;1;1;N;225;<WE>\r\n<WB>290;1;1;N;80225;<WE>\r\n"));
		// Taxable income 78025 is 80225 less 2200 of deductions, and the share row's value 5745
		// appears as wealth.
		assertTrue(text, text.contains("<WB>690;1;1;N;78025;<WE>\r\n<WB>690;2;1;N;80225;<WE>\r\n<WB>890;1;1;N;5745;<WE>\r\n<FE>\r\n"));
		// Wertschriftenverzeichnis: die Zeile 90000 der Aktie und die Totale
		assertTrue(text, text.contains("<FB>0004;1;1;Formular 4;<FD>\r\n<WB>100;1;90000;N;1200526;<WE>\r\n"
			+ "<WB>100;2;90000;A;Novartis AG N;<WE>\r\n<WB>100;3;90000;N;1;<WE>\r\n<WB>100;4;90000;N;100;<WE>\r\n"
			+ "<WB>100;5;90000;W;5745.00;<WE>\r\n<WB>100;6;90000;W;225.00;<WE>\r\n"
			+ "<WB>900;1;1;W;5745.00;<WE>\r\n<WB>900;2;1;W;225.00;<WE>\r\n<FE>\r\n"));
	}
}
