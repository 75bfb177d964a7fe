/*
 * Orders buddy records for display by a score built from online status, mqqLevel and bit 4 of
 * uinLevel, with higher scores first and equal scores sorted by ascending uin.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.im.util.ShownFormula;

public class ExternalShowFormula implements ShownFormula {

	 /**
	  * The score is 8 for status 10, 4 for status 30 and 0 for anything else; a positive mqqLevel
	  * adds 2 and the 4 bit of uinLevel adds 1. For example, status 10 alone scores 8 and beats
	  * status 30 with both extras at 7, returning -1. A null argument returns 0.
	  */
	 @Override
	 public int compare(Object a, Object b) {
	        int result = 0;
	        if(a == null || b == null) {
	            return 0;
	        }
	        BuddyRecord buddy_item1 = (BuddyRecord)a;
	        BuddyRecord buddy_item2 = (BuddyRecord)b;
	        short status1 = buddy_item1.getOnlineStatus();
	        short status2 = buddy_item2.getOnlineStatus();
	        switch(status1) {
			case 10:
	        	status1 = 8;
				break;
				
			case 30:
	        	status1 = 4;
				break;
				
			default:
				status1 = 0;
				break;
			}
	        
	        switch(status2) {
			case 10:
	        	status2 = 8;
				break;
			case 30:
	        	status2 = 4;
				break;
			default:
				status2 = 0;
				break;
			}
	       
	        if(buddy_item1.hasMqqLevel())
	            status1 |= 2;
	        if(buddy_item2.hasMqqLevel())
	            status2 |= 2;
	        if((buddy_item1.getUinLevel() & 4L) != 0L)
	            status1 |= 1;
	        if((buddy_item2.getUinLevel() & 4L) != 0L)
	            status2 |= 1;
	        if(status1 > status2) {
	            result = -1;
	        }else   
	        if(status1 < status2) {
	            result = 1;
	        }else
	        if(status1 == status2) {
	            if(buddy_item1.getUin() < buddy_item2.getUin())
	                return -1;
	            if(buddy_item1.getUin() > buddy_item2.getUin())
	                return 1;
	            if(buddy_item1.getUin() == buddy_item2.getUin())
	                return 0;
	        }
	        return result;
	    }
}
