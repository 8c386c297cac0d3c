package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Value, state and message list of one model item. The clone variants never change this instance;
 * they copy touched and share the message collection unless a new one is given.
 */
public class ModelItemDTO implements Serializable
{
    
    private static final long serialVersionUID = -1013017344496997291L;
    
    // Allowed states
    public static final int STATE_OK=1; 
    public static final int STATE_WARNING=2;
    public static final int STATE_MISSINGVALUE=3;
    public static final int STATE_ERROR=4;
    
    // Special types for view
    public static final int STATE_TRANSPARENT=11; // not visible
    public static final int STATE_DISABLED=12; // is visible but not editable
    
    private Object value;
    private int state;
    private Collection messages;
    private boolean touched = false;
    
    public ModelItemDTO() 
    {
        // 9 matches no named state constant; every clone overwrites it right away.
        state=9;
    }

    public ModelItemDTO(Object value) 
    {
        this(value,STATE_OK,null);
    }

    public ModelItemDTO(Object value, int state) 
    {
        this(value,state,null);
    }

    public ModelItemDTO(Object value, int state, Collection msg) 
    {
        this.value=value;
        this.state=state;
        this.messages=msg;
    }
    
    public ModelItemDTO clone(Object newValue)
    {
        ModelItemDTO result = new ModelItemDTO();
        result.value=newValue;
        result.state=this.state;
        // The message collection is shared, not copied: a later change to it shows in both items.
        result.messages=this.messages;
        result.touched=this.touched;
        return result;
    }
    
    
    public ModelItemDTO clone(int newState)
    {
        ModelItemDTO result = new ModelItemDTO();
        result.value=this.value;
        result.state=newState;
        result.messages=this.messages;
        result.touched=this.touched;
        return result;
    }
    
    public ModelItemDTO clone(Object newValue, int newState, Collection msg)
    {
        ModelItemDTO result = new ModelItemDTO();
        result.value=newValue;
        result.state=newState;
        result.messages=msg;
        result.touched=this.touched;
        return result;
    }
    
    public ModelItemDTO clone(int newState, Collection msg)
    {
        ModelItemDTO result = new ModelItemDTO();
        result.value=this.value;
        result.state=newState;
        result.messages=msg;
        result.touched=this.touched;
        return result;
    }
    
    public ModelItemDTO clone(int newState,
                    String messageKey, Object messageValue, int messageType)
    {
        ModelItemDTO result = new ModelItemDTO();
        result.value=this.value;
        result.state=newState;
        // A new list is built so the added message does not reach the original item's collection;
        // the old messages stay first and the new one goes last.
        result.messages=new ArrayList();
        if (this.messages!=null)
            result.messages.addAll(this.messages);
        result.messages.add(
                    new MessageItemDTO(messageKey, messageValue, messageType));
        result.touched=this.touched;
        return result;
    }
    
    public ModelItemDTO clone(
                    String messageKey, Object messageValue, int messageType)
    {
        ModelItemDTO result = new ModelItemDTO();
        result.value=this.value;
        result.state=this.state;
        result.messages=new ArrayList();
        if (this.messages!=null)
            result.messages.addAll(this.messages);
        result.messages.add(
                    new MessageItemDTO(messageKey, messageValue, messageType));
        result.touched=this.touched;
        return result;
    }
    
    public ModelItemDTO clone(Object newValue, int newState,
                    String messageKey, Object messageValue, int messageType)
    {
        ModelItemDTO result = new ModelItemDTO();
        result.value=newValue;
        result.state=newState;
        result.messages=new ArrayList();
        if (this.messages!=null)
            result.messages.addAll(this.messages);
        result.messages.add(
                    new MessageItemDTO(messageKey, messageValue, messageType));
        result.touched=this.touched;
        return result;
    }
    
    public Object getValue() {
        return value;
    }
    
    /**
     * 
     * @return state of this item.
     */
    public int getState() {
        return state;
    }
    
    /**
     * 
     * @return messages in an untyped Collection, may be null.
     */
    public Collection getMessages() {
        return messages;
    }

    /**
     * 
     * @return true, if this item has been marked as touched by setTouched().
     */
    public boolean isTouched() {
        return touched;
    }
    
    public void setTouched()
    {
        this.touched=true;
    }
    
    
    /**
     * Returns true, if the current state is more important than the 
     * given one. E.g. ERROR is more important than OK.
     * 
     * @param otherState
     * @return true, if this state is more important than the otherState.
     */
    public boolean hasMoreImportantState(int otherState)
    {
        // Strictly greater, so equal states give false.
        if (isMoreImportantState(this.state,otherState))
            return true;
        return false;
    }
    /**
     * Returns true, if state1 is more important than state2.
     * E.g. ERROR is more important than OK.
     * 
     * @param state1
     * @param state2
     * @return true, if state1 is more important than state2.
     */
    public static boolean isMoreImportantState(int state1, int state2)
    {
        if (state1>state2)
            return true;
        return false;
    }
    
    /**
     * 
     * @return true, if the state is neither transparent nor disabled.
     */
    public boolean hasPropagatableState()
    {
        return isPropagatableState(this.state);
    }
    /**
     * 
     * @param state the state to check
     * @return true, if the state is neither transparent nor disabled.
     */
    public static boolean isPropagatableState(int state)
    {
        // Only the two view states are excluded; any other number, including 9, counts as
        // propagatable.
        if (state==STATE_TRANSPARENT || state==STATE_DISABLED)
            return false;
        return true;
    }
    /**
     * 
     * @param obj
     * @return true, if obj is a ModelItemDTO with equal value, state,
     *          touched flag and messages.
     */
    public boolean equals(Object obj) {
        // valueIsEqual also checks the type, which makes the cast below hold.
        if (!valueIsEqual(obj))
            return false;
        ModelItemDTO miDTO = (ModelItemDTO) obj;
        if ((getState()!=miDTO.getState()))
            return false;
        if ((isTouched()!=miDTO.isTouched()))
            return false;
        if (messages==null) {
            if (miDTO.getMessages()==null)
                return true;
            return false;
        }
        // Messages are compared with the collection's own equals, so order and element type decide
        // the result.
        if (messages.equals(miDTO.getMessages()))
            return true;
        else
            return false;
    }

    /**
     * 
     * @param obj
     * @return true, if both are equal objects of type ModelItemDTO, whereas
     *          the state and the touched flag is not checked. Only the value
     *          is checked.
     */
    public boolean valueIsEqual(Object obj)
    {
        if (!(obj instanceof ModelItemDTO))
            return false;
        if (value==null) {
            if (((ModelItemDTO)obj).getValue()==null)
                return true;
            return false;
        }
        return value.equals(((ModelItemDTO)obj).getValue());
    }
    
}
