/*
 * Tracks SWT controls, widgets, editors and nested composites by uid across repeated rebuilds of a
 * view, so that items requested again are reused and the rest are hidden and disposed. Each
 * rebuild is bracketed by start(), which turns the last pass's map into the pool of old items, and
 * end(), which disposes whatever was not claimed. In between, the get methods claim old items by
 * uid and the add methods register new ones. Disposal is deferred through Display.asyncExec, and
 * start() must come first, because prevControls is null until then.
 */
package ch.fendenix.tax.common.presentation.cd.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

public final class ControlReuseUtil
{
	/**
	 * Items claimed or added in the current pass; insertion order matters because get and
	 * moveAboveNextControl read the pool front to back.
	 */
	private Map newControls = new LinkedHashMap();
	private Map prevControls = null;

	public void start()
	{
		// The previous pass's items become the reuse pool, and a fresh map collects the current
		// pass.
		prevControls = newControls;
		newControls = new LinkedHashMap();
	}

	public void end()
	{
		// Anything still in the pool was neither claimed nor skipped past during this pass, so it
		// is disposed.
		Iterator i = prevControls.entrySet().iterator();
		while (i.hasNext())
		{
			Map.Entry me = (Map.Entry)i.next();
			dispose(me.getValue());
		}
		prevControls.clear();
	}

	private void dispose(Object obj)
	{
		if (obj instanceof Control)
		{
			final Control c = (Control)obj;
			if (!c.isDisposed())
			{
				// Excluding it from GridLayout and hiding it removes the gap at once, while the
				// actual dispose waits on the UI queue.
				if (c.getLayoutData() instanceof GridData)
				{
					((GridData)c.getLayoutData()).exclude = true;
				}
				c.setVisible(false);
				Display.getDefault().asyncExec(new Runnable() {
					public void run()
					{
						c.dispose();
					}
				});
			}
		}
		else if (obj instanceof Widget)
		{
			final Widget c = (Widget)obj;
			if (!c.isDisposed())
			{
				Display.getDefault().asyncExec(new Runnable() {
					public void run()
					{
						c.dispose();
					}
				});
			}
		}
		else if (obj instanceof ControlEditor)
		{
			final ControlEditor c = (ControlEditor)obj;
			Display.getDefault().asyncExec(new Runnable() {
				public void run()
				{
					c.dispose();
				}
			});
		}
		else if (obj instanceof CompositeAndControlReuseUtil)
		{
			// A nested entry is disposed through its composite; its own reuse helper is not ended
			// here.
			dispose(((CompositeAndControlReuseUtil) obj).getComposite());
		}
	}

	public Control getControl(Object uid)
	{
		Object result = get(uid);
		if (result instanceof Control)
			return (Control)result;
		return null;
	}

	public Widget getWidget(Object uid)
	{
		Object result = get(uid);
		if (result instanceof Widget)
			return (Widget)result;
		return null;
	}

	public ControlEditor getControlEditor(Object uid)
	{
		Object result = get(uid);
		if (result instanceof ControlEditor)
			return (ControlEditor)result;
		return null;
	}

	public CompositeAndControlReuseUtil getCompositeAndControlReuseUtil(Object uid)
	{
		Object result = get(uid);
		if (result instanceof CompositeAndControlReuseUtil)
			return (CompositeAndControlReuseUtil)result;
		return null;
	}

	/**
	 * Items must be requested in the previous pass's order: with a pool of A, B, C, get(B)
	 * disposes A, moves B to newControls and leaves C, so a later get(A) returns null.
	 */
	private Object get(Object uid)
	{
		// optimization to prevent unrequired loop
		if (!prevControls.containsKey(uid))
			return null;

		// entries before the requested one are no longer reused and get disposed
		Iterator i = prevControls.entrySet().iterator();
		while (i.hasNext())
		{
			Map.Entry me = (Map.Entry)i.next();
			if (me.getKey().equals(uid))
			{
				i.remove();
				newControls.put(me.getKey(), me.getValue());
				return me.getValue();
			}
			else
			{
				i.remove();
				dispose(me.getValue());
			}
		}
		return null;
	}

	public void addControl(Object uid, Control control)
	{
		// Only addControl rejects a null uid; the other add methods store it as given.
		if (uid == null)
		{
			throw new NullPointerException("uid must not be null. control:" + control);
		}

		// Places the new control above the first item still in the pool, so a control added
		// between get(A) and get(B) ends up between A and B.
		moveAboveNextControl(control);

		newControls.put(uid, control);
	}

	public void addWidget(Object uid, Widget control)
	{
		newControls.put(uid, control);
	}

	public void addControlEditor(Object uid, ControlEditor control)
	{
		newControls.put(uid, control);
	}

	/**
	 * The returned pair is what getCompositeAndControlReuseUtil hands back for this uid in the
	 * next pass.
	 */
	public CompositeAndControlReuseUtil addComposite(Object uid, Composite composite, ControlReuseUtil controlReuseUtil)
	{
		moveAboveNextControl(composite);

		CompositeAndControlReuseUtil cacru = new CompositeAndControlReuseUtil(composite, controlReuseUtil);
		newControls.put(uid, cacru);
		return cacru;
	}

	private void moveAboveNextControl(Control control)
	{
		if (prevControls.size() > 0)
		{
			Map.Entry me = (Map.Entry)prevControls.entrySet().iterator().next();
			// If the next pool item is a plain widget or an editor, the control is left where it
			// is.
			if (me.getValue() instanceof CompositeAndControlReuseUtil)
			{
				CompositeAndControlReuseUtil cacru = (CompositeAndControlReuseUtil)me.getValue();
				control.moveAbove(cacru.getComposite());
			}
			else if (me.getValue() instanceof Control)
			{
				control.moveAbove((Control)me.getValue());
			}
		}
	}

	/**
	 * Pairs a composite with the reuse helper that manages its children, so both can be stored and
	 * found under one uid.
	 */
	public static final class CompositeAndControlReuseUtil
	{
		private final Composite composite;
		private final ControlReuseUtil controlReuseUtil;

		private CompositeAndControlReuseUtil(Composite composite, ControlReuseUtil controlReuseUtil)
		{
			this.composite = composite;
			this.controlReuseUtil = controlReuseUtil;
		}

		public Composite getComposite()
		{
			return composite;
		}

		public ControlReuseUtil getControlReuseUtil()
		{
			return controlReuseUtil;
		}
	}
}
