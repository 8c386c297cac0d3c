/*
 * Callback that PrintUtil.print registers on the renderer and that receives a form index.
 */
package ch.fendenix.tax.common.presentation.common.print;

public interface ProgressListener {
	void formRendered(int formIndex);
}
