/*
 * Checks the sizes of the registry's document and law menus, runs one action of each, then runs
 * the single action of the guide menu. A dialog handler registered beforehand waits inside the
 * guide window until its browser holds the link. It then records the window's title and URL,
 * navigates to the link and waits until the viewer log has three lines. Each PDF handed to the
 * viewer adds a line with its path to that log, and those lines are checked afterwards.
 */
package ch.fendenix.tax.be.np.presentation.cd.actions;

import ch.fendenix.tax.be.np.presentation.cd.BeDesktopTestSupport;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import junit.framework.TestCase;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Die Menus Wegleitungen und Merkblaetter oeffnen ihre PDFs; das Menu Leitfaden zeigt
 * leitfaden.html in einem eigenen Fenster, dessen Link https://showleitfadenpdf.cmd/ das PDF des
 * Leitfadens oeffnet. Unter Xvfb.
 */
public class HtmlWindowActionTest extends TestCase {

	private TaxmeController controller;

	protected void tearDown() {
		BeDesktopTestSupport.close(controller);
	}

	public void testDokumenteUndLeitfaden() throws Exception {
		final File viewer = BeDesktopTestSupport.pdfViewerLog();
		controller = BeDesktopTestSupport.startNewDeclaration();
		ActionRegistry reg = ActionRegistry.getInstance();
		// The sizes are checked first so that the fixed indexes used next stay in range.
		assertEquals(3, reg.getDocumentActions().size());
		assertEquals(17, reg.getLawActions().size());
		// Wegleitung Teil 2, Merkblatt Saeule 3b
		reg.getDocumentActions().get(1).run();
		reg.getLawActions().get(4).run();

		final List<Action> leitfaden = reg.getCustomMenus().get("menu.leitfaden");
		assertEquals(1, leitfaden.size());
		final String[] shown = new String[1];
		BeDesktopTestSupport.answerNextDialog(Display.getDefault(), new BeDesktopTestSupport.DialogInput() {
			public void fill(Shell window) {
				final Browser browser = BeDesktopTestSupport.findControls(window, Browser.class).get(0);
				// fill cannot throw checked exceptions, so failures of waitFor are wrapped in an
				// unchecked one.
				try {
					BeDesktopTestSupport.waitFor(new Callable<Boolean>() {
						public Boolean call() {
							return browser.getText().contains("showleitfadenpdf.cmd");
						}
					});
					shown[0] = window.getText() + " " + browser.getUrl();
					// der Link im Leitfaden
					browser.setUrl("https://showleitfadenpdf.cmd/");
					BeDesktopTestSupport.waitFor(new Callable<Boolean>() {
						public Boolean call() throws Exception {
							// Waiting here keeps the guide window open until the third PDF, after
							// the two from the menus, has been logged.
							return viewer.exists() && Files.readAllLines(viewer.toPath()).size() == 3;
						}
					});
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		leitfaden.get(0).run();
		assertTrue(shown[0], shown[0].startsWith("Leitfaden "));
		assertTrue(shown[0], shown[0].endsWith("/config/info/de/leitfaden.html"));

		List<String> opened = Files.readAllLines(viewer.toPath());
		assertEquals(3, opened.size());
		// die beiden Betrachter der Menus laufen gleichzeitig an
		Collections.sort(opened.subList(0, 2));
		assertTrue(opened.get(0), opened.get(0).endsWith("/config/doc/de/MB03b.pdf"));
		assertTrue(opened.get(1), opened.get(1).endsWith("/config/doc/de/WG02.pdf"));
		assertTrue(opened.get(2), opened.get(2).endsWith("/config/doc/de/Leitfaden-TaxMe-Online.pdf"));
		for (String pdf : opened) {
			assertTrue(pdf, new File(pdf).isFile());
		}
	}
}
