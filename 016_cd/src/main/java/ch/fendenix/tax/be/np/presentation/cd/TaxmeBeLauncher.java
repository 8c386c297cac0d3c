/*
 * Starts the BE tax calculator: main runs configure and only then hands control to
 * TaxmeLauncher.launchTaxme. configure first requires target/app-config.properties and loads it
 * through TaxmeConfig. It then registers with TaxmeConfigurator and the shared ActionRegistry the
 * data resource, button commands keyed by command path, print actions, initial model values,
 * document and law menu entries, two custom menus showing HTML windows, a browser action, the tax
 * file config, two flags and header and table colours. It ends by replacing the ApplicationConfig
 * instance with BeCdApplicationConfig.
 */
package ch.fendenix.tax.be.np.presentation.cd;

import ch.fendenix.tax.be.np.presentation.cd.actions.BeButtonValorSearchAction;
import ch.fendenix.tax.be.np.presentation.cd.actions.HtmlWindowAction;
import ch.fendenix.tax.be.np.presentation.cd.dialog.BranchenDialog;
import ch.fendenix.tax.be.np.presentation.cd.dialog.ValorDatabaseDialog;
import ch.fendenix.tax.be.np.presentation.cd.util.BeCdApplicationConfig;
import ch.fendenix.tax.be.np.presentation.cd.util.BeTaxFileConfig;
import ch.fendenix.tax.be.np.presentation.cd.util.PathResolver;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeLauncher;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.action.ButtonOpenLinkAction;
import ch.fendenix.tax.common.presentation.cd.action.DocumentAction;
import ch.fendenix.tax.common.presentation.cd.action.WizardPrintAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FilePrintAction;
import ch.fendenix.tax.common.presentation.cd.util.BrowserUtil;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.TaxmeConfigurator;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.RGB;

/**
 * Startet den Taxme-Rechner mit BE-Konfiguration
 * Achtung! Es wird eine app-config.properties gelesen, die im target Verzeichnis liegen muss.
 */
public class TaxmeBeLauncher {

	/**
	 * Static logger, used only for the two info messages around loading the properties file.
	 */
	private static Logger log = Logger.getLogger(TaxmeBeLauncher.class);

	/**
	 * args are ignored. If the properties file is missing, the ApplicationException propagates out
	 * of main and launchTaxme is never reached.
	 */
	public static void main(String args[]) {
		configure();

		// und starten
		TaxmeLauncher.launchTaxme();
	}

