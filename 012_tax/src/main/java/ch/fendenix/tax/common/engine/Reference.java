/*
 * Resolves a dotted model name against a logic model map and subscribes the referring item to
 * changes of the resolved target. initializeReference turns a relative name into an absolute one,
 * looks up the target LogicModelItem and builds the referring item's listener key, where each step
 * below a table item is marked with '#'. registerListenerOnReference uses that key: without '#'
 * the item listens on the target directly, otherwise a TableDataChangeListener expands every '#'
 * into the table's current row keys and forwards one dataChanged call per row. getReference
 * returns null until initializeReference has succeeded.
 */
package ch.fendenix.tax.common.engine;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Reference
{
    /**
     * Holds the name as given; initializeReference overwrites a relative name with its absolute
     * form, so getName and the listener report the resolved name afterwards.
     */
    protected String name;

    private boolean relativeReference;

    private LogicModelItem reference;

    public Reference(String name, boolean relativeReference)
    {
        this.name = name;
        this.relativeReference = relativeReference;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Loest die Referenz im logicModel auf und liefert den Listener-Key des logicModelItem,
     * in dem Tabellenebenen mit '#' statt '.' abgetrennt sind.
     *
     * @param logicModel
     * @param logicModelItem
     * @param referenceIntoTables
     *
     * @return Listener-Key des logicModelItem
     *
     * @throws InvalidModelException wenn die Referenz nicht existiert oder unerlaubt in eine Tabelle zeigt
     */
    public String initializeReference(Map logicModel,
                                      LogicModelItem logicModelItem,
                                      boolean referenceIntoTables)
        throws InvalidModelException
    {
        // Example: for an item whose parent is named a.b and whose grandparent is a, the name .x
        // climbs once to a and becomes a.x; if climbing passes the root, lmi is null and the bare
        // name is used without a prefix.
        if (relativeReference)
        {

            // Referenzierung relativ zum Parent
            LogicModelItem lmi = logicModelItem instanceof LogicModelItem.ModuleItem ? logicModelItem : logicModelItem.getParent();

            while ((name.startsWith(".")) && (lmi != null))
            {
                lmi = lmi.getParent();
                name = name.substring(1);
            }

            StringBuffer absName = new StringBuffer(lmi != null ? lmi.getName() : "");
            if (absName.length() > 0)
            {
                absName.append('.');
            }

            absName.append(name);

            name = absName.toString();
        }

        StringBuffer listenerName = new StringBuffer();
        StringBuffer referenceName = new StringBuffer();

        // The loop below copies the leading segments shared by both names into both buffers,
        // joined with '.' and without any table check.
        StringTokenizer stListener = new StringTokenizer(logicModelItem.getName(), ".");
        StringTokenizer stReference = new StringTokenizer(name, ".");

        String lToken = stListener.hasMoreTokens() ? stListener.nextToken() : null;
        String rToken = stReference.hasMoreTokens() ? stReference.nextToken() : null;

        while ((lToken != null) && (rToken != null) && (lToken.equals(rToken)))
        {
            if (listenerName.length() > 0)
            {
                listenerName.append('.');
            }

            listenerName.append(lToken);

            if (referenceName.length() > 0)
            {
                referenceName.append('.');
            }

            referenceName.append(rToken);

            lToken = stListener.hasMoreTokens() ? stListener.nextToken() : null;
            rToken = stReference.hasMoreTokens() ? stReference.nextToken() : null;
        }

        if (lToken != null)
        {
            if (listenerName.length() > 0)
            {
                listenerName.append('.');
            }

            // erstes abweichendes Token ohne Tabellenpruefung uebernehmen
            listenerName.append(lToken);
            lToken = stListener.hasMoreTokens() ? stListener.nextToken() : null;
        }

        // Each further listener segment is joined with '#' when the prefix built so far, with '#'
        // turned back into '.', is a TableItem in the model, otherwise with '.'. Example: listener
        // t.r.f sharing nothing with the reference, with t a table, gives t#r; t.r is then looked
        // up and, if it is not a table, the key becomes t#r.f.
        while (lToken != null)
        {
            LogicModelItem lmi = (LogicModelItem)(logicModel.get(listenerName.toString().replace('#', '.')));
            if (lmi instanceof LogicModelItem.TableItem)
            {
                listenerName.append('#');
            }
            else
            {
                listenerName.append('.');
            }
            listenerName.append(lToken);

            lToken = stListener.hasMoreTokens() ? stListener.nextToken() : null;
        }



        // Unless referenceIntoTables is set, a prefix that is a TableItem (after
        // EngineUtil.removeTableIndices) and is still followed by another segment throws, so a
        // reference may name a table itself but not an element inside it.
        while (rToken != null)
        {
            if (referenceName.length() > 0)
            {
                referenceName.append('.');
            }

            referenceName.append(rToken);

            rToken = stReference.hasMoreTokens() ? stReference.nextToken() : null;

            if (!referenceIntoTables &&
                    (rToken != null) &&
                    ((logicModel.get(EngineUtil.removeTableIndices(referenceName.toString()))) instanceof LogicModelItem.TableItem))
            {
                throw new InvalidModelException("invalid reference into table (" + name + ") in " + logicModelItem.getName());
            }
        }

        // A lookup miss throws below and leaves reference null.
        reference = (LogicModelItem)(logicModel.get(referenceName.toString()));

        if (reference == null)
        {
            throw new InvalidModelException("invalid reference (" + name + ") in " + logicModelItem.getName());
        }

        return listenerName.toString();
    }

    public LogicModelItem getReference()
    {
        return reference;
    }


    public void registerListenerOnReference(Map logicModel,
                                            LogicModelItem logicModelItem,
                                            boolean referenceIntoTables)
        throws InvalidModelException
    {
        // A '#' means the referring item sits under a table, so its notifications are fanned out
        // per row by TableDataChangeListener instead of registering the item itself.
        String listenerName = initializeReference(logicModel, logicModelItem, referenceIntoTables);
        if (listenerName.toString().indexOf("#") != -1){
            reference.addDataModelListener(new TableDataChangeListener(listenerName, logicModelItem));
        }
        else {
            reference.addDataModelListener(logicModelItem);
        }
    }

    private class TableDataChangeListener implements ModelChangeListener
    {
        private String keyWithHash;

        private LogicModelItem item;

        public TableDataChangeListener(String keyWithHash, LogicModelItem item){
            this.keyWithHash = keyWithHash;
            this.item = item;
        }

        public void dataChanged(LogicModelItem.ProtectedMap dataModel,
                                String dataModelKey,
                                ModelItemDTO oldValue,
                                ModelItemDTO newValue,
                                String changedEventsOnlyOutsideOfThisTable)
        {
            List elements = new ArrayList();
            // If a table key is missing or has a null value, the expanded list stays empty and
            // item is not called at all.
            substituteHashes(dataModel, elements, EngineUtil.mergeModelKey(keyWithHash, dataModelKey));
            Iterator iterator = elements.iterator();
            while(iterator.hasNext()) {
                String element = (String)iterator.next();
                item.dataChanged(dataModel, element, oldValue, newValue, changedEventsOnlyOutsideOfThisTable);
            }
        }

        // ersetzt jedes '#' durch alle Zeilenschluessel der jeweiligen Tabelle
        private void substituteHashes(LogicModelItem.ProtectedMap dataModel, List keys, String key){
            // Example: key t#f with t holding the row collection [1, 2] yields t.1.f and t.2.f;
            // the value is cast to Collection, and the recursion expands each later '#', so nested
            // tables give every row combination.
            int p = key.indexOf('#');
            if (p != -1){
                ModelItemDTO mi = dataModel.get(key.substring(0,p));
                if (( mi != null) && ( mi.getValue() != null)){
                    Iterator i = ((Collection)mi.getValue()).iterator();
                    while(i.hasNext()) {
                        substituteHashes(dataModel,keys, key.substring(0, p) + "." + i.next() + "." + key.substring(p+1));
                    }
                }
            }
            else  {
                keys.add(key);
            }
        }
        /**
         * State changes are ignored; only data changes reach the item.
         */
        public void stateChanged(LogicModelItem.ProtectedMap dataModel,
                                 String dataModelKey,
                                 ModelItemDTO oldValue,
                                 ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable)
        {
        }

        public String getName()
        {
            // Returns the outer Reference's name, which is the absolute one once
            // initializeReference has run.
            return Reference.this.name;
        }
    }
}
