/*
 * A bordered, scrollable pane that shows either an index of forms or the data of a single form,
 * depending on whether the incoming DTO carries items. setContent disposes whichever child part is
 * not needed and hands the DTO to the matching helper. The form part is kept and refilled while
 * the DTO's unique item identifier equals currentForm; otherwise it is rebuilt and focused later.
 * Redraw is switched off on entry and switched back on by whichever helper finishes the work.
 */
package ch.fendenix.tax.common.presentation.cd.expertdisplay;

import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ExpertContentPart extends ScrolledComposite {

	private ExpertFormDataPart formData;
	private ExpertMultiFormIndexPart tableIndex;
	private String currentForm;

	public ExpertContentPart(Composite parent) {
		super(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

		// configure scrollpane
		setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
		setLayout(new FillLayout());

		// set increment for vertical scrollbar
		getVerticalBar().setIncrement(10);
	}

	/**
	 * The DTO must not be null. Null or empty items lead to the index view, anything else to the
	 * form view. Both helpers re-enable redraw, so any new branch must do so as well.
	 */
	public void setContent(ExpertDisplayInfoDTO expertInfoDTO) {

		/*---------------------------------------------------------------*
		 * Redraw is switched off here and switched on again after all   *
		 * operations are finished to prevent several redraws.           *
		 *---------------------------------------------------------------*/
		setRedraw(false);

		if (expertInfoDTO.getItems() == null || expertInfoDTO.getItems().isEmpty()) {
			// provide index
			// dispose old data content
			if (formData != null) {
				formData.dispose();
				formData = null;
			}
			// Clearing the remembered form id ensures the next data display builds a new form part
			// instead of reusing one.
			if (currentForm != null) {
				currentForm = null;
			}
			setIndexContent(expertInfoDTO);
			return;
		}

		if (tableIndex != null) {
			tableIndex.dispose();
			tableIndex = null;
		}
		setDataContent(expertInfoDTO);
	}

	private void setIndexContent(ExpertDisplayInfoDTO expertInfoDTO) {
		if (tableIndex != null) {
			tableIndex.dispose();
		}
		tableIndex = new ExpertMultiFormIndexPart(this);
		setContent(tableIndex);

		tableIndex.setContent(expertInfoDTO);
		// A ScrolledComposite does not size its content itself, so the content is set to its
		// preferred size.
		tableIndex.setSize(tableIndex.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		setRedraw(true);
	}

	private void setDataContent(ExpertDisplayInfoDTO expertInfoDTO) {
		// Example: with currentForm "A", a DTO whose identifier is "A" refills the existing part
		// without moving focus. Identifier "B" disposes that part, builds a new one and schedules
		// focus.
		boolean reuse = currentForm != null && currentForm.equals(expertInfoDTO.getUniqueItemIdentifier());

		if (!reuse && formData != null) {
			formData.dispose();
			formData = null;
		}

		if (formData == null) {
			// reconfigure form
			formData = new ExpertFormDataPart(this);
			setContent(formData);
		}

		formData.setContent(expertInfoDTO);
		formData.setSize(formData.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		currentForm = expertInfoDTO.getUniqueItemIdentifier();

		setRedraw(true);

		if (!reuse) {
			final Runnable setFocusRunnable = new Runnable() {

				@Override
				public void run() {
					if (formData != null && !formData.isDisposed()) {
						formData.setFocus();
					}
				}
			};
			// Focus is deferred until the current event work is done. The runnable re-checks
			// disposal because the part may be replaced first. Display.getCurrent() needs the UI
			// thread here.
			Display.getCurrent().asyncExec(setFocusRunnable);
		}
	}

}
