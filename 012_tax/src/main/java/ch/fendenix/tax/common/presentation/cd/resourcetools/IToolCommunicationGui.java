/*
 * The callback contract between the resource tools and the window that opened them. A tool reads
 * the window's current language, screen, help files and models through the getters, checks which
 * features are enabled through the boolean flags, and writes changes back through the save calls.
 * It then asks the window to reload through the refresh calls.
 */
package ch.fendenix.tax.common.presentation.cd.resourcetools;

import ch.fendenix.tax.common.presentation.cd.help.model.HelpItem;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpRoot;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

/**
 * What the tools for translators and help authors (help mapping, main and short help editing,
 * help index and tree structure) ask of the window they were started from: the main window or
 * the main help window.
 */
public interface IToolCommunicationGui {

    /**
     * The collection types are raw, so the key and element types of these maps, lists and tables
     * are set only by the implementations and the tools that read them.
     */
    public Map toolGetAllNlsErrorMessages();
    public List toolGetAvailableLanguages();
    public String toolGetCurrentFullHTMLFileName();
    public String toolGetCurrentLanguage();
    public String toolGetCurrentMainHelpDirectory();
    public String toolGetCurrentMainHelpFileName();
    public String toolGetCurrentMainHelpName();
    public List toolGetCurrentScreenErrorIds();
    public String toolGetCurrentScreenName();
    public String toolGetCurrentShortHelpDirectory();
    public String toolGetCurrentShortHelpFileName();
    public String toolGetCurrentShortHelpFileNameOnField(String sKey);
    public String toolGetFullHtmlEditorName();
    /**
     * Reads a GUI model from the named file as a list; toolSaveGuiModelFromVector is the matching
     * write call, taking such a list and a file name.
     */
    public List toolGetGuiModelAsVector(String sFileName);
    public Hashtable toolGetGuiModelConfigEntries();
    /**
     * Both help models come back as a HelpRoot, while the save calls below take a HelpItem as the
     * root of the tree to store.
     */
    public HelpRoot toolGetMainHelpIndexModel();
    public HelpRoot toolGetMainHelpModel();
    public List toolGetNavigationFromFile();
    public Hashtable toolGetNavigationNls();
    /**
     * These flags take no arguments, so each answer comes from the implementing window's own
     * state.
     */
    public boolean toolIsErrorsWarningsEnabled();
    public boolean toolIsGuiModelsEnabled();
    public boolean toolIsHelpIndexEnabled();
    public boolean toolIsHelpMappingEnabled();
    public boolean toolIsHelpTreestructureEnabled();
    public boolean toolIsHtmlEditOnMainHelpEnabled();
    public boolean toolIsHtmlEditOnMainPanelHelpEnabled();
    public boolean toolIsHtmlEditOnShortHelpEnabled();
    public boolean toolIsMainNavigationEnabled();
    /**
     * Refresh requests carry no data, return nothing and declare no checked exceptions.
     */
    public void toolRefreshCurrentHTML();
    public void toolRefreshErrorsWarnings();
    public void toolRefreshGuiModels();
    public void toolRefreshHelpMappings();
    public void toolRefreshNavigation();
    public void toolRefreshTreeSructures();
    /**
     * The write counterparts of the getters: NLS error messages as a Map, navigation texts as a
     * Hashtable, and help trees from their root HelpItem.
     */
    public void toolSaveAllNlsErrorMessages(Map allNlsErrorMessages);
    public void toolSaveGuiModelFromVector(List vGuiModel, String sFileName);
    public void toolSaveHelpMapping(String mainHelp, String shortHelp);
    public void toolSaveHtmlEditorName(String sFile);
    public void toolSaveMainHelpIndexTree(HelpItem root);
    public void toolSaveMainHelpTrees(HelpItem root);
    public void toolSaveNavigationNls(Hashtable navigationNls);
    public Shell getCallBackShell();
}
