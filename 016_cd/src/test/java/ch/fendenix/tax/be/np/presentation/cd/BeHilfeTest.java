/*
 * Starts a new declaration, checks which short-help file the application reports on the
 * master-data page and again after switching to the income page, then runs the main-help action,
 * finds the help window among the display's shells and polls until its browser shows the income
 * page. Finally a dialog handler set up before the about action stores the about dialog's bounds
 * so that their width can be checked.
 */
package ch.fendenix.tax.be.np.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.TaxmeAboutWindow;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpAboutAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpMainhelpAction;
import ch.fendenix.tax.common.presentation.cd.help.gui.HelpApplication;

import java.util.concurrent.Callable;

import junit.framework.TestCase;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Die Hilfe der BE-Steuererklaerung: die Kurzhilfe zeigt die Seite der Formulare Personalien und
 * Einkommen (helpMapping.properties), F1 oeffnet die Seite der Wegleitung zum Formular (Hilfe der
 * Section, Text manual.*), Hilfe > Ueber das Fenster nach window.about.bounds. Unter Xvfb.
 */
public class BeHilfeTest extends TestCase {

	private TaxmeController controller;

	/**
	 * Runs after each test, also after a failing assertion, so the application started for it is
	 * shut down.
	 */
	protected void tearDown() {
		BeDesktopTestSupport.close(controller);
	}

	public void testKurzhilfeWegleitungUndUeber() throws Exception {
		controller = BeDesktopTestSupport.startNewDeclaration();
		String kurzhilfe = controller.getApp().toolGetCurrentFullHTMLFileName();
		assertTrue(kurzhilfe, kurzhilfe.endsWith("/config/shorthelp/de/stammdaten.html"));
		controller.setDataModelKey("Einkommen");
		kurzhilfe = controller.getApp().toolGetCurrentFullHTMLFileName();
		assertTrue(kurzhilfe, kurzhilfe.endsWith("/config/shorthelp/de/einkommen.html"));

		// F1 auf der Seite Einkommen
		new HelpMainhelpAction().run();
		HelpApplication help = null;
		// The help window is recognised by the HelpApplication kept as data on its shell; if
		// several shells carry one, the last one wins.
		for (Shell shell : Display.getDefault().getShells()) {
			if (shell.getData() instanceof HelpApplication) {
				help = (HelpApplication) shell.getData();
			}
		}
		assertNotNull(help);
		// A final copy is needed because help is reassigned in the loop and the anonymous Callable
		// can only capture final locals.
		final HelpApplication window = help;
		// The browser loads its page asynchronously, so the URL is polled instead of being read
		// once.
		BeDesktopTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return window.getBrowser().getUrl().endsWith("/config/mainhelp/de/einkommen.htm");
			}
		});
		String seite = window.getBrowser().getUrl();
		// The shell is disposed before the assertion so that the help window closes even when the
		// page is wrong.
		window.getShell().dispose();
		assertTrue(seite, seite.endsWith("/config/mainhelp/de/einkommen.htm"));

		final Rectangle[] bounds = new Rectangle[1];
		BeDesktopTestSupport.answerNextDialog(TaxmeAboutWindow.class, new BeDesktopTestSupport.DialogInput() {
			public void fill(Shell dialogShell) {
				bounds[0] = dialogShell.getBounds();
			}
		});
		new HelpAboutAction().run();
		assertNotNull(bounds[0]);
		assertEquals(520, bounds[0].width);
	}
}
