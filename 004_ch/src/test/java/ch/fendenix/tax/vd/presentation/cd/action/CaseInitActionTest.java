package ch.fendenix.tax.vd.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.vd.VdTestApplication;
import ch.fendenix.tax.vd.presentation.cd.VaudTaxWindow;
import ch.fendenix.tax.vd.presentation.cd.dialog.WelcomeDialog;

import java.lang.reflect.Field;

import junit.framework.TestCase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * The first start (action "init" after File > New): it arms the welcome of the end-of-liability
 * declaration, which a declaration of the end of liability (the welcome page's switch) shows until
 * the user opts out.
 */
public class CaseInitActionTest extends TestCase {

	private boolean welcomeShown;

	/** Answers the welcome dialog when it opens: "do not show anymore", then "Start". */
	private void optOutOfTheNextWelcome(final Display display) {
		// Scheduled before openFile, so it runs in the event loop of the open welcome dialog. It
		// re-arms every 50 ms until a welcome shell appears.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (!shell.isDisposed() && shell.getData() instanceof WelcomeDialog) {
						welcomeShown = true;
						click(shell);
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	private static void click(Composite parent) {
		for (Control child : parent.getChildren()) {
			// Check boxes are ticked and notified first; then the button whose data is 0 is
			// pressed.
			if (child instanceof Button && (child.getStyle() & SWT.CHECK) != 0) {
				((Button) child).setSelection(true);
				child.notifyListeners(SWT.Selection, new Event());
			} else if (child instanceof Button && Integer.valueOf(0).equals(child.getData())) {
				child.notifyListeners(SWT.Selection, new Event());
			} else if (child instanceof Composite) {
				click((Composite) child);
			}
		}
	}

	private static void setEndOfLiability(boolean finAssuj) throws Exception {
		// the switch of the welcome page (toggleFinAssujettissement)
		Field flag = VaudTaxWindow.class.getDeclaredField("finAssujettissement");
		flag.setAccessible(true);
		flag.set(TaxmeController.getInstance().getApp(), Boolean.valueOf(finAssuj));
	}

	public void testFirstStartArmsTheEndOfLiabilityWelcome() throws Exception {
		TaxmeController ctrl = VdTestApplication.start();
		// Both flags are set before the first openFile, so the assertions see only what "init"
		// changed.
		TaxmeConfig.setValue("first.time.start", "true");
		TaxmeConfig.setValue("dialog.welcome.shownextstart.finAssuj", "false");
		try {
			// an ordinary declaration: no welcome, the end-of-liability one armed
			ctrl.openFile(null, true);
			assertFalse(TaxmeConfig.getBoolean("first.time.start"));
			assertTrue(TaxmeConfig.getBoolean("dialog.welcome.shownextstart.finAssuj"));

			// a declaration of the end of liability (next period) shows it, until the user opts out
			setEndOfLiability(true);
			optOutOfTheNextWelcome(ctrl.getShell().getDisplay());
			ctrl.openFile(null, true);
			assertTrue(welcomeShown);
			assertEquals(Long.valueOf(2018), ctrl.getTmoCdSession().getDataModel().get("Stammdaten.Declaration.PeriodeTaxation").getValue());
			assertFalse(TaxmeConfig.getBoolean("dialog.welcome.shownextstart.finAssuj"));
		} finally {
			setEndOfLiability(false);
		}
	}
}
