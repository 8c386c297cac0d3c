/*
 * Holds a tab folder with a help tab, a messages tab and, when the inherited toolsEnabled is set,
 * a translation tab. setContent passes the DTO's messages to the message part and its name as the
 * short-help key. It then shows the messages tab if there are messages, or the help tab otherwise,
 * but leaves the translation tab selected if the user is on it.
 */
package ch.fendenix.tax.common.presentation.cd.expertdisplay;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.parts.HelpPart;
import ch.fendenix.tax.common.presentation.cd.parts.MessagePart;
import ch.fendenix.tax.common.presentation.cd.parts.TabPart;
import ch.fendenix.tax.common.presentation.cd.parts.TranslationPart;
import ch.fendenix.tax.common.presentation.cd.resourcetools.TranslationManager;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class ExpertTabPart extends TabPart {

    /**
     * These indices follow the order in which the tabs are created; index 2 exists only when tools
     * are enabled.
     */
    public final static int TAB_HELP = 0;
    public final static int TAB_MSG = 1;
    public final static int TAB_TRANSLATION = 2;
        
    private final TabFolder tabFolder;
    private final MessagePart msgPart;
    private final TranslationPart translationPart;
    private final HelpPart helpPart;
    
    public ExpertTabPart(Composite parent) {
        super(parent, SWT.BORDER);
        setLayout(new FillLayout());
        
        tabFolder = new TabFolder(this, SWT.NONE);
        
        // Hilfe
        helpPart = new HelpPart(tabFolder);
        TabItem itemHelp = new TabItem(tabFolder, SWT.NONE);
        itemHelp.setData("label.tab.help");
        itemHelp.setText(Messages.getString("label.tab.help"));
        itemHelp.setControl(helpPart);

        // Messages
        TabItem itemMsg = new TabItem(tabFolder, SWT.NONE);
        itemMsg.setText(Messages.getString("label.tab.msg"));
        msgPart = new MessagePart(tabFolder);
        itemMsg.setControl(msgPart);

        // Translation
        if (toolsEnabled) {
            translationPart = new TranslationPart(tabFolder);
            TabItem itemTranslation = new TabItem(tabFolder, SWT.NONE);
            itemTranslation.setData("label.tab.translation");
            itemTranslation.setText(Messages.getString("label.tab.translation"));
            itemTranslation.setControl(translationPart);
        } else {
            translationPart = null;
        }
    }

    /**
     * Indices outside the current tab count are ignored, for example 2 when there is no
     * translation tab. The folder is touched only when the selection actually changes.
     */
    public void setSelection(int tabNr) {
        if (tabNr >= 0 && tabNr < tabFolder.getItemCount()) {        
            if (tabNr != tabFolder.getSelectionIndex()) {
                tabFolder.setSelection(tabNr);
            }
        }
    }

    public void setContent(ExpertDisplayInfoDTO dto) {
        if (dto != null) {
            Collection msgs = dto.getMessages();
            msgPart.setContent(dto.getMessages());
            setFormShortHelpKey(dto.getName());
            // A user working on the translation tab is not pulled away by a content update.
            if (tabFolder.getSelectionIndex() != TAB_TRANSLATION) {
                if (msgs != null && msgs.size() > 0) {
                    setSelection(TAB_MSG);
                } else {
                    setSelection(TAB_HELP);
                }
            }
        }
        // The translation table is refreshed even when dto is null.
        if (toolsEnabled) {
            translationPart.setContent(TranslationManager.getInstance().getTranslationMap());
        }
    }

    /**
     * Hands the help tab's part to the TabPart base.
     */
    protected HelpPart getHelpPart() {
        return helpPart;
    }
}
