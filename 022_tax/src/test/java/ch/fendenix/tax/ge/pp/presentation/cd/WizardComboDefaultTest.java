package ch.fendenix.tax.ge.pp.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import junit.framework.TestCase;

/**
 * The first entry a combo shows on a new page is the model's value once the page is left by the
 * tree or a button of the page ("Rechercher" of a new securities row) runs. Under Xvfb.
 */
public class WizardComboDefaultTest extends TestCase {

	private TaxmeController controller;

	protected void tearDown() {
		GePpDesktopTestSupport.close(controller);
	}

	/**
	 * Looks up the button by its translated label, and fails when no button in the shell has it.
	 */
	private void press(String label) {
		for (Button button : GePpDesktopTestSupport.findControls(controller.getShell(), Button.class)) {
			if (Messages.translate(label).equals(button.getText())) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		fail("no button " + label);
	}

	public void testDefautDeLaListeEnregistre() throws Exception {
		// "Données personnelles" shows the commune of taxation Aire-la-Ville; the tree goes to "Titres"
		controller = GePpDesktopTestSupport.startNewDeclaration();
		Tree tree = GePpDesktopTestSupport.findControls(controller.getShell(), Tree.class).get(0);
		// The fourth tree entry must be Titres.
		TreeItem titres = tree.getItem(3);
		assertEquals(Messages.translate("nav.titres"), titres.getText());
		tree.setSelection(titres);
		tree.notifyListeners(SWT.Selection, new Event());
		assertEquals("Titres", controller.getDataModelKey());
		// Leaving the first page stores the commune its combo showed, 6601, in the model.
		assertEquals(6601L, ((Number) GePpDesktopTestSupport.value(controller, "Stammdaten.Declaration.CommuneTaxation")).longValue());

		// a new securities row shows the type "Action"; a valor number, "Rechercher" (its message: the
		// number is not in the valor database, or there is none)
		controller.setDataModelKey("Titres.Divers");
		press("label.button.add");
		GePpDesktopTestSupport.type(controller, "Titres.Divers.DiversTable.90000.Titres.NoValeur", "9999999");
		// Set up before the search, because the valor message shows while it runs.
		GePpDesktopTestSupport.answerNextDialog(MessageDialog.class, null);
		press("label.button.valor.search");
		// The type the new row showed, Action, is stored as ACT once the button runs.
		assertEquals("ACT", GePpDesktopTestSupport.value(controller, "Titres.Divers.DiversTable.90000.TypeDeFortune"));
		assertEquals("9999999", GePpDesktopTestSupport.value(controller, "Titres.Divers.DiversTable.90000.Titres.NoValeur"));
	}

	public void testNouvelleLigneMontreLeDefautDuModele() throws Exception {
		// a new employer row shows the canton Geneve, a new child "lives with the taxpayer"; OK takes them over
		controller = GePpDesktopTestSupport.startNewDeclaration();
		controller.setDataModelKey("Revenu.ActiviteDependantContribuable");
		press("label.button.add");
		// OK is pressed without any input, so the canton and VisAvec can only come from what the
		// new row showed.
		press("label.button.ok");
		assertEquals("GE", GePpDesktopTestSupport.value(controller, "Revenu.ActiviteDependantContribuable.ActiviteDependantContribuable.90000.Canton"));
		controller.setDataModelKey("Stammdaten.Enfants");
		press("label.button.add");
		press("label.button.ok");
		assertEquals(Boolean.TRUE, GePpDesktopTestSupport.value(controller, "Stammdaten.Enfants.Enfants.90000.VisAvec"));
	}
}
