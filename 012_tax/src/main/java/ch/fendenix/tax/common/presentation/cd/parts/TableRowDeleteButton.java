/*
 * Shows a delete icon in a table row and, when the mouse is pressed on it, asks for a yes/no
 * confirmation before deleting that row from the controller's session and refreshing through the
 * controller. The row's key comes from setRow and stays null until it is called. Disabling the
 * button also removes its icon, so a disabled row shows an empty white cell.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;
import ch.fendenix.tax.common.presentation.cd.widgets.Table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;

public class TableRowDeleteButton extends Composite {
	private Label label;
	private String rowDmk;

	public TableRowDeleteButton(Table parent) {
		super(parent, SWT.NONE);
				
		setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
		GridLayout gl = new GridLayout();
		// Zero spacing and zero margins let the single label fill the whole composite, so the
		// white background and the icon take up the full cell.
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		setLayout(gl);
		
		label = new Label(this, SWT.FLAT);
		label.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
		label.setImage(GuiUtil.getImageRegistry().get("icon.button.delete"));
		label.setToolTipText(Messages.getString("label.button.delete", label)); //$NON-NLS-1$
		label.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// One listener instance receives both mouse and mouse-track events, but only mouseDown
		// does anything.
		TableRowDeleteButtonListener listener = new TableRowDeleteButtonListener();
		label.addMouseListener(listener);
		label.addMouseTrackListener(listener);
	}

	public void setRow(String rowDmk) {
		this.rowDmk = rowDmk;
	}
	
	/**
	 * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		if (enabled != label.isEnabled()) {
			label.setEnabled(enabled);
		}

		// The enabled state and the icon change together: disabling clears the image, and enabling
		// loads it again from the image registry only if it is missing.
		if (!enabled) {
			if (label.getImage() != null) {
				label.setImage(null);
			}
		} else {
			if (label.getImage() == null) {
				label.setImage(GuiUtil.getImageRegistry().get("icon.button.delete"));
			}
		}
	}

	private class TableRowDeleteButtonListener implements MouseListener, MouseTrackListener {

		public void mouseDoubleClick(MouseEvent event) {
			// nothing
		}

		public void mouseDown(MouseEvent ev) {
			// The deletion runs on mouse down rather than on release, and only when the dialog
			// returns true.
			if (DialogUtil.showYesNoDialog(Messages.getString("message.askTableRowDelete"))) {
				TaxmeController.getInstance().getTmoSession().delete(rowDmk);
				// update() runs after delete so that the view reflects the removed row.
				TaxmeController.getInstance().update();
			}
		}

		public void mouseUp(MouseEvent event) {}

		public void mouseEnter(MouseEvent event) {}

		public void mouseExit(MouseEvent event) {}

		public void mouseHover(MouseEvent event) {}
	}

}
