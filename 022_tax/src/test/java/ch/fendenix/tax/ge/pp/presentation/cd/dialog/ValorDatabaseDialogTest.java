package ch.fendenix.tax.ge.pp.presentation.cd.dialog;

import ch.fendenix.stubs.updateserver.UpdateServer;
import ch.fendenix.tax.common.presentation.cd.Taxme;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.ge.pp.ictax.DvbTaxInstrumentType;
import ch.fendenix.tax.ge.pp.ictax.ICTAXDataBase;
import ch.fendenix.tax.ge.pp.ictax.ICTAXDatabaseUnavailableException;
import ch.fendenix.tax.ge.pp.ictax.ICTAXXMLDatabaseUpdateAction;
import ch.fendenix.tax.ge.pp.ictax.ICTAXXMLDatabaseUtils;
import ch.fendenix.tax.ge.pp.presentation.cd.GePpDesktopTestSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.FSDirectory;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The valor database of a securities row: Outils > "Mise a jour de la base des valeurs" installs
 * the database that ICTAXXMLDatabaseUtils built from a Kursliste and the update site serves; a
 * typed ISIN or a security chosen in the database dialog (/shares.database.cmd) fills the row,
 * an unknown valor number gets its message (/valor.search.cmd), the web search opens the valor's
 * page (/open.titres.url.cmd). Under Xvfb.
 */
public class ValorDatabaseDialogTest extends TestCase {

	private static final String ROW = "Titres.Divers.DiversTable.90000.Titres.";

	private TaxmeController controller;
	private UpdateServer server;
	private File site;

	protected void tearDown() {
		GePpDesktopTestSupport.close(controller);
		if (server != null) {
			server.stop();
		}
		FileUtils.deleteQuietly(site);
	}

	/** A Kursliste written without whitespace between its elements: every instrument and rate of the year is kept. */
	public void testValorDatabaseFromKurslisteWithoutWhitespace() throws Exception {
		site = Files.createTempDirectory("valor-site").toFile();
		File xml = new File(site, "kursliste_2022.xml");
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("ictax/kursliste_2022.xml")) {
			FileUtils.writeStringToFile(xml, IOUtils.toString(in, StandardCharsets.UTF_8).replaceAll(">\\s+<", "><"), StandardCharsets.UTF_8);
		}
		File db = new File(site, "ictax");
		ICTAXXMLDatabaseUtils.main(new String[] { xml.getPath(), db.getPath() });

