/*
 * Holds the state shared by the builders: a reuse registry, a parent composite and a zoom factor,
 * each injected through its setter. Subclasses read these fields directly in createControl, so the
 * setters must be called before it runs, and an unset zoom stays at the float default of 0.
 */
package ch.fendenix.tax.common.presentation.cd.builders.common;

import ch.fendenix.tax.common.presentation.cd.builders.IControlBuilder;
import ch.fendenix.tax.common.presentation.cd.util.ControlReuseUtil;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

//-----------------------------------------------------------------------------

public abstract class AControlBuilder implements IControlBuilder {

    protected ControlReuseUtil controlReuseUtil;
    protected Composite parent;
    protected float zoom;

    //-----------------------------------------------------------------------------

    @Override
    public void setControlReuseUtility(final ControlReuseUtil cru) {
        controlReuseUtil = cru;
    }

    //-----------------------------------------------------------------------------

    @Override
    public void setParent(final Composite parent) {
        this.parent = parent;
    }

    //-----------------------------------------------------------------------------

    @Override
    public void setZoom(final float zoom) { this.zoom = zoom; }

    //-----------------------------------------------------------------------------

    @Override
    public List getTabOrder() {
        // Default for builders with nothing focusable; the shared immutable list contributes no
        // tab stop and cannot be modified by callers.
        return Collections.EMPTY_LIST;
    }
}
