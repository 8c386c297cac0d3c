/*
 * Shows one wizard form as a vertically scrolling white area with the form's navigation button bar
 * beneath it. setContent either rebuilds both parts for a new form or reuses them when the form's
 * unique identifier is unchanged. In both cases it feeds both parts through one ControlReuseUtil
 * bracketed by start and end. The scrolled area's minimum size is recomputed after each content
 * change and on each resize, so the scrollbar matches the form's height.
 */
package ch.fendenix.tax.common.presentation.cd.wizard;

import ch.fendenix.tax.common.presentation.cd.util.ControlReuseUtil;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;

public class WizardContentPart extends Composite {
	private ScrolledComposite scrolled;
	private WizardFormDataPart formData;
	private FormNavigationPart formNavigation;

	/**
	 * Identifier of the form now shown; setContent compares it with the incoming form to choose
	 * between reuse and rebuild.
	 */
	private Object currentFormUid;
	private ControlReuseUtil controlReuseUtil = null;

	public WizardContentPart(org.eclipse.swt.widgets.Composite parent) {
		super(parent, SWT.BORDER);
		
		GridLayout gl = new GridLayout(1, false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		setLayout(gl);

		scrolled = new ScrolledComposite(this, SWT.V_SCROLL);
		scrolled.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		scrolled.setLayoutData(new GridData(GridData.FILL_BOTH));
		scrolled.getVerticalBar().setIncrement(10);
		scrolled.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent ev) {
				resizeScrolledArea();
			}
		});
	}

	public void setContent(WizardDisplayInfoDTO wizardDisplayInfoDTO) {
		final WizardDisplayInfoDTO.FormItemDTO formItemDTO = wizardDisplayInfoDTO.getFormItemDTO();
		final boolean reuse = currentFormUid != null && currentFormUid.equals(formItemDTO.getUniqueItemIdentifier());
		if (!reuse) {
			controlReuseUtil = new ControlReuseUtil();
			currentFormUid = formItemDTO.getUniqueItemIdentifier();
			// the focus leaves the old form before it is disposed, else SWT moves it into its
			// controls while they are released
			getShell().forceFocus();
			if (formNavigation != null) {
				formNavigation.dispose();
				formNavigation = null;
			}
			if (formData != null) {
				formData.dispose();
				formData = null;
			}
		}

		// The navigation part is appended after the scrolled area, which is never disposed, so it
		// always lands below the form.
		if (formNavigation == null) {
			formNavigation = new FormNavigationPart(this);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			formNavigation.setLayoutData(gd);
		}
		if (formData == null) {
			formData = new WizardFormDataPart(scrolled);
			scrolled.setContent(formData);
		}
		
		controlReuseUtil.start();
		// Painting is suspended while controls are rebuilt and laid out, and resumed only after
		// the final layout.
		setRedraw(false);
		formData.setContent(wizardDisplayInfoDTO, reuse, controlReuseUtil);
		formNavigation.setContent(wizardDisplayInfoDTO);
		controlReuseUtil.end();

		formData.layout();
		resizeScrolledArea();
		layout();
		setRedraw(true);
		if (!reuse) {
			// Focus is deferred until pending events have run; the check covers a form that
			// another setContent disposed in between.
			Display.getCurrent().asyncExec(
					new Runnable() {
						public void run() {
							if (formData != null && !formData.isDisposed()) {
								formData.setFocus();
							}
						}
					}
			);
		}
	}

	private void resizeScrolledArea() {
		if (formData != null) {
			// Height is computed for the current client width, because wrapped content grows
			// taller as the width shrinks; -1 is SWT.DEFAULT.
			scrolled.setMinSize(formData.computeSize(scrolled.getClientArea().width, -1));
		}
	}
	
}
