package ch.fendenix.tax.common.presentation.cd.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * Hilfsmachanismus um Swt Widgets beim erzeugen zu reusen.
 * 
 * Diese wird bei jedem Erzeugen/resizen der UI Elemente im Composite erzeugt, mit der .start()-Methode und anschliessend beendet mit der
 * .end()-Methode.
 * 
 * Im Verlauf delr Erzeugung werden die Controls geholt die man reusen moechte und neu erzeugte Controls werden wiefer eingetragen.
 * 
 * Beim beenden der Erzeugung werden alle nicht wiederverwendeten Controls disposed um Memoryleaks zu vermeiden.
 * 
 * Benutzung am Beispiel in einem Composite (composite):
 * 
 * <code>
 * 		_controlReuseUtil.start(); 
 * 		Object[] datas = ...; 
 * 		int y = 0; 
 * 		for (int i = 0; i < datas.length; i++) 
 * 		{ 
 * 			Object data = datas[i]; 
 * 			data = ((NamedContainer)data).getData(); y = y + 5;
 * 			 
 * 			Label nameLabel = (Label) _controlReuseUtil.getControl("name" + i); 
 * 			if (nameLabel == null) 
 * 			{ 
 * 				nameLabel = new Label(composite, level); 
 * 				nameLabel.setBounds(5, y, 30, 10); 
 * 				nameLabel.setBackground(Color.BLACK);
 * 				_controlReuseUtil.addControl("name" + i, nameLabel); 
 * 			} 
 * 			nameLabel.setText(((Text) data).getText()); 
 * 			y = y + 11; 
 * 		} 
 * 		_controlReuseUtil.end();
 * </code>
 * 
 * 
 */
public class ControlReuseUtil
{

    /**
     * Entries claimed or added during the current pass, in build order.
     */
    private LinkedHashMap newControls = new LinkedHashMap();

    /**
     * Entries from the last pass not yet claimed. It is null before the first start(), so any
     * other call before then throws.
     */
    private LinkedHashMap prevControls = null;

    /**
     * Startet bei jedem resize/build die Verarbeitung
     */
    public void start()
    {
        // The previous pass's entries become candidates for reuse, and the new pass starts empty.
        this.prevControls = newControls;
        this.newControls = new LinkedHashMap();
    }

    /**
     * Beendet bei jedem resize/build die Verarbeitung
     */
    public void end()
    {
        // Everything not claimed during the pass is disposed here.
        Iterator i = prevControls.entrySet().iterator();
        while (i.hasNext())
        {
            Map.Entry me = (Map.Entry) i.next();
            dispose(me.getValue());
        }
        prevControls.clear();
    }

    private void dispose(Object obj)
    {
        if (obj instanceof Control)
        {
            Control c = (Control) obj;
            if (!c.isDisposed())
            {
                // The control is marked excluded from its GridLayout before it is disposed.
                if (c.getLayoutData() instanceof GridData)
                    ((GridData) c.getLayoutData()).exclude = true;
                c.dispose();
            }
        }
        else if (obj instanceof Widget)
        {
            Widget c = (Widget) obj;
            if (!c.isDisposed())
            {
                c.dispose();
            }
        }
        else if (obj instanceof ControlEditor)
        {
            ControlEditor c = (ControlEditor) obj;
            c.dispose();
        }
        else if (obj instanceof CompositeAndControlReuseUtil)
        {
            // Only the composite is disposed; SWT disposes its children with it, and its nested
            // util is not ended.
            dispose(((CompositeAndControlReuseUtil) obj).getComposite());
        }
    }

    /**
     * Holt bereits vorhandenes Control mit bereitgestellter ID
     * 
     * @param uid eindeutige identifikator
     * @return bereits vorhandenes ode null
     */
    public Control getControl(Object uid)
    {
        Object result = get(uid);
        // A uid stored with another type is still claimed and kept, even though null is returned.
        if (result instanceof Control)
            return (Control) result;
        return null;
    }

    /**
     * Holt bereits vorhandenes Widget mit bereitgestellter ID
     * 
     * @param uid eindeutige identifikator
     * @return bereits vorhandenes ode null
     */
    public Widget getWidget(Object uid)
    {
        Object result = get(uid);
        if (result instanceof Widget)
            return (Widget) result;
        return null;
    }

