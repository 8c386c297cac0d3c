/*
 * Acts on a running desktop app as a user would. It starts a controller and opens a new
 * declaration, types values through the session, clicks buttons found in the page's display info,
 * and steps through pages with the Next action. It answers dialogs by polling shells on display
 * timers, posts key events to native file dialogs, and runs the event loop until a condition
 * holds. Dialog answers are scheduled on timers, so they must be set up before the code that opens
 * the dialog runs.
 */
package ch.fendenix.tax.common.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.action.ButtonNextAction;
import ch.fendenix.tax.common.presentation.cd.items.wizard.WButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommands;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * What the GUI tests of a canton app do in its window, as a user would: type values into the shown
 * page, click its buttons, walk the wizard pages, answer dialogs, wait for the event loop. Each app's
 * test support (e.g. BeDesktopTestSupport) extends it with the start of its own launcher.
 */
public class AppDesktopTestSupport {

	/**
	 * Protected, so only an app's own support class extends it; every helper is static.
	 */
	protected AppDesktopTestSupport() {
	}

	/** Points user.home at a temporary folder for the test run, as a user's home the launcher writes to. */
	protected static void useTemporaryHome() throws IOException {
		final File home = Files.createTempDirectory("taxme-home").toFile();
		// The folder is removed when the JVM exits, not after each test, so one home serves the
		// whole run.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				FileUtils.deleteQuietly(home);
			}
		});
		System.setProperty("user.home", home.getPath());
	}

	/** Starts the main window on the controller (as TaxmeLauncher does) and opens a new declaration (File > New). */
	protected static TaxmeController start(TaxmeController controller) {
		// Registered first, because the dialog helpers compare shells against
		// TaxmeController.getInstance().
		TaxmeController.setInstance(controller);
		// The throwaway shell only parents the progress bar that startup reports to, and is
		// disposed once startup returns.
		Shell splash = new Shell();
		controller.startup(new ProgressBar(splash, SWT.NONE));
		splash.dispose();
		controller.openFile(null, true);
		return controller;
	}

	public static void close(TaxmeController controller) {
		// Accepts a null controller or one whose shell was never created, so tearDown can call it
		// after a failed start.
		if (controller != null && controller.getShell() != null) {
			controller.getShell().dispose();
		}
	}

	/** Types values into the shown page as the wizard does when a field is left. */
	public static void type(TaxmeController controller, String dmk, Object value) {
		ModelItemDTO mi = new ModelItemDTO(value);
		mi.setTouched();
		// The flags and the current page key are passed as the wizard passes them, so the page's
		// validators run. The window is then refreshed from the session.
		controller.getTmoCdSession().update(Collections.singletonMap(dmk, mi), true, false,
			controller.getDataModelKey());
		controller.update();
	}

	public static Object value(TaxmeController controller, String dmk) {
		ModelItemDTO mi = controller.getTmoCdSession().getDataModel().get(dmk);
		return mi == null ? null : mi.getValue();
	}

	/** The message keys of the item, e.g. the error a validator gave it. */
	public static List<String> messages(TaxmeController controller, String dmk) {
		List<String> keys = new ArrayList<String>();
		ModelItemDTO mi = controller.getTmoCdSession().getDataModel().get(dmk);
		// An absent item or one without a message list gives an empty list, never null.
		if (mi != null && mi.getMessages() != null) {
			for (Iterator i = mi.getMessages().iterator(); i.hasNext();) {
				keys.add(((MessageItemDTO) i.next()).getKey());
			}
		}
		return keys;
	}

	/** Clicks the button of the shown page with the given command, as its ButtonPart does. */
	public static void clickButton(TaxmeController controller, String uri) {
		WizardDisplayInfoDTO.ButtonDTO button = findButton(controller.getWizardDisplayInfoDTO().getFormItemDTO().getChildren(), uri);
		if (button == null) {
			throw new IllegalStateException("no button " + uri + " on " + controller.getDataModelKey());
		}
		// The command registered under the same URI runs on a WButtonItem that wraps the found
		// button.
		ButtonCommands.get(uri).execute(new WButtonItem(button, false));
	}

	/**
	 * Searches depth first through sections' rows and rows' columns, returning the first match in
	 * display order. Buttons inside other child types, such as tables, are not reached.
	 */
	private static WizardDisplayInfoDTO.ButtonDTO findButton(List children, String uri) {
		if (children == null) {
			return null;
		}
		for (Iterator i = children.iterator(); i.hasNext();) {
			Object item = i.next();
			WizardDisplayInfoDTO.ButtonDTO found = null;
			if (item instanceof WizardDisplayInfoDTO.ButtonDTO && uri.equals(((WizardDisplayInfoDTO.ButtonDTO) item).getUri())) {
				found = (WizardDisplayInfoDTO.ButtonDTO) item;
			} else if (item instanceof WizardDisplayInfoDTO.SectionItemDTO) {
				found = findButton(((WizardDisplayInfoDTO.SectionItemDTO) item).getRows(), uri);
			} else if (item instanceof WizardDisplayInfoDTO.RowItemDTO) {
				found = findButton(((WizardDisplayInfoDTO.RowItemDTO) item).getCols(), uri);
			}
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Leaves every page with the Next button from the given one on, as a user completes the declaration (up to the last page, where Next is disabled). */
	public static void walkAllPages(TaxmeController controller, String first) {
		controller.setDataModelKey(first);
		String key = null;
		// Stops when Next left the page key unchanged, since key holds the key from before the
		// step, or when the page has no next key. key starts null, so the first page is always
		// tried.
		while (!controller.getDataModelKey().equals(key) && controller.getWizardDisplayInfoDTO().getNextKey() != null) {
			key = controller.getDataModelKey();
			// A new action for each page, bound to the form shown now.
			ButtonNextAction next = new ButtonNextAction();
			next.setFormItemDTO(controller.getWizardDisplayInfoDTO().getFormItemDTO());
			next.run();
		}
	}

	/** What a test does in a dialog before it is confirmed. */
	public interface DialogInput {
		void fill(Shell dialogShell);
	}

	/**
	 * Confirms the next dialog or window the code under test opens (the OK button of a dialog,
	 * else the window is closed), after the input has filled it, as a user would.
	 */
	public static void answerNextDialog(final Display display, final DialogInput input) {
		answerNext(display, null, input);
	}

	/**
	 * As {@link #answerNextDialog(Display, DialogInput)}, for the next window of the given type only
	 * (several dialogs opened one after the other can each be answered in advance).
	 */
	public static void answerNextDialog(final Class<?> type, final DialogInput input) {
		answerNext(Display.getDefault(), type, input);
	}

	private static void answerNext(final Display display, final Class<?> type, final DialogInput input) {
		// Polls every 100 ms on the UI thread until a matching shell is visible, acts on it once,
		// then stops rescheduling.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// A shell matches by the type of its data, where a JFace window stores itself.
					// Without a type, any window other than the main window matches.
					if (!shell.isDisposed() && shell.isVisible() && (type != null ? type.isInstance(shell.getData())
						: shell.getData() instanceof Window && shell != TaxmeController.getInstance().getShell())) {
						if (input != null) {
							input.fill(shell);
						}
						// The input may already have closed the shell, for example by pressing one
						// of its buttons with press.
						if (shell.isDisposed()) {
							return;
						}
						// Only dialogs are searched for an OK button. A plain window, or a dialog
						// without one, is closed instead.
						Button ok = shell.getData() instanceof Dialog ? findOkButton(shell) : null;
						if (ok != null) {
							ok.notifyListeners(SWT.Selection, new Event());
						} else {
							((Window) shell.getData()).close();
						}
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	/**
	 * Chooses the file in the next file dialog (the system's file chooser, no SWT shell): the keys
	 * go to it through the display as a user types them, Ctrl+L for the location, the path, Enter.
	 */
	public static void chooseInNextFileDialog(final String path) {
		final Display display = Display.getDefault();
		final String[] steps = {"", path, "\r"};
		// The first keys go after one second, once the native dialog is open, and the later steps
		// follow 300 ms apart.
		display.timerExec(1000, new Runnable() {
			// Step 0 sends Ctrl+L with no characters, step 1 the path, and step 2 Enter.
			int step;

			public void run() {
				if (step == 0) {
					post(display, SWT.CTRL, SWT.KeyDown);
					post(display, 'l', SWT.KeyDown);
					post(display, 'l', SWT.KeyUp);
					post(display, SWT.CTRL, SWT.KeyUp);
				}
				for (char c : steps[step].toCharArray()) {
					post(display, c, SWT.KeyDown);
					post(display, c, SWT.KeyUp);
				}
				if (++step < steps.length) {
					display.timerExec(300, this);
				}
			}
		});
	}

	private static void post(Display display, int key, int type) {
		Event event = new Event();
		event.type = type;
		// Ctrl and Enter ('\r' equals SWT.CR) are sent as key codes, and every other key as a
		// typed character.
		if (key == SWT.CTRL || key == SWT.CR) {
			event.keyCode = key;
		} else {
			event.character = (char) key;
		}
		display.post(event);
	}

	/** Presses the button with the given text in the dialog. */
	public static void press(Shell dialogShell, String text) {
		for (Button button : findControls(dialogShell, Button.class)) {
			// The text must match exactly, including any mnemonic ampersand.
			if (text.equals(button.getText())) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new IllegalStateException("no button " + text);
	}

	private static Button findOkButton(Composite parent) {
		for (Control child : parent.getChildren()) {
			// JFace dialog buttons carry their id as data, and the OK id is 0.
			if (child instanceof Button && Integer.valueOf(0).equals(child.getData())) {
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button found = findOkButton((Composite) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The controls of the given type in the dialog, in their order. */
	public static <T extends Control> List<T> findControls(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			// Preorder: a matching container comes before the controls inside it.
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(findControls((Composite) child, type));
			}
		}
		return found;
	}

	/** Runs the event loop until the condition holds or 10 seconds have passed. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before each dispatch, with a 20 ms sleep when no event is
		// pending. After 10 seconds the method returns without failing, so the caller asserts
		// afterwards.
		while (!condition.call() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
	}

	/**
	 * A PDF viewer for the test: a script that writes the file it is given into the returned log
	 * (DocumentAction starts acroread.path when acroread.path.use is set).
	 */
	public static File pdfViewerLog() throws Exception {
		File log = File.createTempFile("taxme-viewer", ".log");
		File script = File.createTempFile("taxme-viewer", ".sh");
		// The script appends its first argument, the file the app opens, to the log.
		Files.write(script.toPath(), ("#!/bin/sh\necho \"$1\" >> " + log.getPath() + "\n").getBytes("UTF-8"));
		script.setExecutable(true);
		script.deleteOnExit();
		// The log is deleted so that it exists only once the viewer has been started.
		log.delete();
		log.deleteOnExit();
		TaxmeConfig.setValue("acroread.path.use", "true");
		TaxmeConfig.setValue("acroread.path", script.getPath());
		return log;
	}
}
