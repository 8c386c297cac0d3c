package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommands;
import ch.fendenix.tax.ge.pp.presentation.cd.GePpDesktopTestSupport;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import junit.framework.TestCase;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The building-works category of an owner-occupied property (/immeubles.travaux.search.cmd: the
 * dialog's search, the chosen works fill category, sub-category and detail; OK without a choice
 * leaves them) and the links of the application: the menu Documents and the web site of the Help
 * menu (link.www), the buttons of the page Justificatifs (/link.cmd: the guide PDF to the PDF
 * reader, an address to the browser; /open.url.cmd). The system browser is the tests' handler of
 * GePpDesktopTestSupport.browserLog(). Under Xvfb.
 */
public class TravauxAndLinksTest extends TestCase {

	/**
	 * Fields of the new row, under the same key that is opened after createModelSnapshot.
	 */
	private static final String ROW = "Immeubles.ImmeublesOccupes.ImmeublesOccupes.90000.";

	private TaxmeController controller;

	protected void tearDown() {
		GePpDesktopTestSupport.close(controller);
	}

	/**
	 * The search must leave exactly one works entry in the list; with select false none is chosen
	 * and the dialog ends without a choice.
	 */
	private void chooseTravaux(final String search, final boolean select) {
		GePpDesktopTestSupport.answerNextDialog(Display.getDefault(), new GePpDesktopTestSupport.DialogInput() {
			public void fill(Shell dialog) {
				GePpDesktopTestSupport.findControls(dialog, Text.class).get(0).setText(search);
				org.eclipse.swt.widgets.List list = GePpDesktopTestSupport.findControls(dialog, org.eclipse.swt.widgets.List.class).get(0);
				assertEquals(1, list.getItemCount());
				if (select) {
					list.select(0);
				}
			}
		});
		GePpDesktopTestSupport.clickButton(controller, "/immeubles.travaux.search.cmd");
	}

	public void testTravauxCategoryAndLinks() throws Exception {
		controller = GePpDesktopTestSupport.startNewDeclaration();
		// as the launcher registers it: the command keeps the controller it was made with, here the test's
		ButtonCommands.register("/immeubles.travaux.search.cmd", new ImmeublesTravauxAction());

		final File browser = GePpDesktopTestSupport.browserLog();
		final File viewer = GePpDesktopTestSupport.pdfViewerLog();
		ActionRegistry reg = ActionRegistry.getInstance();
		List<Action> documents = reg.getCustomMenus().get("menu.document");
		// Seven entries in Documents; the second one opens the first browser address.
		assertEquals(7, documents.size());
		documents.get(1).run();
		waitForLines(browser, 1);
		reg.getAction("link.www").run();
		waitForLines(browser, 2);

		controller.setDataModelKey("Justificatifs");
		GePpDesktopTestSupport.clickButton(controller, "/link.cmd");
		GePpDesktopTestSupport.clickButton(controller, "/open.url.cmd");
		waitForLines(browser, 3);
		// the page's second /link.cmd button, the online help
		ButtonCommands.get("/link.cmd").execute((IButtonItem) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {IButtonItem.class},
			(proxy, method, args) -> "getTarget".equals(method.getName()) ? "https://www.getax.ch/support/guides" : null));
		waitForLines(browser, 4);
		// The guide of the first /link.cmd button goes to the PDF viewer, not to the browser,
		// which has four lines in all.
		waitForLines(viewer, 1);

		assertEquals("[https://www.ge.ch/c/guidepp2022, http://www.getax.ch/pp, https://www.ge.ch/c/imp-difi, "
			+ "https://www.getax.ch/support/guides]", Files.readAllLines(browser.toPath()).toString());
		String guide = Files.readAllLines(viewer.toPath()).get(0);
		assertEquals(new File("config/cd/doc/Guide_GeTaxPP.pdf").getAbsolutePath(), guide);
		assertTrue(new File(guide).isFile());

		// Snapshot before opening the new row, as "Ajouter" does.
		controller.createModelSnapshot();
		controller.setDataModelKey("Immeubles.ImmeublesOccupes.ImmeublesOccupes.90000");
		GePpDesktopTestSupport.type(controller, ROW + "Canton", "GE");

		chooseTravaux("fenêtres isolantes", true);
		assertEquals("3", GePpDesktopTestSupport.value(controller, ROW + "TravauxCategorie"));
		assertEquals("3.10", GePpDesktopTestSupport.value(controller, ROW + "TravauxSousCategorie"));
		assertEquals("3.10.2", GePpDesktopTestSupport.value(controller, ROW + "TravauxDetail"));

		// OK without choosing works: the category stays (the application ended on it)
		chooseTravaux("toiture", false);
		assertEquals("3.10.2", GePpDesktopTestSupport.value(controller, ROW + "TravauxDetail"));
	}

	/**
	 * Each opened address or file adds one line to the log; the assertion repeats the wait's
	 * condition so a failure names the log and the count.
	 */
	private static void waitForLines(final File log, final int lines) throws Exception {
		GePpDesktopTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return log.exists() && Files.readAllLines(log.toPath()).size() >= lines;
			}
		});
		assertTrue(log + " " + lines, log.exists() && Files.readAllLines(log.toPath()).size() >= lines);
	}
}
