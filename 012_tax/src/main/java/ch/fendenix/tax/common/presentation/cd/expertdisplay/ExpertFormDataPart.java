/*
 * Renders one form's data onto a composite. It loads an optional background image, then for each
 * DTO item lets a factory-made builder, run by a Director, place controls onto a
 * ControlPanelHolder that shares this part's zoom and reuse helper. setContent wraps generation in
 * controlReuseUtil.start and end and turns the builders' collected tab orders into the tab list.
 * setFocus gives focus to the first control in that list that accepts it. Once a background image
 * is loaded, its size becomes the preferred size.
 */
package ch.fendenix.tax.common.presentation.cd.expertdisplay;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.builders.ControlBuilderFactory;
import ch.fendenix.tax.common.presentation.cd.builders.ControlPanelHolder;
import ch.fendenix.tax.common.presentation.cd.builders.Director;
import ch.fendenix.tax.common.presentation.cd.builders.IControlBuilder;
import ch.fendenix.tax.common.presentation.cd.util.ControlReuseUtil;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;
import ch.fendenix.tax.common.presentation.common.util.ImageSource;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

public class ExpertFormDataPart extends Composite {

	/**
	 * Static, so loaded images are cached by name and shared by every form part.
	 */
	private static ImageRegistry imageRegistry = new ImageRegistry();

	/**
	 * Scale factor handed to each ControlPanelHolder. Nothing here changes it.
	 */
	private float zoom = 1.3865546F;

	private ControlReuseUtil controlReuseUtil = new ControlReuseUtil();
	private List tabOrder;
	private Point bgSize;

	public ExpertFormDataPart(org.eclipse.swt.widgets.Composite parent) {
		super(parent, SWT.NONE);
		setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
	}

	/**
	 * Needs tabOrder to have been created by setContent first. Builders that return no list add
	 * nothing.
	 */
	private void addToTabOrder(List controls) {
		if (controls != null) {
			tabOrder.addAll(controls);
		}
	}

	@Override
	public boolean setFocus() {
		// Walks the tab list in order and stops at the first control that takes focus. Returns
		// false if none does or the list is empty.
		Control[] tabList = getTabList();
		if (tabList != null) {
			for (int i = 0; i < tabList.length; i++) {
				if (tabList[i].setFocus()) {
					return true;
				}
			}
		}
		return false;
	}

	public void setContent(ExpertDisplayInfoDTO expertInfoDTO) {
		// A fresh list on each call means the tab list reflects only the latest content, even when
		// this part is reused.
		tabOrder = new ArrayList();
		controlReuseUtil.start();

		generateContent(expertInfoDTO);

		controlReuseUtil.end();
		setTabList((Control[]) tabOrder.toArray(new Control[tabOrder.size()]));
	}

	private void generateContent(ExpertDisplayInfoDTO expertInfoDTO) {

		// setup background image
		setBackground(expertInfoDTO.getGuiBackground());

		// init builder
		Director director = new Director();
		ControlBuilderFactory cbf = ControlBuilderFactory.getInstance();
		ControlPanelHolder panel = new ControlPanelHolder(this, controlReuseUtil, zoom);

		// getItems must not be null here. ExpertContentPart only calls this with a non-empty item
		// list.
		List items = expertInfoDTO.getItems();
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			ExpertDisplayInfoDTO.ItemDTO itemDTO = (ExpertDisplayInfoDTO.ItemDTO) iter.next();
			IControlBuilder builder = cbf.createBuilder(itemDTO);
			director.init(builder, panel);
			director.createControl();
			addToTabOrder(builder.getTabOrder());
		}
	}

	private void setBackground(ExpertDisplayInfoDTO.ImageDTO imageDTO) {
		String bgImage = (imageDTO != null) ? imageDTO.getFileName() : null;
		boolean hasImage = (bgImage != null && bgImage.length() > 0);

		// The image is loaded only while no background image is set, so a reused part keeps its
		// first image and size even if a later DTO names another file. On IOException the trace is
		// printed and the background and bgSize stay unchanged.
		if (hasImage && getBackgroundImage() == null) {
			try {
				Image img = getImage(bgImage);
				setBackgroundImage(img);
				setBackgroundMode(SWT.INHERIT_DEFAULT);

				Rectangle imgSize = img.getBounds();
				bgSize = new Point(imgSize.width, imgSize.height);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	private Image getImage(String name) throws IOException {
		ImageSource imageSource = TaxmeController.getInstance().getFormSource();
		return GuiUtil.getImage(imageSource, name, imageRegistry);
	}

	@Override
	public Point computeSize(int widthHint, int heightHint) {
		// Once an image has been loaded, the hints are ignored. For example, an 800x1100 image
		// gives a preferred size of 800x1100 whatever the children need.
		if (bgSize == null) {
			return super.computeSize(widthHint, heightHint);
		} else {
			return bgSize;
		}
	}
}