    /**
     * Holt bereits vorhandenen ControlEditor mit bereitgestellter ID
     * 
     * @param uid eindeutige identifikator
     * @return bereits vorhandenes ode null
     */
    public ControlEditor getControlEditor(Object uid)
    {
        Object result = get(uid);
        if (result instanceof ControlEditor)
            return (ControlEditor) result;
        return null;
    }

    /**
     * Holt bereits vorhandenes ControlReuseUtil mit bereitgestellter ID
     * 
     * @param uid eindeutige identifikator
     * @return bereits vorhandenes ode null
     */
    public CompositeAndControlReuseUtil getCompositeAndControlReuseUtil(Object uid)
    {
        Object result = get(uid);
        if (result instanceof CompositeAndControlReuseUtil)
            return (CompositeAndControlReuseUtil) result;
        return null;
    }

    /**
     * Assumes entries are requested in the same order as the last pass. Every unclaimed entry
     * ahead of the uid is treated as gone and disposed. E.g. previous a,b,c: requesting c first
     * disposes a and b, so a later get of "a" returns null and the control must be rebuilt.
     */
    private Object get(Object uid)
    {
        // Controls entfernen die wir nicht mehr brauchen weil die nicht mehr auftauchen
        if (!prevControls.containsKey(uid))
            return null;
        Iterator i = prevControls.entrySet().iterator();
        while (i.hasNext())
        {
            Map.Entry me = (Map.Entry) i.next();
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

    /**
     * Traegt ein neu erzeugtes Control fuer eine ID ein
     * 
     * @param uid eindeutige ID
     * @param control control das zurueckgegeben werden soll
     */
    public void addControl(Object uid, Control control)
    {
        // Only addControl rejects a null uid; addWidget and addControlEditor accept it.
        if (uid == null)
            throw new NullPointerException("uid must not be null. control:" + control);
        moveAboveNextControl(control);
        newControls.put(uid, control);
    }

    /**
     * Traegt ein neu erzeugtes Widget fuer eine ID ein
     * 
     * @param uid eindeutige ID
     * @param control control das zurueckgegeben werden soll
     */
    public void addWidget(Object uid, Widget control)
    {
        newControls.put(uid, control);
    }

    /**
     * Traegt ein neu erzeugtes ControlEditor fuer eine ID ein
     * 
     * @param uid eindeutige ID
     * @param control control das zurueckgegeben werden soll
     */
    public void addControlEditor(Object uid, ControlEditor control)
    {
        newControls.put(uid, control);
    }

    /**
     * Traegt ein neu erzeugtes Composite mit seinem ControlReuseUtil fuer eine ID ein
     * 
     * @param uid eindeutige ID
     * @param composite Composite das zurueckgegeben werden soll
     * @param controlReuseUtil ControlReuseUtil des Composites
     * @return eingetragene Kombination aus Composite und ControlReuseUtil
     */
    public CompositeAndControlReuseUtil addComposite(Object uid, Composite composite, ControlReuseUtil controlReuseUtil)
    {
        moveAboveNextControl(composite);
        CompositeAndControlReuseUtil cacru = new CompositeAndControlReuseUtil(composite, controlReuseUtil);
        newControls.put(uid, cacru);
        return cacru;
    }
    
    /**
     * Moves the new control above the first still-unclaimed previous control so the child order
     * follows the build order. E.g. reused a, new x, reused b gives the order a, x, b.
     */
    private void moveAboveNextControl(Control control)
    {
        if (this.prevControls.size() > 0)
        {
            // Das Control was jetzt erzeugt wird muss vorher in der Sequenz erzeugt werden.
            Map.Entry me = (Map.Entry)this.prevControls.entrySet().iterator().next();
            // A Widget or ControlEditor at the head gives no anchor, and the control is then not
            // moved.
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
     * Da man den Controls auch noch ein Composite geben kann brauchen wir noch diese Klasse um das Composite zu halten.
     * 
     */
    public class CompositeAndControlReuseUtil
    {

        private Composite composite;

        private ControlReuseUtil controlReuseUtil;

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