		// eight instruments, one of them deleted
		try (DirectoryReader index = DirectoryReader.open(FSDirectory.open(new File(db, "db")))) {
			assertEquals(7, index.numDocs());
		}
		// USD, EUR and GBP at the end of 2022
		Properties rates = new Properties();
		try (InputStream in = new FileInputStream(new File(db, "db/exchangeRate.properties"))) {
			rates.load(in);
		}
		assertEquals(rates.toString(), 3, rates.size());
	}

	public void testValorDatabaseFromTheUpdateSite() throws Exception {
		startUpdateSiteWith2022();
		MenuManager util = (MenuManager) ((Taxme) controller.getShell().getData()).getMenuBarManager().find("menu.util");
		((ICTAXXMLDatabaseUpdateAction) ((ActionContributionItem) util.find(ICTAXXMLDatabaseUpdateAction.class.getName()))
			.getAction()).run(true);

		// "Ajouter" in the securities table: a share
		controller.createModelSnapshot();
		controller.setDataModelKey("Titres.Divers.DiversTable.90000");
		GePpDesktopTestSupport.type(controller, "Titres.Divers.DiversTable.90000.TypeDeFortune", "ACT");

		GePpDesktopTestSupport.type(controller, ROW + "NoValeur", "CH0038863350");
		GePpDesktopTestSupport.clickButton(controller, "/valor.search.cmd");
		assertEquals("3886335", GePpDesktopTestSupport.value(controller, ROW + "NoValeur"));
		assertEquals("Nestlé SA - Namenaktie", GePpDesktopTestSupport.value(controller, ROW + "DesignationSearch"));
		// "Recherche internet": the federal tax office's page of the valor and year in the system browser
		final File browser = GePpDesktopTestSupport.browserLog();
		GePpDesktopTestSupport.clickButton(controller, "/open.titres.url.cmd");
		GePpDesktopTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return browser.length() > 0;
			}
		});
		assertEquals("[https://www.ictax.admin.ch/extern/fr.html#/security/3886335/2022]", Files.readAllLines(browser.toPath()).toString());

		final List<String> found = new ArrayList<String>();
		GePpDesktopTestSupport.answerNextDialog(Display.getDefault(), new GePpDesktopTestSupport.DialogInput() {
			public void fill(Shell dialog) {
				Text search = GePpDesktopTestSupport.findControls(dialog, Text.class).get(0);
				Button searchButton = GePpDesktopTestSupport.findControls(dialog, Button.class).get(0);
				Table result = GePpDesktopTestSupport.findControls(dialog, Table.class).get(0);
				search.setText("nov");
				searchButton.notifyListeners(SWT.Selection, new Event());
				for (TableItem item : result.getItems()) {
					found.add(item.getText(0) + " " + item.getText(1));
				}
			}
		});
		GePpDesktopTestSupport.clickButton(controller, "/shares.database.cmd");
		assertEquals("[1200526 Novartis AG]", found.toString());
		GePpDesktopTestSupport.type(controller, ROW + "ValeurNominaleInitial", Double.valueOf(100));
		assertEquals("Novartis AG - Namenaktie", GePpDesktopTestSupport.value(controller, ROW + "DesignationSearch"));
		assertEquals(8345.0, ((Number) GePpDesktopTestSupport.value(controller, ROW + "FortuneImposableSearch")).doubleValue(), 0.001);
		assertEquals(310.0, ((Number) GePpDesktopTestSupport.value(controller, ROW + "RevenusAvecIASearch")).doubleValue(), 0.001);
		// 20 bought on 15 March, 50 sold on 10 September: 70 shares at the end of the year
		GePpDesktopTestSupport.type(controller, ROW + "TransactionsTable.1.Date", new GregorianCalendar(2022, Calendar.MARCH, 15, 12, 0).getTime());
		GePpDesktopTestSupport.type(controller, ROW + "TransactionsTable.1.Nombre", Double.valueOf(20));
		GePpDesktopTestSupport.type(controller, ROW + "TransactionsTable.1.Genre", "AE+");
		GePpDesktopTestSupport.type(controller, ROW + "TransactionsTable.2.Date", new GregorianCalendar(2022, Calendar.SEPTEMBER, 10, 12, 0).getTime());
		GePpDesktopTestSupport.type(controller, ROW + "TransactionsTable.2.Nombre", Double.valueOf(50));
		GePpDesktopTestSupport.type(controller, ROW + "TransactionsTable.2.Genre", "VR-");
		assertEquals(5842.0, ((Number) GePpDesktopTestSupport.value(controller, ROW + "FortuneImposableSearch")).doubleValue(), 0.001);

		// a valor number that is not in the database
		final List<String> message = new ArrayList<String>();
		GePpDesktopTestSupport.answerNextDialog(Display.getDefault(), new GePpDesktopTestSupport.DialogInput() {
			public void fill(Shell dialog) {
				for (Label label : GePpDesktopTestSupport.findControls(dialog, Label.class)) {
					message.add(label.getText());
				}
			}
		});
		GePpDesktopTestSupport.type(controller, ROW + "NoValeur", "9999999");
		GePpDesktopTestSupport.clickButton(controller, "/valor.search.cmd");
		assertTrue(message.toString(), message.contains("Ce numéro de valeur ne figure pas dans la base des valeurs."));
	}

	/**
	 * An update archive that lists only its files, not their folders (as many zip tools write it),
	 * is unpacked whole.
	 */
	public void testValorDatabaseArchiveWithoutFolderEntries() throws Exception {
		site = Files.createTempDirectory("valor-site").toFile();
		File xml = new File(site, "kursliste_2022.xml");
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("ictax/kursliste_2022.xml")) {
			FileUtils.copyInputStreamToFile(in, xml);
		}
		ICTAXXMLDatabaseUtils.main(new String[] { xml.getPath(), new File(site, "ictax").getPath() });
		File archive = new File(site, "ictax/ictax.zip");
		File withFolders = new File(site, "with-folders.zip");
		FileUtils.moveFile(archive, withFolders);
		List<String> files = new ArrayList<String>();
		try (ZipFile in = new ZipFile(withFolders); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
			for (ZipEntry entry : Collections.list(in.entries())) {
				if (!entry.isDirectory()) {
					files.add(entry.getName());
					out.putNextEntry(new ZipEntry(entry.getName()));
					try (InputStream data = in.getInputStream(entry)) {
						IOUtils.copy(data, out);
					}
				}
			}
		}
		server = new UpdateServer(0, site);
		server.start();

		controller = GePpDesktopTestSupport.startNewDeclaration();
		TaxmeConfig.setValue("user.valor.updateURL", "http://localhost:" + server.getPort() + "/ictax");
		// no database installed yet
		File installed = new File(TaxmeConfig.getUserHome(), TaxmeConfig.getString("user.valor"));
		FileUtils.deleteQuietly(installed);
		MenuManager util = (MenuManager) ((Taxme) controller.getShell().getData()).getMenuBarManager().find("menu.util");
		((ICTAXXMLDatabaseUpdateAction) ((ActionContributionItem) util.find(ICTAXXMLDatabaseUpdateAction.class.getName()))
			.getAction()).run(true);

		assertTrue(files.toString(), files.size() > 1);
		for (String file : files) {
			assertTrue(file, new File(installed, file).isFile());
		}
	}

	/**
	 * A newer database on the update site while the installed one is open (a valor was looked up):
	 * the update releases the open index before it replaces its folder, the next look-up opens the
	 * new one.
	 */
	public void testValorDatabaseUpdatedWhileInUse() throws Exception {
		startUpdateSiteWith2022();
		ICTAXXMLDatabaseUpdateAction update = new ICTAXXMLDatabaseUpdateAction();
		update.run(true);
		ICTAXDataBase inUse = ICTAXDataBase.getInstance(2022);
		assertNotNull(inUse.lookupNumber(DvbTaxInstrumentType.SHARE, "1200526"));

		File info = new File(site, "ictax/info.properties");
		FileUtils.writeStringToFile(info, "year=2022\ncreationDate=2099-01-01\n", StandardCharsets.ISO_8859_1);
		update.run(true);
		try {
			inUse.lookupNumber(DvbTaxInstrumentType.SHARE, "1200526");
			fail("the replaced database is still open");
		} catch (ICTAXDatabaseUnavailableException e) {
			// released by the update
		}
		assertNotNull(ICTAXDataBase.getInstance(2022).lookupNumber(DvbTaxInstrumentType.SHARE, "1200526"));
	}

	public void testValorNumberWithSpaces() throws Exception {
		// a valor number typed with spaces is kept without them, and is no error
		controller = GePpDesktopTestSupport.startNewDeclaration();
		controller.createModelSnapshot();
		controller.setDataModelKey("Titres.Divers.DiversTable.90000");
		GePpDesktopTestSupport.type(controller, "Titres.Divers.DiversTable.90000.TypeDeFortune", "ACT");
		GePpDesktopTestSupport.type(controller, ROW + "NoValeur", "1 200 526");
		assertEquals("1200526", GePpDesktopTestSupport.value(controller, ROW + "NoValeur"));
		List<String> messages = GePpDesktopTestSupport.messages(controller, ROW + "NoValeur");
		assertFalse(messages.toString(), messages.contains("error.titres.valorNumber"));
	}

	/**
	 * The 2022 database built from the Kursliste on a local update site, and a new declaration
	 * whose valor update URL points at it.
	 */
	private void startUpdateSiteWith2022() throws Exception {
		site = Files.createTempDirectory("valor-site").toFile();
		File xml = new File(site, "kursliste_2022.xml");
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("ictax/kursliste_2022.xml")) {
			FileUtils.copyInputStreamToFile(in, xml);
		}
		ICTAXXMLDatabaseUtils.main(new String[] { xml.getPath(), new File(site, "ictax").getPath() });
		server = new UpdateServer(0, site);
		server.start();

		controller = GePpDesktopTestSupport.startNewDeclaration();
		TaxmeConfig.setValue("user.valor.updateURL", "http://localhost:" + server.getPort() + "/ictax");
	}
}
