package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;
import ch.fendenix.tax.common.presentation.cd.util.ScrollingFocusListener;
import ch.fendenix.tax.common.presentation.cd.widgets.Button;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;

/**
 * Common base class for different button groups that can be placed in GUIs.
 *
 */
public abstract class ButtonsPart extends Composite {

	// focus listener common for all instances of this class
	protected static ScrollingFocusListener focusListener = new ScrollingFocusListener();

	public ButtonsPart(org.eclipse.swt.widgets.Composite parent, int style) {
		super(parent, style);
	}

	public ButtonsPart(org.eclipse.swt.widgets.Composite parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Creates a button for a given action. The data object attached to the button is the nls key.
	 *
	 */
	protected Button createButton(ActionBase action) {
		// Mac buttons get a wider default width than other platforms.
		return createButton(action, OsSupport.isMacOs() ? 150
			: 130);
	}

	/**
	 * Creates a button for a given action. The data object attached to the button is the nls key.
	 *
	 */
	protected Button createButton(final ActionBase action, int width) {
		// Pressing the button passes its current data to the action, which is the nls key unless a
		// caller replaces it.
		final Button button = new Button(this, SWT.PUSH);

		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				action.run(button.getData());
			}
		});
		button.addFocusListener(focusListener);
		button.setFont(GuiUtil.getFontRegistry().get("font.normal"));
		if (action.getImageDescriptor() != null) {
			final Image img = action.getImageDescriptor().createImage();
			button.setImage(img);

			// The image is created per button, so it is disposed with the button to release the
			// native resource.
			button.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent ev) {
					if (!img.isDisposed()) {
						img.dispose();
					}
				}
			});
		}

		button.setText(Messages.getString(action.getNlsKey(), button));
		button.setToolTipText(action.getDescription());
		button.setData(action.getNlsKey());

		// Size hints apply only under GridLayout; any other layout keeps the button's own size.
		if (getLayout() instanceof GridLayout) {
			GridData gd = new GridData();
			if (width >= 0) {
				gd.widthHint = width;
			}

			if (OsSupport.isWindowsOs()) {
				// Only Windows gets a fixed height; elsewhere heightHint stays at its default and
				// is left alone. Example: 20 zoomed to 20 at 100% plus 5 gives 25.
				gd.heightHint = 20;
			}
			if (gd.heightHint > 0) {
				gd.heightHint = GuiUtil.zoom(gd.heightHint) + 5; // Add
																	// extra
																	// spacing
																	// for
																	// border
			}
			// A negative width skips the hint and leaves the button at its preferred width.
			if (gd.widthHint > 0) {

				gd.widthHint = GuiUtil.zoom(gd.widthHint);
			}
			button.setLayoutData(gd);
		}
		return button;
	}

}
