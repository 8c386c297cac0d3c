/*
 * Configures the shared desktop tax application and then starts it. It loads the properties file,
 * installs the data resource and enables expert and wizard modes. It then registers this variant's
 * button commands, named actions, menu documents, print setting and file-name helper on static or
 * singleton registries. TaxmeLauncher.launchTaxme runs only after all of that setup is done.
 */
package ch.fendenix.tax.ge.pp.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeLauncher;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.action.BrowserExecuter;
import ch.fendenix.tax.common.presentation.cd.action.BrowserExecuterKursliste;
import ch.fendenix.tax.common.presentation.cd.action.ButtonOpenLinkAction;
import ch.fendenix.tax.common.presentation.cd.action.DocumentAction;
import ch.fendenix.tax.common.presentation.cd.action.PrintAllAction;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommands;
import ch.fendenix.tax.common.presentation.cd.util.TaxFileConfigHelper;
import ch.fendenix.tax.common.presentation.cd.wizard.FormNavigationPart;
import ch.fendenix.tax.ge.pp.presentation.cd.action.CaseInitAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.GePPOpenLinkAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.GePrintAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.UtilInfoMandataireAction;
import ch.fendenix.tax.ge.pp.presentation.cd.dialog.ValorDatabaseDialog;
import ch.fendenix.tax.ge.pp.presentation.cd.util.TaxmeGeFilename;

import java.io.File;

public class TaxmeGeLauncher
{
	public static void main(String[] args)
	{
		// Loaded first because later steps read it: the GePPOpenLinkAction built a few lines below
		// reads doc.dir from TaxmeConfig in its constructor.
		TaxmeConfig.load(new File("config/cd/app-config.properties"));
		TaxmeConfig.setDataResource(new DataResourceImpl());
		TaxmeConfig.setExpertModeEnabled(true);
		TaxmeConfig.setWizardModeEnabled(true);
		// Each button command is keyed by a path-like command string. GePrintAction is registered
		// here and again as the "print" action below, as two separate instances.
		ButtonCommands.register("/shares.database.cmd", new ValorDatabaseDialog.ValorDatabaseButtonCommand());
		ButtonCommands.register("/print.cmd", new GePrintAction());
		ButtonCommands.register("/open.url.cmd", new BrowserExecuter());
		ButtonCommands.register("/open.titres.url.cmd", new BrowserExecuterKursliste());
		ButtonCommands.register("/link.cmd",new GePPOpenLinkAction());
		FormNavigationPart.setOkCancelPostion(2);
		// Named actions: "init" is CaseInitAction, which on first start shows the mandataire
		// dialog and then copies the stored mandataire values into the model; "treuhand" is its
		// subclass, which shows the dialog on every run.
		ActionRegistry reg = ActionRegistry.getInstance();
		reg.registerAction("treuhand", new UtilInfoMandataireAction());
		reg.registerAction("init", new CaseInitAction());
		reg.registerAction("print", new GePrintAction());
		reg.registerAction("link.www", new ButtonOpenLinkAction("http://www.getax.ch/pp"));
		// Each DocumentAction pairs a PDF file name with the message key for its menu label; the
		// keys used run document_1 to document_4, then document_6 and document_7.
		reg.addDocumentAction(new DocumentAction("Guide_GeTaxPP08.pdf", "label.menu.documents.document_1"));
		reg.addDocumentAction(new DocumentAction("Guide_2008.pdf", "label.menu.documents.document_2"));
		reg.addDocumentAction(new DocumentAction("independant_2008.pdf", "label.menu.documents.document_3"));
		reg.addDocumentAction(new DocumentAction("SuccessionNonPartagee.pdf", "label.menu.documents.document_4"));
		reg.addDocumentAction(new DocumentAction("DA-3.pdf", "label.menu.documents.document_6"));
		reg.addDocumentAction(new DocumentAction("questionnaireValeurLocativeIfd.pdf", "label.menu.documents.document_7"));
		PrintAllAction.setAskForSave(true);
		TaxFileConfigHelper.setTaxFileConfig(new TaxmeGeFilename());
		
		// Called last, so every registration and setting above is in place before the application
		// starts.
		TaxmeLauncher.launchTaxme();
	}
}
