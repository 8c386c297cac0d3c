/*
 * Fills a white one-column grid with controls for a form: first the form header, then one control
 * per child item in list order. Each item type is paired with a builder, and a single Director
 * combines the chosen builder with the panel holder created for the current setContent call. The
 * director and the builders are static, so all instances share them. Each init must be followed by
 * its build before the next init overwrites the builder's state.
 */
package ch.fendenix.tax.common.presentation.cd.wizard;

import ch.fendenix.tax.common.presentation.cd.builders.ControlPanelHolder;
import ch.fendenix.tax.common.presentation.cd.builders.Director;
import ch.fendenix.tax.common.presentation.cd.builders.IControlBuilder;
import ch.fendenix.tax.common.presentation.cd.builders.wizard.WButtonBuilder;
import ch.fendenix.tax.common.presentation.cd.builders.wizard.WEmptyLineBuilder;
import ch.fendenix.tax.common.presentation.cd.builders.wizard.WFormHeaderBuilder;
import ch.fendenix.tax.common.presentation.cd.builders.wizard.WFormLabelBuilder;
import ch.fendenix.tax.common.presentation.cd.builders.wizard.WSectionBuilder;
import ch.fendenix.tax.common.presentation.cd.builders.wizard.WTableBuilder;
import ch.fendenix.tax.common.presentation.cd.util.ControlReuseUtil;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;

public class WizardFormDataPart extends Composite {
	private final static Logger log = Logger.getLogger(WizardFormDataPart.class);

	/**
	 * Shared by every instance; buildControl re-initialises it before each control.
	 */
	private static final Director director = new Director();
	private final static WFormHeaderBuilder formHeaderBuilder = new WFormHeaderBuilder();
	private final static WButtonBuilder buttonBuilder = new WButtonBuilder();
	private final static WTableBuilder tableBuilder = new WTableBuilder();
	private final static WSectionBuilder sectionBuilder = new WSectionBuilder();
	private final static WFormLabelBuilder formLabelBuilder = new WFormLabelBuilder();
	private final static WEmptyLineBuilder emptyLineBuilder = new WEmptyLineBuilder();

	/**
	 * Replaced on each setContent, so controls from one call go to a holder bound to that call's
	 * ControlReuseUtil.
	 */
	private ControlPanelHolder controlPanelHolder;

	public WizardFormDataPart(org.eclipse.swt.widgets.Composite parent) {
		super(parent, SWT.NONE);
		setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 2;
		gridLayout.marginWidth = 5;
		setLayout(gridLayout);
	}

	public void setContent(WizardDisplayInfoDTO wizardDisplayInfoDTO, boolean reuse, ControlReuseUtil controlReuseUtil) {
		final WizardDisplayInfoDTO.FormItemDTO formItemDTO = wizardDisplayInfoDTO.getFormItemDTO();
		controlPanelHolder = new ControlPanelHolder(this, controlReuseUtil);

		final IControlBuilder builder = formHeaderBuilder;
		// The header is always built, even for a form with no children.
		formHeaderBuilder.init(formItemDTO);
		buildControl(builder);

		final List formChildren = formItemDTO.getChildren();
		final Iterator iter = formChildren.iterator();
		while (iter.hasNext()) {
			final WizardDisplayInfoDTO.AbstractItemDTO child = (WizardDisplayInfoDTO.AbstractItemDTO) iter.next();
			generateItem(child, reuse);
		}
	}

	/**
	 * Dispatches on the item's runtime type; any type outside the handled ones only logs a warning
	 * and gets no control.
	 */
	private void generateItem(WizardDisplayInfoDTO.AbstractItemDTO item, boolean reuse) {
		if (item instanceof WizardDisplayInfoDTO.LabelItemDTO) {
			formLabelBuilder.init((WizardDisplayInfoDTO.LabelItemDTO) item);
			buildControl(formLabelBuilder);
		} 
		else if (item instanceof WizardDisplayInfoDTO.BRItemDTO && !reuse) {
			emptyLineBuilder.init();
			buildControl(emptyLineBuilder);
		} 
		else if (item instanceof WizardDisplayInfoDTO.TableItemDTO) {
			tableBuilder.init((WizardDisplayInfoDTO.TableItemDTO) item, null);
			buildControl(tableBuilder);
		} 
		else if (item instanceof WizardDisplayInfoDTO.ButtonDTO) {
			buttonBuilder.init((WizardDisplayInfoDTO.ButtonDTO) item);
			buildControl(buttonBuilder);
		} 
		else if (item instanceof WizardDisplayInfoDTO.SectionItemDTO) {
			sectionBuilder.init((WizardDisplayInfoDTO.SectionItemDTO) item);
			buildControl(sectionBuilder);
		} 
		else {
			log.warn("undefined formChild: " + item.getClass());
		}
	}

	private void buildControl(IControlBuilder builder) {
		// The director is pointed at the given builder and the current holder before every control
		// is created.
		director.init(builder, controlPanelHolder);
		director.createControl();
	}
}
