package ch.fendenix.tax.common.presentation.bd.cd;

import ch.fendenix.tax.common.engine.DataModelMap;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Implementation of a simple redo/undo. Undo and Redo stack are filled by
 * update(...), and undo(...) works. The class provides a stack for
 * createModelSnapshot(...)/backtoModelSnapshot(...)
 */
public class UndoRedoSnapshot {
    // logging
    private static final Logger log = Logger.getLogger(UndoRedoSnapshot.class);

    // is undoable/redoable yes/no
    private UndoRedoStack undoStack;
    /**
     * Redo entries are only valid against the model state reached by undo; any new update,
     * snapshot or jump back to a snapshot clears this stack.
     */
    private UndoRedoStack redoStack;

    // snapshot stack
    private UndoRedoStack snapshots;

    /**
     * Registration order is notification order; the same listener added twice is notified twice.
     */
    private List listeners = new ArrayList();

    public UndoRedoSnapshot() {
        // Each stack holds at most 100 entries; pushing a 101st silently drops the oldest, so the
        // undo history and the snapshot stack can fall out of step.
        undoStack = new UndoRedoStack(100);
        redoStack = new UndoRedoStack(100);
        snapshots = new UndoRedoStack(100);
    }

    public void addUndoRedoStateListener(UndoRedoStateListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeUndoRedoStateListener(UndoRedoStateListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    private void notifyListeners() {
        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            UndoRedoStateListener listener = (UndoRedoStateListener)iter.next();
            // Reports the state after the change, so listeners can enable or disable undo and redo
            // controls directly from the two flags.
            listener.undoRedoStateChanged(isUndoable(), isRedoable());
        }
    }

    public interface UndoRedoStateListener {
        public void undoRedoStateChanged(boolean undoable, boolean redoable);
    }

    // stack used to save the old and new values of the DataModel during an
    // update process
    private static class UndoRedoStack {
        private LinkedList list = new LinkedList();
        private int maxSize;

        /** ctor */
        public UndoRedoStack(int maxSize) {
            this.maxSize = maxSize;
        }

        /** push an object onto the stack, dropping the oldest entry if the stack is full */
        public void push(Object obj) {
            list.addLast(obj);
            if (list.size() > maxSize) {
                // Trimming from the front keeps the newest entries; pop always takes from the
                // back.
                list.removeFirst();
            }
        }

        /** pop an object from the stack */
        public Object pop() {
            // Returns null instead of throwing, but callers here check isEmpty first.
            if (isEmpty()) return null;
            return list.removeLast();
        }

        /** returns true if the stack is empty */
        public boolean isEmpty() {
            return list.isEmpty();
        }

        /** clear the stack */
        public void clear() {
            list.clear();
        }
    }

    /**
     * This object is used to save the old (undo) and new (redo) values of an
     * update
     */
    public static class UndoRedoSnapshotDTO {
        private Map dataModel;
        private String dmk;

        public UndoRedoSnapshotDTO(Map dataModel, String dmk) {
            this.dataModel = dataModel;
            this.dmk = dmk;
        }

        public Map getDataModel() {
            return this.dataModel;
        }

        public String getDmk() {
            return this.dmk;
        }
    }

    /**
     * This object is used to save the old (undo) and new (redo) values of an
     * update
     */
    private static class UndoRedoDTO extends UndoRedoSnapshotDTO {
        public UndoRedoDTO(Map dataModel, String dmk) {
            super(dataModel, dmk);
        }
    }

    /**
     * This object is used to save that this is a snapshotting step (undo)
     */
    private static class CreateSnapshotDTO extends UndoRedoSnapshotDTO {
        public CreateSnapshotDTO(Map dataModel, String dmk) {
            super(dataModel, dmk);
        }
    }

    /**
     * This object is used to save that this is a back toSnapshotting step
     * (undo)
     */
    private static class BacktoSnapshotDTO extends UndoRedoSnapshotDTO {
        public BacktoSnapshotDTO(Map dataModel, String dmk) {
            super(dataModel, dmk);
        }
    }

    /**
     * Upon each call of update with a non-empty map an object of type
     * undoRedoSnapShotDTO is pushed in the undo stack. If an undo is done an
     * undoRedoSnapShotDTO is pushed in the redo stack.
     */
    public void update(Map undoMap, String dmk) {
        // An empty change map records nothing and keeps the redo history, yet listeners are still
        // notified.
        if (undoMap.size() > 0) {
            undoStack.push(new UndoRedoDTO(undoMap, dmk));
            // A new edit invalidates everything that could have been redone.
            redoStack.clear();
        }
        notifyListeners();
    }

    /**
     * Returns true if undo is possible/desirable
     */
    public boolean isUndoable() {
        return !undoStack.isEmpty();
    }

    /**
     * Returns true if redo is possible/desirable
     */
    public boolean isRedoable() {
        return !redoStack.isEmpty();
    }

    /** clear the stacks */
    public void clear() {
        redoStack.clear();
        undoStack.clear();
        snapshots.clear();
        notifyListeners();
    }

    /**
     * Do undo on all entries of the map. <br>
     * <ul>
     * <li>If one of the corresponding modelItems exists (=> is not empty, see
     * below), it is set to the value given in the map (where the value has
     * changed before). <li>If one of the corresponding modelItems is empty, it
     * is removed from the dataModel. <li>Before an undo update takes place, a
     * redo map is saved, which contains the same keys as the undo map, but the
     * values are equal to the data model values before the update. </ul>
     */
    public UndoRedoSnapshotDTO undo(Map dataModel, String dmk) {
        if (undoStack.isEmpty()) {
            return null;
        }

        // Only one of the three branches below matches, because the three DTO subclasses are
        // siblings.
        UndoRedoSnapshotDTO undoInfo = (UndoRedoSnapshotDTO)undoStack.pop();

        if (undoInfo instanceof CreateSnapshotDTO) {
            // Undoing a snapshot creation discards the newest saved snapshot so the snapshot stack
            // matches the undo history.
            if (!snapshots.isEmpty()) {
                snapshots.pop();
            } else {
                log.debug("Snapshot Stack is empty!");
            }
            redoStack.push(new CreateSnapshotDTO(dataModel, dmk));
        }

        if (undoInfo instanceof BacktoSnapshotDTO) {
            BacktoSnapshotDTO bsDTO = new BacktoSnapshotDTO(dataModel, dmk);
            // Undoing a jump back makes the current model available again as a snapshot, and the
            // same object is recorded for redo.
            snapshots.push(bsDTO);
            redoStack.push(bsDTO);
        }

        if (undoInfo instanceof UndoRedoDTO) {
            Map undoMap = undoInfo.getDataModel();
            Map redoMap = new HashMap();
            // copy the map into redoMap but only the old values from dataModel
            for (Iterator iter = undoMap.entrySet().iterator(); iter.hasNext();) {
                Map.Entry me = (Map.Entry)iter.next();
                Object key = me.getKey();
                Object value = me.getValue();
                // Read before the write below so the redo map holds the value this undo
                // overwrites, or null if the key was absent.
                Object oldValue = dataModel.get(key);

                // put the value from undoMap into the dataModel or remove
                // value if empty modelItem
                if (value instanceof ModelItemDTO) {
                    // Any value that is not a ModelItemDTO, including null, means the key did not
                    // exist before and is removed.
                    dataModel.put(key, value);
                } else {
                    dataModel.remove(key);
                }

                // put the value from dataModel into redoMap
                redoMap.put(key, oldValue);

            }
            // Redo replays the exact keys of this undo entry with their values from before the
            // undo.
            redoStack.push(new UndoRedoDTO(redoMap, dmk));

            // create new DTO for return
            undoInfo = new UndoRedoDTO(dataModel, undoInfo.getDmk());
        }
        notifyListeners();
        // For snapshot steps the popped entry is returned unchanged, so callers tell the step kind
        // apart by its class.
        return undoInfo;
    }

    /**
     * Do redo on all entries of the map. <br>
     * <ul>
     * <li>If one of the corresponding modelItems exists (=> is not empty, see
     * below), it is set to the value given in the map (where the value has
     * changed before). <li>If one of the corresponding modelItems is empty, it
     * is removed from the dataModel. <li>Before a redo update takes place, an
     * undo map is saved, which contains the same keys as the redo map, but the
     * values are equal to the data model values before the update. </ul>
     */
    public UndoRedoSnapshotDTO redo(Map dataModel, String dmk) {
        if (redoStack.isEmpty()) {
            return null;
        }

        UndoRedoSnapshotDTO redoInfo = (UndoRedoSnapshotDTO)redoStack.pop();

        if (redoInfo instanceof CreateSnapshotDTO) {
            CreateSnapshotDTO csDTO = new CreateSnapshotDTO(dataModel, dmk);
            // Redoing a snapshot creation records a copy of the current model, as
            // createModelSnapshot does.
            snapshots.push(new CreateSnapshotDTO(new DataModelMap(dataModel), dmk));
            undoStack.push(csDTO);
        }

        if (redoInfo instanceof BacktoSnapshotDTO) {
            if (!snapshots.isEmpty()) {
                // Mirror of the undo case: redoing a jump back consumes the snapshot it went back
                // to.
                snapshots.pop();
            } else {
                log.debug("Snapshot Stack is empty!");
            }
            undoStack.push(new BacktoSnapshotDTO(dataModel, dmk));
        }

        if (redoInfo instanceof UndoRedoDTO) {
            Map redoMap = redoInfo.getDataModel();
            Map undoMap = new HashMap();
            // copy the map into undoMap but only the old values from dataModel
            // FIXME should do here only one operation redoMap->undoMap?
            for (Iterator iter = redoMap.entrySet().iterator(); iter.hasNext();) {
                Map.Entry me = (Map.Entry)iter.next();
                Object key = me.getKey();
                Object value = me.getValue();
                // The value before the redo, which the undo map needs in order to reverse it.
                Object oldValue = dataModel.get(key);
                // put the value from redoMap in the dataModel, or remove if it
                // was empty
                if (value instanceof ModelItemDTO) {
                    dataModel.put(key, value);
                } else {
                    dataModel.remove(key);
                }

                // put the value from dataModel into undoMap
                undoMap.put(key, oldValue);
            }
            // Unlike update, redo does not clear the redo stack; the remaining entries stay valid
            // in sequence.
            undoStack.push(new UndoRedoDTO(undoMap, dmk));

            // create new DTO for return
            redoInfo = new UndoRedoDTO(dataModel, redoInfo.getDmk());
        }
        notifyListeners();
        return redoInfo;
    }

    /**
     * Saves a copy of the data model on the snapshot stack and records the
     * snapshotting step on the undo stack.
     */
    public void createModelSnapshot(Map dataModel, String dmk) {
        // save a shallow copy of the map
        snapshots.push(new CreateSnapshotDTO(new DataModelMap(dataModel), dmk));
        // The undo entry only marks the step; the copy for restoring lives on the snapshot stack.
        undoStack.push(new CreateSnapshotDTO(dataModel, dmk));
        // Creating a snapshot starts a new branch of history, so older redo entries are dropped.
        redoStack.clear();
        notifyListeners();
    }

    /**
     * If snapshot stack is empty, nothing will be done.
     */
    public UndoRedoSnapshotDTO backtoModelSnapshot(Map dataModel, String dmk) {
        if (snapshots.isEmpty()) {
            return null;
        }

        // The model is not modified here; the caller gets the saved copy and must apply it itself.
        UndoRedoSnapshotDTO ursDTO = (UndoRedoSnapshotDTO)snapshots.pop();

        // Recording the model before the jump lets undo bring it back.
        undoStack.push(new BacktoSnapshotDTO(dataModel, dmk));

        redoStack.clear();
        notifyListeners();
        return ursDTO;
    }
}
