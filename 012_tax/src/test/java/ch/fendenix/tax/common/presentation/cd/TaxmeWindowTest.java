package ch.fendenix.tax.common.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.action.menu.FilePrintAction;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The main window as an application builds it: its own window class, its menus in the menu bar,
 * its help menu and tool bar entries (under Xvfb).
 */
public class TaxmeWindowTest extends TestCase {

    private final DesktopTestSupport support = new DesktopTestSupport();
    private Taxme window;

    /** The window of an application, as VD, GE and JU have one (its own actions in fields). */
    public static class ApplicationWindow extends Taxme {
        final ActionBase extra = new ActionBase("label.test.extra") {
        };

        @Override
        protected void createHelpMenu(MenuManager menuBar) {
            MenuManager menuHelp = getMenuHelp();
            menuBar.add(menuHelp);
            menuHelp.add(getHelpShorthelpAction());
            menuHelp.add(new Separator());
            menuHelp.add(getHelpAboutAction());
        }

        @Override
        protected ToolBarManager createToolBarManager(int style) {
            ToolBarManager tbm = super.createToolBarManager(style);
            tbm.insertAfter(FilePrintAction.class.getName(), extra);
            return tbm;
        }
    }

    protected void setUp() throws Exception {
        support.setUp();
    }

    protected void tearDown() throws Exception {
        if (window != null && window.getShell() != null) {
            window.getShell().dispose();
        }
        Taxme.setImplementation(Taxme.class);
        support.tearDown();
    }

    public void testWindowOfTheApplication() {
        ActionRegistry reg = ActionRegistry.getInstance();
        reg.createCustomMenu("menu.test.links");
        ActionBase link = new ActionBase("label.test.link") {
        };
        ActionBase doc = new ActionBase("label.test.doc") {
        };
        reg.addCustomMenuAction("menu.test.links", link);
        // a menu is also made by its first action (as the GE PM launcher adds them)
        reg.addCustomMenuAction("menu.test.docs", doc);
        // the application's own File > Open and its web site link
        ch.fendenix.tax.common.presentation.cd.action.menu.FileOpenAction open =
            new ch.fendenix.tax.common.presentation.cd.action.menu.FileOpenAction() {
            };
        ActionBase site = new ch.fendenix.tax.common.presentation.cd.action.ButtonOpenLinkAction("http://localhost/");
        reg.registerAction("open", open);
        reg.registerAction("link.www", site);

        Taxme.setImplementation(ApplicationWindow.class);
        window = Taxme.createInstance();
        window.setFileHistory(TaxmeController.getInstance().getFileHistory());
        window.create();
        assertTrue(window instanceof ApplicationWindow);

        // the menus hold the actions and are shown in the menu bar, after the framework's and
        // before the help menu
        MenuManager links = (MenuManager) window.getMenuBarManager().find("menu.test.links");
        assertSame(link, ((org.eclipse.jface.action.ActionContributionItem) links.getItems()[0]).getAction());
        assertNotNull(window.getMenuBarManager().find("menu.test.docs"));
        List<String> shown = new ArrayList<String>();
        for (MenuItem item : window.getShell().getMenuBar().getItems()) {
            shown.add(item.getText());
        }
        int linksIndex = shown.indexOf("Verweise");
        assertTrue(shown.toString(), linksIndex > shown.indexOf("Datei"));
        assertEquals(shown.toString(), linksIndex + 1, shown.indexOf("Unterlagen"));
        assertEquals(shown.toString(), shown.size() - 1, shown.indexOf("Hilfe"));

        // the file menu starts with New and ends with Exit
        MenuManager file = (MenuManager) window.getMenuBarManager().find("menu.file");
        IContributionItem[] fileItems = file.getItems();
        assertEquals(ch.fendenix.tax.common.presentation.cd.action.menu.FileNewAction.class.getName(), fileItems[0].getId());
        assertEquals(ch.fendenix.tax.common.presentation.cd.action.menu.FileExitAction.class.getName(),
            fileItems[fileItems.length - 1].getId());
        assertSame(open, ((org.eclipse.jface.action.ActionContributionItem) fileItems[1]).getAction());
        reg.registerAction("open", null);
        reg.registerAction("link.www", null);

        // the help menu of the application: short help, separator, about
        assertEquals(3, window.getMenuHelp().getItems().length);

        // the tool bar entry of the application follows the print action
        IContributionItem[] tools = window.getCoolBarManager().getItems();
        ToolBarManager tbm = (ToolBarManager) ((org.eclipse.jface.action.ToolBarContributionItem) tools[0])
            .getToolBarManager();
        IContributionItem[] items = tbm.getItems();
        int print = -1;
        for (int i = 0; i < items.length; i++) {
            if (FilePrintAction.class.getName().equals(items[i].getId())) {
                print = i;
            }
        }
        assertTrue(print >= 0);
        assertEquals(((ApplicationWindow) window).extra.getId(), items[print + 1].getId());
        // the web site link is in the tool bar
        assertNotNull(tbm.find(site.getId()));
    }
}
