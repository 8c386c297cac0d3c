/*
 * Each link test triggers a launch and then reads back what a scripted URL handler recorded: setUp
 * writes that handler, its desktop entry and the default-handler list into the XDG directories,
 * and empties the record file. openedUrls then pumps SWT events on the shared display until the
 * record file appears. The HTML window test pumps the same display while polling the browser's
 * text.
 */
package ch.fendenix.tax.ju.presentation.cd;

import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.action.BrowserExecuter;
import ch.fendenix.tax.common.presentation.cd.items.wizard.WButtonItem;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.ju.presentation.cd.action.HtmlAction;
import ch.fendenix.tax.ju.presentation.cd.dialog.HtmlWindow;
import ch.fendenix.tax.ju.presentation.cd.util.JuCdApplicationConfig;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import junit.framework.TestCase;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * The URLs the JU app hands to the system browser (under Xvfb): the button of /open.url.cmd on the
 * Télétransmission page (BrowserExecuter with the button's dmk) and the link of the help menu
 * (TaxmeJu), through SWT's Program.launch to the URL handler of the desktop. The tests' desktop
 * (XDG_DATA_HOME, XDG_CONFIG_HOME of the pom) has one handler, written here, that logs the URL.
 * And the guide of the documents menu in the HTML window (HtmlAction).
 */
public class JuBrowserTest extends TestCase {

	/**
	 * Compared with the first URL the handler logged in both link tests.
	 */
	private static final String FORMS_URL = "https://www.jura.ch/DFI/CTR/Formulaires.html";

	private Display display;
	/**
	 * Written by the handler script, one line per URL it is given.
	 */
	private File opened;

	@Override
	protected void setUp() throws Exception {
		TaxmeConfig.load(JuCdApplicationConfig.CD_APP_CONFIG);
		TaxmeConfig.setDataResource(FileSystemDataResource.getInstance());
		// getDefault creates the display on this thread if none exists, so later event loops
		// dispatch here.
		display = Display.getDefault();

		String data = System.getenv("XDG_DATA_HOME");
		String config = System.getenv("XDG_CONFIG_HOME");
		assertNotNull("XDG_DATA_HOME of the tests (pom)", data);
		File handler = new File(data, "ju-test-open.sh");
		opened = new File(data, "opened.txt");
		new File(data, "applications").mkdirs();
		new File(config).mkdirs();
		// The script appends its first argument, so repeated launches add lines in order instead
		// of replacing the file.
		Files.write(handler.toPath(), ("#!/bin/sh\necho \"$1\" >> " + opened.getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
		handler.setExecutable(true);
		// %u hands the URL to the script as its argument; the MimeType line declares it for the
		// http and https schemes.
		Files.write(new File(data, "applications/ju-test-open.desktop").toPath(), ("[Desktop Entry]\nType=Application\nName=JU test browser\n"
			+ "Exec=" + handler.getAbsolutePath() + " %u\nMimeType=x-scheme-handler/http;x-scheme-handler/https;\nNoDisplay=true\n")
			.getBytes(StandardCharsets.UTF_8));
		// This file makes the entry the default for both schemes, so opening a URL runs the script
		// instead of a real browser.
		Files.write(new File(config, "mimeapps.list").toPath(), ("[Default Applications]\n"
			+ "x-scheme-handler/http=ju-test-open.desktop\nx-scheme-handler/https=ju-test-open.desktop\n").getBytes(StandardCharsets.UTF_8));
		// Deleting the record of a previous test makes openedUrls wait for this test's launch and
		// get(0) be its URL.
		opened.delete();
	}

	/** The URLs the handler was given, after waiting up to 10 s for the first. */
	private List<String> openedUrls() throws Exception {
		// 100 rounds of 100 ms give the 10 s limit; the loop ends as soon as the file exists.
		for (int i = 0; i < 100 && !opened.isFile(); i++) {
			// readAndDispatch returns false once no event is pending, ending the inner loop.
			while (display.readAndDispatch()) {
				// events of the launch
			}
			Thread.sleep(100);
		}
		assertTrue("no URL handed to the browser", opened.isFile());
		return Files.readAllLines(opened.toPath());
	}

	/**
	 * Every public no-argument method returning a Collection is taken as a list of children and
	 * walked recursively, null lists and elements skipped; a ButtonDTO is collected and not
	 * searched further.
	 */
	private static void findButtons(Object item, List<WizardDisplayInfoDTO.ButtonDTO> buttons) throws Exception {
		if (item instanceof WizardDisplayInfoDTO.ButtonDTO) {
			buttons.add((WizardDisplayInfoDTO.ButtonDTO) item);
			return;
		}
		for (Method m : item.getClass().getMethods()) {
			if (m.getParameterCount() == 0 && Collection.class.isAssignableFrom(m.getReturnType())) {
				Collection<?> children = (Collection<?>) m.invoke(item);
				if (children != null) {
					for (Object child : children) {
						if (child != null) {
							findButtons(child, buttons);
						}
					}
				}
			}
		}
	}

	public void testOpenUrlButton() throws Exception {
		JuDvbTaxCdSession session = new JuDvbTaxCdSession();
		session.login(new CDAuthenticationData(""));
		List<WizardDisplayInfoDTO.ButtonDTO> buttons = new ArrayList<>();
		findButtons(session.getWizardDisplayInfo("Televersement").getFormItemDTO(), buttons);
		WizardDisplayInfoDTO.ButtonDTO openUrl = null;
		// If several buttons carry the URI, the last one found is used.
		for (WizardDisplayInfoDTO.ButtonDTO b : buttons) {
			if ("/open.url.cmd".equals(b.getUri())) {
				openUrl = b;
			}
		}
		assertNotNull("no /open.url.cmd button among " + buttons.size(), openUrl);

		// TaxmeJuLauncher registers BrowserExecuter for /open.url.cmd
		new BrowserExecuter().execute(new WButtonItem(openUrl, false));
		assertEquals(FORMS_URL, openedUrls().get(0));
	}

	public void testHelpMenuLink() throws Exception {
		// The window is not opened; createHelpMenu fills the given MenuManager only.
		TaxmeJu window = new TaxmeJu();
		MenuManager menuBar = new MenuManager();
		window.createHelpMenu(menuBar);
		IAction link = null;
		// The bar's first item is taken as the help submenu, and the entry is found by its
		// displayed label.
		for (IContributionItem item : ((MenuManager) menuBar.getItems()[0]).getItems()) {
			if (item instanceof ActionContributionItem && "Formulaires et guides".equals(((ActionContributionItem) item).getAction().getText())) {
				link = ((ActionContributionItem) item).getAction();
			}
		}
		assertNotNull("no forms and guides entry in the help menu", link);
		link.run();
		assertEquals(FORMS_URL, openedUrls().get(0));
	}

	/**
	 * Depth first over the children in their order; the first Browser reached is returned.
	 */
	private static Browser findBrowser(Control control) {
		if (control instanceof Browser) {
			return (Browser) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Browser b = findBrowser(child);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	public void testGuideInHtmlWindow() throws Exception {
		// the document TaxmeJuLauncher registers, at the path HtmlAction.execute opens (working directory + doc.dir)
		new HtmlAction("guide.html", "label.menu.documents.guide");
		// Built like the path HtmlAction opens: working directory, then the doc.dir setting, then
		// the file name.
		File file = new File(new File("").getAbsolutePath() + File.separator + TaxmeConfig.getString("doc.dir") + File.separator + "guide.html");
		assertTrue(file.getAbsolutePath(), file.isFile());

		HtmlWindow window = new HtmlWindow(file.getPath());
		// Without blocking, open returns at once so the test can pump events itself.
		window.setBlockOnOpen(false);
		window.open();
		try {
			Browser browser = findBrowser(window.getShell());
			assertNotNull("no browser in the HTML window", browser);
			String text = "";
			// Up to 100 rounds of 100 ms for the loaded page to contain the guide's title.
			for (int i = 0; i < 100 && !text.contains("JuraTax 2023 - guide"); i++) {
				while (display.readAndDispatch()) {
					// loading
				}
				Thread.sleep(100);
				text = browser.getText();
			}
			assertTrue(text, text.contains("JuraTax 2023 - guide"));
		} finally {
			// Closing in finally disposes the window even when an assertion fails.
			window.close();
		}
	}
}
