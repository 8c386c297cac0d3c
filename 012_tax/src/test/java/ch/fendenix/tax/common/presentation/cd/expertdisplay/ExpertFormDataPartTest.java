package ch.fendenix.tax.common.presentation.cd.expertdisplay;

import ch.fendenix.tax.common.presentation.cd.DesktopTestSupport;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import java.util.Collections;

import junit.framework.TestCase;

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