	/**
	 * Loads the configuration and registers the BE data resource, commands, actions and settings
	 * with the framework, as the start of the application does before the window opens.
	 */
	static void configure() {
		{
			// This is a relative path, so java.io.File resolves it against the process working
			// directory; started from any other directory, the existence check below fails.
			String appConfigPath = "target/";
			String fileName = appConfigPath + "app-config.properties";
			log.info("loading app-config.properties from " + appConfigPath + "app-config.properties");
			File file = new File(fileName);
			// On a missing file the exception ends configure before anything is registered, so no
			// partial configuration is left behind.
			if (!file.exists())
				throw new ApplicationException("TaxmeConfig is not correctly configured. app-config.properties should be at 'target/app-config.properties'");
			// load configuration
			TaxmeConfig.load(new File(fileName));
			log.info("... done");
		}
		// The data resource is set right after the properties load, before any command or action
		// is registered.
		TaxmeConfigurator.setDataResource(new DataResourceImpl());
		// allgemeine Konfiguration
		TaxmeConfigurator.setExpertModeEnabled(false);
		// Button Aktionen ausprogrammieren
		TaxmeConfigurator.registerButtonCommand("/shares.database.cmd",
			new ValorDatabaseDialog.ValorDatabaseButtonCommand(ValorDatabaseDialog.ValorDatabaseButtonCommand.TYPE_SHARE));
		// Like the shares command above, this and the next registration reuse
		// ValorDatabaseButtonCommand; only the type constant differs: bonds here, and TYPE_ALL for
		// the combined command.
		TaxmeConfigurator.registerButtonCommand("/bonds.database.cmd",
			new ValorDatabaseDialog.ValorDatabaseButtonCommand(ValorDatabaseDialog.ValorDatabaseButtonCommand.TYPE_BOND));
		TaxmeConfigurator.registerButtonCommand("/sharesandbonds.database.cmd",
			new ValorDatabaseDialog.ValorDatabaseButtonCommand(ValorDatabaseDialog.ValorDatabaseButtonCommand.TYPE_ALL));
		TaxmeConfigurator.registerButtonCommand("/branchen.cmd", new BranchenDialog.BranchenButtonCommand());
		// The same FilePrintAction class used for menu printing is registered here as the handler
		// of the print.init button command.
		TaxmeConfigurator.registerButtonCommand("/print.init.cmd", new FilePrintAction());
		TaxmeConfigurator.registerButtonCommand("/open.url.tbv.cmd", new ButtonOpenLinkAction("link.tbv.geschaeftsvermoegen", true));
		// BeButtonValorSearchAction only overrides init with an empty body, so the button behaves
		// as the common valor search action.
		TaxmeConfigurator.registerButtonCommand("/valor.search.cmd", new BeButtonValorSearchAction());


		// buttons ausprogrammieren
		TaxmeConfigurator.registerPrintAction(new WizardPrintAction("label.print.button.veranlagungsverfuegung.kanton",
			"Uebersicht.Ausdruck.Kanton"));
		// Three wizard print actions are registered in sequence. Each pairs a label message key
		// with a dotted key under Uebersicht.
		TaxmeConfigurator.registerPrintAction(new WizardPrintAction("label.print.button.veranlagungsverfuegung.bund",
			"Uebersicht.Ausdruck.Bund"));
		TaxmeConfigurator.registerPrintAction(new WizardPrintAction("label.print.button.steuerberechnung",
			"Uebersicht.Berechnung"));

		// Initialwerte anpassen
		Map changes = new HashMap();
		// allgemeine Angaben...
		changes.put("Stammdaten.CdOderOnline", new ModelItemDTO(Boolean.TRUE));

		// Each initial value is a dotted model key mapped to a ModelItemDTO wrapping a Boolean:
		// CdOderOnline is TRUE and the other three are FALSE.
		changes.put("Stammdaten.Vorinitialisiert", new ModelItemDTO(Boolean.FALSE));
		changes.put("Stammdaten.VirtuelleSteuersubjekte", new ModelItemDTO(Boolean.FALSE));
		changes.put("Stammdaten.ImportedIsQuittiert", new ModelItemDTO(Boolean.FALSE));
		// The raw map is handed over once, after all four entries are put. Under HashMap, a
		// repeated key would keep only the last value put.
		TaxmeConfigurator.setSpecificInitValues(changes);

		// Every document, law and custom menu entry below goes to this one instance obtained from
		// getInstance.
		ActionRegistry reg = ActionRegistry.getInstance();

		// Each DocumentAction takes a PDF file name, a label message key and the flag true; the
		// three guides are added in numeric order.
		reg.addDocumentAction(new DocumentAction("WG01.pdf", "label.menu.documents.wegleitung_1", true));
		reg.addDocumentAction(new DocumentAction("WG02.pdf", "label.menu.documents.wegleitung_2", true));
		reg.addDocumentAction(new DocumentAction("WG03.pdf", "label.menu.documents.wegleitung_3", true));

		// Seventeen law entries follow in this sequence: MDoc01 first, MB01 to MB13 with 3a and
		// 3b, then MDoc02 and MDoc03.
		reg.addLawActions(new DocumentAction("MDoc01.pdf", "label.menu.documents.merkblatt_doc01", true));
		reg.addLawActions(new DocumentAction("MB01.pdf", "label.menu.documents.merkblatt_1", true));
		reg.addLawActions(new DocumentAction("MB02.pdf", "label.menu.documents.merkblatt_2", true));
		reg.addLawActions(new DocumentAction("MB03a.pdf", "label.menu.documents.merkblatt_3a", true));
		reg.addLawActions(new DocumentAction("MB03b.pdf", "label.menu.documents.merkblatt_3b", true));
		reg.addLawActions(new DocumentAction("MB04.pdf", "label.menu.documents.merkblatt_4", true));
		reg.addLawActions(new DocumentAction("MB05.pdf", "label.menu.documents.merkblatt_5", true));
		reg.addLawActions(new DocumentAction("MB06.pdf", "label.menu.documents.merkblatt_6", true));
		reg.addLawActions(new DocumentAction("MB07.pdf", "label.menu.documents.merkblatt_7", true));
		reg.addLawActions(new DocumentAction("MB08.pdf", "label.menu.documents.merkblatt_8", true));
		reg.addLawActions(new DocumentAction("MB09.pdf", "label.menu.documents.merkblatt_9", true));
		reg.addLawActions(new DocumentAction("MB10.pdf", "label.menu.documents.merkblatt_10", true));
		reg.addLawActions(new DocumentAction("MB11.pdf", "label.menu.documents.merkblatt_11", true));
		reg.addLawActions(new DocumentAction("MB12.pdf", "label.menu.documents.merkblatt_12", true));
		reg.addLawActions(new DocumentAction("MB13.pdf", "label.menu.documents.merkblatt_13", true));
		reg.addLawActions(new DocumentAction("MDoc02.pdf", "label.menu.documents.merkblatt_doc02", true));
		reg.addLawActions(new DocumentAction("MDoc03.pdf", "label.menu.documents.merkblatt_doc03", true));

		// custom menu: leitfaden
		reg.createCustomMenu("menu.leitfaden");
		// The action is added under the same key string passed to createCustomMenu on the line
		// before.
		reg.addCustomMenuAction("menu.leitfaden",
			new HtmlWindowAction("menu.leitfaden.leitfaden", "title.window.leitfaden", new PathResolver() {
				@Override
				public File getFile() {
					// getFile runs only when HtmlWindowAction.run calls it, so the info file path
					// is looked up each time the window opens, not during configure.
					return new File(TaxmeConfig.getInfoFilePath(
						"leitfaden.html"));
				}
			}, 10, 10, 640, 730, false));
		// Maps a command-style URL string to a DocumentAction for the leitfaden PDF, reusing the
		// label key of the menu entry above.
		BrowserUtil.registerBrowserAction("https://showleitfadenpdf.cmd/",
			new DocumentAction("Leitfaden-TaxMe-Online.pdf", "label.menu.leitfaden.leitfaden", true));

		// custom menu: videos
		reg.createCustomMenu("menu.videos");
		// The videos menu follows the same create-then-add pattern; its window is 570 by 395 at
		// position 10,10 and cannot be resized.
		reg.addCustomMenuAction("menu.videos",
			new HtmlWindowAction("menu.videos.videos", "title.window.videos", new PathResolver() {
				@Override
				public File getFile() {
					return new File(TaxmeConfig.getInfoFilePath(
						"videos.html"));
				}
			}, 10, 10, 570, 395, false));

		// Steuer FileConfig...
		TaxmeConfigurator.setTaxFileConfig(new BeTaxFileConfig());

		// Two framework flags are both set to true here.
		TaxmeConfigurator.setOkOnlyEnabledIfAllSubNavItemsTouched(true);
		TaxmeConfigurator.setAllowMultipleWizardPrint(true);

		// sonstiges
		RGB colorBlueMedium = new RGB(200, 217, 233);
		// There are three shades. Medium blue (200,217,233) is for form, section and table header
		// backgrounds. Light blue (242,248,252) is for section label and table cell backgrounds.
		// Near-black (22,22,22) is for every foreground registered.
		RGB colorBlueLight = new RGB(242, 248, 252);
		RGB colorBlack = new RGB(22, 22, 22);
		TaxmeConfigurator.registerColor(GuiUtil.COLOR_FORM_HEADER_BACKGROUND, colorBlueMedium);
		TaxmeConfigurator.registerColor(GuiUtil.COLOR_FORM_HEADER_FOREGROUND, colorBlack);
		TaxmeConfigurator.registerColor(GuiUtil.COLOR_SECTION_HEADER_BACKGROUND, colorBlueMedium);
		TaxmeConfigurator.registerColor(GuiUtil.COLOR_SECTION_HEADER_FOREGROUND, colorBlack);
		TaxmeConfigurator.registerColor(GuiUtil.COLOR_TABLE_HEADER_BACKGROUND, colorBlueMedium);
		TaxmeConfigurator.registerColor(GuiUtil.COLOR_TABLE_HEADER_FOREGROUND, colorBlack);
		TaxmeConfigurator.registerColor(GuiUtil.COLOR_SECTION_LABEL_BACKGROUND, colorBlueLight);
		TaxmeConfigurator.registerColor(GuiUtil.COLOR_SECTION_LABEL_FOREGROUND, colorBlack);
		// Only the background is registered for table cells; no table cell foreground colour is
		// set.
		TaxmeConfigurator.registerColor(GuiUtil.COLOR_TABLE_CELL_BACKGROUND, colorBlueLight);

		// die Konfiguration wird nun ihren spezifischen Moeglichkeiten gemaess angepasst
		ApplicationConfig.setInstance(new BeCdApplicationConfig());
	}
}
