/*
 * Builds a bordered tab folder for a wizard page, with help, messages and, only when the inherited
 * toolsEnabled flag is set, translation, in the order the TAB_ constants number them. setContent
 * fills the message list from a page's form item and chooses the front tab from it. setSelection
 * ignores any index the folder does not have.
 */
package ch.fendenix.tax.common.presentation.cd.wizard;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.parts.HelpPart;
import ch.fendenix.tax.common.presentation.cd.parts.MessagePart;
import ch.fendenix.tax.common.presentation.cd.parts.TabPart;
import ch.fendenix.tax.common.presentation.cd.parts.TranslationPart;
import ch.fendenix.tax.common.presentation.cd.resourcetools.TranslationManager;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Tab folder of the wizard page with help, messages and, when tools are enabled, translation.
 */
public class WizardTabPart extends TabPart {

    /**
     * These indices are the order in which the constructor creates the tabs, so reordering the
     * tabs there means renumbering these.
     */
    public final static int TAB_HELP = 0;
    public final static int TAB_MSG = 1;
    public final static int TAB_TRANSLATION = 2;

    private final TabFolder tabFolder;
    private final MessagePart msgPart;
    private final TranslationPart translationPart;
    private final HelpPart helpPart;

    public WizardTabPart(Composite parent) {
        super(parent, SWT.BORDER);
        setLayout(new FillLayout());

        tabFolder = new TabFolder(this, SWT.NONE);

        helpPart = new HelpPart(tabFolder);
        TabItem itemHelp = new TabItem(tabFolder, SWT.NONE);
        itemHelp.setData("label.tab.help");
        itemHelp.setText(Messages.getString("label.tab.help"));
        itemHelp.setControl(helpPart);

        TabItem itemMsg = new TabItem(tabFolder, SWT.NONE);
        itemMsg.setText(Messages.getString("label.tab.msg"));
        msgPart = new MessagePart(tabFolder);
        itemMsg.setControl(msgPart);

        // Without tools only two tabs exist, so TAB_TRANSLATION (2) is out of range and
        // setSelection ignores it.
        if (toolsEnabled) {
            translationPart = new TranslationPart(tabFolder);
            TabItem itemTranslation = new TabItem(tabFolder, SWT.NONE);
            itemTranslation.setData("label.tab.translation");
            itemTranslation.setText(Messages.getString("label.tab.translation"));
            itemTranslation.setControl(translationPart);
        } else {
            // The final field needs a value on both branches; setContent only uses it under the
            // same toolsEnabled check.
            translationPart = null;
        }
    }

    public void setSelection(int tabNr) {
        // An index outside 0..getItemCount()-1 is ignored, e.g. 2 with tools off, and the tab
        // already shown is not selected again.
        if (tabNr >= 0 && tabNr < tabFolder.getItemCount() && tabNr != tabFolder.getSelectionIndex()) {
            tabFolder.setSelection(tabNr);
        }
    }

    /**
     * Shows the messages of the page's items; the messages tab comes to the front when there are
     * any.
     */
    public void setContent(WizardDisplayInfoDTO.FormItemDTO dto) {
        // A null item leaves the messages, help key and chosen tab as they are, but the
        // translation table below is still refreshed.
        if (dto != null) {
            Collection msgs = dto.getMessages();
            msgPart.setContent(msgs);
            setFormShortHelpKey(dto.getName());
            // A user on the translation tab keeps it; otherwise at least one message brings up the
            // messages tab, and an empty or null list falls back to help.
            if (tabFolder.getSelectionIndex() != TAB_TRANSLATION) {
                if (msgs != null && msgs.size() > 0) {
                    setSelection(TAB_MSG);
                } else {
                    setSelection(TAB_HELP);
                }
            }
        }
        if (toolsEnabled) {
            translationPart.setContent(TranslationManager.getInstance().getTranslationMap());
        }
    }

    public HelpPart getHelpPart() {
        return helpPart;
    }
}
