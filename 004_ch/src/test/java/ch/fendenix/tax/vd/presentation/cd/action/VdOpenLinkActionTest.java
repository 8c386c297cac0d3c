package ch.fendenix.tax.vd.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.vd.VdTestApplication;

import java.io.File;
import java.lang.reflect.Proxy;

import junit.framework.TestCase;

/**
 * The document button (/link.cmd, target Guide.pdf of the recapitulation page): the document of the
 * documents folder handed to the PDF reader.
 */
public class VdOpenLinkActionTest extends TestCase {

	public void testDocumentOfTheFolderHandedToTheReader() throws Exception {
		VdTestApplication.start();
		ViewerRecorder viewer = new ViewerRecorder(VdTestApplication.newFolder());
		try {
			// The proxy answers only getTarget; every other method returns null. A method with a
			// primitive result would therefore throw.
			IButtonItem button = (IButtonItem) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IButtonItem.class},
				(proxy, method, args) -> "getTarget".equals(method.getName()) ? "Guide.pdf" : null);
			new VdOpenLinkAction().execute(button);

			File guide = new File(viewer.opened());
			// The target is resolved in config/cd/doc and compared as an absolute path.
			assertEquals(new File("config/cd/doc/Guide.pdf").getAbsolutePath(), guide.getPath());
			assertTrue(guide.isFile());
		} finally {
			viewer.reset();
		}
	}
}
