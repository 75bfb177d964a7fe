/*
 * Base state for contact records: uin, face, type, priority, rawName, a dirty flag and an
 * in-memory message vector that subclasses fill. Stored-message operations go to QQ.userData keyed
 * by getUin(), compareTo orders by uin, and equals applies type-dependent identity rules. The
 * instance initializer runs before any subclass constructor body, so subclasses start with an
 * empty vector, an empty rawName, type 0, priority 100 and dirty false.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.im.util.Comparable;

import java.util.Vector;

/**
 * Common parts of contact records.
 */
public abstract class CommonBuddyRecord implements Comparable {

	protected short face;
	protected long uin;
    private int sortIndex;
    protected boolean dirty ;
    protected Vector messages;
    protected short type ;
    protected int priority ;
    protected String rawName ;

    public long getUin()
    {
        return uin;
    }
    
    public short getType()
    {
        return type;
    }
    
    public int getPriority()
    {
        return priority;
    }
    
    public int getSortIndex()
    {
        return sortIndex;
    }
    
    public boolean hasMessages()
    {
        // Checks memory first and asks QQ.userData only when the in-memory vector is empty.
        return messages.size() > 0 ? true : QQ.userData.hasMessages(getUin());
    }
    
    /**
     * Returns a new vector holding the same message objects, so callers can keep it after the
     * in-memory vector is cleared.
     */
    protected Vector copyMessages()
    {
        Vector retVector = new Vector();

        if(messages.size() > 0)
            retVector.addAll(messages);
        
        return retVector;
    }
    
    public int getMessageCount()
    {
        return QQ.userData.getMessageCount(getUin());
    }
    
    @Override
    public int compareTo(Object obj)
    {
        // Orders by uin through the sign of the difference; for example, uins 5 and 9 give -1.
        long diff = uin - ((CommonBuddyRecord)obj).uin;
        if(diff > 0)
           return 1;
        
        if(diff < 0)
            return -1; 
        
        return 0;
    }
    
    public Vector queryMessages(int count, int desc, long startIndex, int type)
    {
        return QQ.userData.loadMessagesRange(getUin(), count, desc, startIndex, type);
    }
    
    public void setPriority(int i)
    {
        priority = i;
    }
    
    public void storeMessage(MsgRecord msgRecord)
    {
        QQ.userData.addMessage(getUin(), msgRecord);
    }
    
    public void setFace(short s)
    {
        face = s;
    }
    
    public void setSortIndex(int i)
    {
        sortIndex = i;
    }
    
    public void setType(short word0)
    {
        type = word0;
    }
    
    /**
     * Type 9 on either side requires both records to be type 9 with the same priority; then
     * priority 100 compares uins, 101 compares non-empty equal rawNames, and any other priority is
     * unequal. Type 10 on either side requires equal types and uins. Other records are equal when
     * their uins match. A null or non-record argument throws inside the try and yields false.
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean isEqual = false;
        try
        {
            CommonBuddyRecord crhs = (CommonBuddyRecord)obj;
       
            if(getType() == 9 || crhs.getType() == 9)
            {
                if((getType() == crhs.getType()) && (getPriority() == crhs.getPriority()))
                {
                    if(getPriority() == 100)
                    {
                        if(uin == crhs.uin)
                            isEqual = true;
                    } else
                    if(getPriority() == 101 && rawName != null && crhs.rawName != null && rawName.length() > 0 && crhs.rawName.length() > 0 && rawName.equals(crhs.rawName))
                        isEqual = true;
                }
            } else
            if(getType() == 10 || crhs.getType() == 10)
            {
                if((getType() == crhs.getType()) && (uin == crhs.uin))
                    isEqual = true;
            } else
            if(uin == crhs.uin)
                isEqual = true;
        }
        catch(RuntimeException runtimeexception) { 
        }
        return isEqual;
    }
    
    public abstract String getDisplayName();
    
    public abstract int getPendingCount();

    /**
     * Synchronized on the record, which is the same monitor as BuddyRecord's synchronized message
     * methods.
     */
    public synchronized void markDirty()
    {
        dirty = true;
    }
    
    public synchronized void clearDirty()
    {
        dirty = false;
    }
    
    public short getFace()
    {
        return face;
    }
    
    {
        dirty = false;
        messages = new Vector();
        rawName = "";
        type = 0;
        priority = 100;
    }
}
