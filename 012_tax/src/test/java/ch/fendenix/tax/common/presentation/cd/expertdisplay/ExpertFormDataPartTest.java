package ch.fendenix.tax.common.presentation.cd.expertdisplay;

import ch.fendenix.tax.common.presentation.cd.DesktopTestSupport;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.common.util.ImageSource;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;

import junit.framework.TestCase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A form of the form view built again for the same form (after an update of the declaration)
 * reuses the controls of its items (under Xvfb).
 */
public class ExpertFormDataPartTest extends TestCase {

    private final DesktopTestSupport support = new DesktopTestSupport();
    private Shell shell;

    protected void setUp() throws Exception {
        support.setUp();
        TaxmeController.setInstance(new TaxmeController() {
            /** the form icons of the index: a small PNG for every name */
            public ImageSource getFormSource() {
                return new ImageSource() {
                    public byte[] getImage(String name) {
                        ImageLoader loader = new ImageLoader();
                        loader.data = new ImageData[] {new ImageData(4, 4, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF))};
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        loader.save(out, SWT.IMAGE_PNG);
                        return out.toByteArray();
                    }

                    public InputStream getImageAsStream(String name) {
                        return new ByteArrayInputStream(getImage(name));
                    }
                };
            }
        });
        shell = new Shell();
    }

    protected void tearDown() throws Exception {
        shell.dispose();
        support.tearDown();
    }

    /** Builds the form with the one item twice, as a refresh of the shown form does. */
    private ExpertFormDataPart buildTwice(ExpertDisplayInfoDTO.ItemDTO item) {
        ExpertDisplayInfoDTO form = new ExpertDisplayInfoDTO("form", null, Collections.singletonList(item), null, null,
            null, null, "form", "form", 0);
        ExpertFormDataPart part = new ExpertFormDataPart(shell);
        part.setContent(form);
        part.setContent(form);
        return part;
    }

    /** Shows the index of a navigation item with the one entry, as a navigation to it does. */
    private ExpertDisplayInfoDTO index(ExpertDisplayInfoDTO.NavigationDTO entry) {
        ExpertDisplayInfoDTO.NavigationDTO item = new ExpertDisplayInfoDTO.NavigationDTO(ModelItemDTO.STATE_OK, "annexe",
            "annexe", null, Collections.singletonList(entry), true, null, false, ModelItemDTO.STATE_OK, null, null, false,
            true, null, "annexe");
        return new ExpertDisplayInfoDTO("annexe", null, null, null, null, Collections.singletonList(item), null, "annexe",
            "annexe", 0);
    }

    /** The form of the index row (first row after the header): its icon's box. */
    private Composite indexForm(ExpertContentPart content) {
        Composite forms = (Composite) ((Composite) content.getContent()).getChildren()[7];
        return (Composite) forms.getChildren()[0];
    }

    /** A page of the annexe without sub-items: the index shows the page as its own form. */
    private ExpertDisplayInfoDTO.NavigationDTO entryWithoutSubItems() {
        return new ExpertDisplayInfoDTO.NavigationDTO(ModelItemDTO.STATE_OK, "annexe.page", "annexe.90000", "page.png",
            null, false, "annexe.90000", false, ModelItemDTO.STATE_OK, null, null, true, true, null, "annexe.90000");
    }

    public void testIndexEntryWithoutSubItemsShowsItsForm() {
        ExpertContentPart content = new ExpertContentPart(shell);
        content.setContent(index(entryWithoutSubItems()));
        assertTrue(indexForm(content).getSize().x > 0);
    }

    public void testIndexIconsDisposedWithTheIndex() {
        ExpertContentPart content = new ExpertContentPart(shell);
        ExpertDisplayInfoDTO index = index(entryWithoutSubItems());
        content.setContent(index);
        Image icon = ((Label) indexForm(content).getChildren()[0]).getImage();
        // the next navigation builds the index anew
        content.setContent(index);
        assertTrue(icon.isDisposed());
    }

    public void testLinkRebuilt() {
        ExpertFormDataPart part = buildTwice(new ExpertDisplayInfoDTO.LinkItemDTO(10, 10, 100, 10, "form.stammdaten",
            "Beilage", null, null, null, null, "link"));
        assertEquals(1, part.getChildren().length);
    }

    public void testImageRebuilt() {
        ExpertFormDataPart part = buildTwice(new ExpertDisplayInfoDTO.ImageDTO(10, 10, 20, 20, null, "bild.gif", 1,
            "image"));
        assertEquals(1, part.getChildren().length);
    }
}
