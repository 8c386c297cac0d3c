/*
 * Holds one Properties object per configured language, loaded once when the lazily created
 * singleton is built, and hands that map to callers that read and edit it. save writes every
 * language back to its bundle file, then reloads Messages and refreshes the controller.
 * registerControl attaches a shared mouse listener; a right click on a tree, list, table or plain
 * registered control resolves a translation key and opens TranslationDialog for it. getPrintMap
 * builds, once, the set of keys used by expert-mode forms, namely form names, label keys and table
 * and column titles.
 */
package ch.fendenix.tax.common.presentation.cd.resourcetools;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.dialog.TranslationDialog;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TranslationManager {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static TranslationManager instance = null;


    // language -> properties
    private Map resources = null;

    /**
     * Starts empty and is returned directly by getTranslationMap; no method here adds to it.
     */
    private Set setTranslations = new HashSet();
    /**
     * Stays null until the first getPrintMap call builds it; after that it is never rebuilt.
     */
    private Set setTranslationsPrint = null;

    /**
     * Control to translation key. It lets registerControl skip controls it already knows, and
     * gives the key for right clicks on plain controls.
     */
    private Map registeredControls = new HashMap();

    /**
     * One listener instance is shared by all controls, so the dispose listener can remove this
     * exact object.
     */
    private TranslationMouseListener mouseListener;
    private TranslationDisposeListener disposeListener;

    /**
     * Loads one properties file per configured language ("language.0" to "language.<count-1>"). On
     * an I/O error the error is only printed and loading stops at that language.
     */
    private TranslationManager() {
        // Keys are the language strings from the config, which setContent matches against the
        // controller's current language.
        resources = new HashMap();
        mouseListener = new TranslationMouseListener();
        disposeListener = new TranslationDisposeListener();

        try {
            int language_count = TaxmeConfig.getInt("language.count"); //$NON-NLS-1$

            for (int i = 0; i < language_count; i++) {
                String language = TaxmeConfig.getString("language." + i); //$NON-NLS-1$
                Properties properties = new Properties();
                properties.load(new BufferedInputStream(new FileInputStream(TaxmeConfig.getResourceBundlePath(language))));
                // A language is stored only after it loads, so after a failure the map holds just
                // the languages read before it.
                resources.put(language, properties);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that two threads calling it first cannot build two instances and load the
     * files twice.
     */
    public static synchronized TranslationManager getInstance() {
        if (instance == null) {
            instance = new TranslationManager();
        }

        return instance;
    }

    public DisposeListener getDisposeListener() {
        return disposeListener;
    }

    public MouseListener getMouseListener() {
        return mouseListener;
    }

    public Map getRegisteredControls() {
        return registeredControls;
    }

    /**
     * Returns the live map, not a copy, so edits to its Properties are what save later writes to
     * disk.
     */
    public Map getResourceMap() {
        return resources;
    }

    public Set getTranslationMap() {
        return setTranslations;
    }

    public Set getPrintMap() {
        if (setTranslationsPrint == null) {
            fillPrintTranslationMap();
        }

        return setTranslationsPrint;
    }

    /**
     * A null key, such as one for an unregistered control, opens no dialog.
     */
    public void translate(String key) {
        if (key != null) {
            TranslationDialog dialog = new TranslationDialog(TaxmeController.getInstance().getShell(), key);
            dialog.open();
        }
    }

    /**
     * Overwrites each language's bundle file. Messages.reload and update run after each successful
     * write, once per language. A failure for one language is printed and the loop moves on to the
     * next.
     */
    public void save() {
        Iterator iter = resources.keySet().iterator();

        while (iter.hasNext()) {
            String locale = (String) iter.next();
            Properties p = (Properties) resources.get(locale);

            try {
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(TaxmeConfig.getResourceBundlePath(locale)));
                try {
                    // A null header comment is passed; the finally block closes the stream even
                    // when store throws.
                    p.store(out, null);
                } finally {
                    out.close();
                }
                Messages.reload();
                TaxmeController.getInstance().update();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the first registration of a control counts, so a later call with a different key keeps
     * the old key.
     */
    public void registerControl(Control control, String key) {
        if (!getRegisteredControls().containsKey(control)) {
            control.addMouseListener(getMouseListener());
            control.addDisposeListener(getDisposeListener());

            getRegisteredControls().put(control, key);
        }
    }

    /**
     * The empty set is assigned first, so with expert mode off getPrintMap returns an empty set
     * and does not try again.
     */
    private void fillPrintTranslationMap() {
        setTranslationsPrint = new HashSet();

        if (!TaxmeConfig.isExpertModeEnabled()) {
            return;
        }

        List navDTOs = TaxmeController.getInstance().getTmoSession().getExpertNavigationItems();

        Iterator iter = navDTOs.iterator();

        while (iter.hasNext()) {
            ExpertDisplayInfoDTO.NavigationDTO navDTO = (ExpertDisplayInfoDTO.NavigationDTO) iter.next();

            // Extra forms are skipped. A node with sub items adds only its children's forms, one
            // level deep, and a leaf node adds its own form.
            if (!navDTO.isExtraForm()) {
                if (navDTO.getSubItems() != null) // node with sub items
                 {
                    List list = navDTO.getSubItems();
                    Iterator iterator = list.iterator();

                    while (iterator.hasNext()) {
                        ExpertDisplayInfoDTO.NavigationDTO childNavigationDTO = (ExpertDisplayInfoDTO.NavigationDTO) iterator.next();
                        ExpertDisplayInfoDTO childDisplayDTO = TaxmeController.getInstance().getExpertDisplayInfoDTO(childNavigationDTO.getAccessKey(),
                                                                                                                     1);
                        fillPrintTranslationMap(childDisplayDTO);
                    }
                } else {
                    ExpertDisplayInfoDTO displayDTO = TaxmeController.getInstance().getExpertDisplayInfoDTO(navDTO.getAccessKey(),
                                                                                                            1);
                    fillPrintTranslationMap(displayDTO);
                }
            }
        }
    }

    /**
     * Null names and titles are skipped, and item types other than labels and tables add nothing.
     * Being a set, it stores a key shared by many forms once.
     */
    private void fillPrintTranslationMap(ExpertDisplayInfoDTO displayDTO) {
        if (displayDTO.getName() != null) {
            setTranslationsPrint.add(displayDTO.getName());
        }

        List items = displayDTO.getItems();
        Iterator iterator = items.iterator();

        while (iterator.hasNext()) {
            ExpertDisplayInfoDTO.ItemDTO itemDTO = (ExpertDisplayInfoDTO.ItemDTO) iterator.next();

            if (itemDTO instanceof ExpertDisplayInfoDTO.LabelDTO) {
                if (((ExpertDisplayInfoDTO.LabelDTO) itemDTO).getKey() != null) {
                    setTranslationsPrint.add(((ExpertDisplayInfoDTO.LabelDTO) itemDTO).getKey());
                }
            } else if (itemDTO instanceof ExpertDisplayInfoDTO.TableDTO) {
                ExpertDisplayInfoDTO.TableDTO tableDTO = (ExpertDisplayInfoDTO.TableDTO) itemDTO;

                if (tableDTO.getTitle() != null) {
                    setTranslationsPrint.add(tableDTO.getTitle());
                }

                List columnDTOs = tableDTO.getAllColumns();
                Iterator iterator2 = columnDTOs.iterator();

                while (iterator2.hasNext()) {
                    ExpertDisplayInfoDTO.TableDTO.ColumnDTO columnDTO = (ExpertDisplayInfoDTO.TableDTO.ColumnDTO) iterator2.next();

                    if (columnDTO.getTitle() != null) {
                        setTranslationsPrint.add(columnDTO.getTitle());
                    }
                }
            }
        }
    }

    class TranslationMouseListener implements MouseListener {
        public void mouseDoubleClick(MouseEvent arg0) {
        }

        public void mouseDown(MouseEvent mouseEvent) {
            // SWT button 3 is the right mouse button; all other buttons are ignored.
            if (mouseEvent.button == 3) {
                if (mouseEvent.getSource() instanceof Tree) {
                    Tree tree = (Tree) mouseEvent.getSource();
                    TreeItem item = tree.getItem(new Point(mouseEvent.x, mouseEvent.y));

                    if (item != null) {
                        // Tree items must carry a NavigationsItemDTO as data; its title is the
                        // key.
                        WizardDisplayInfoDTO.NavigationsItemDTO navDTO = (WizardDisplayInfoDTO.NavigationsItemDTO) item.getData();
                        translate(navDTO.getTitle());
                    }
                } else if (mouseEvent.getSource() instanceof org.eclipse.swt.widgets.List) {
                    org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) mouseEvent.getSource();
                    // Row index is derived from the click height; with item height 20 a click at
                    // y=45 maps to row 2 below the list's top index.
                    int y = list.getTopIndex() + mouseEvent.y / list.getItemHeight();

                    // Rows below the last item are ignored. The list's data must be an ArrayList
                    // of keys in the same order as the list items.
                    if (list.getItemCount() > y) {
                        if (list.getData() instanceof ArrayList) {
                            ArrayList translations = (ArrayList) list.getData();
                            translate((String) translations.get(y));
                        }
                    }
                } else if (mouseEvent.getSource() instanceof Table) {
                    Table table = (Table) mouseEvent.getSource();
                    TableItem item = table.getItem(new Point(mouseEvent.x, mouseEvent.y));
                    // Clicks on empty space or on rows without MessageItemDTO data do nothing.
                    Object itemData = (item != null) ? item.getData() : null;

                    if ((itemData != null) && (itemData instanceof MessageItemDTO)) {
                        MessageItemDTO msgItem = (MessageItemDTO) itemData;
                        translate(msgItem.getKey());
                    }
                } else {
                    // Other controls use the key stored by registerControl; an unregistered
                    // control yields null, which translate ignores.
                    Control control = (Control) mouseEvent.getSource();
                    String key = (String) registeredControls.get(control);
                    translate(key);
                }
            }
        }

        public void mouseUp(MouseEvent arg0) {
        }
    }

    class TranslationDisposeListener implements DisposeListener {
        /**
         * Only the mouse listener is detached here; the control's entry in registeredControls is
         * left as it is.
         */
        public void widgetDisposed(DisposeEvent disposeEvent) {
            ((Control) disposeEvent.getSource()).removeMouseListener(mouseListener);
        }
    }
}
