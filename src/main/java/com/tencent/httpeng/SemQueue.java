/*
 * A bounded buffer of key/value strings shared by producer and consumer threads. offer blocks once
 * all 200 emptySlots permits are held, take blocks on filledSlots until an offer releases one, and
 * a one-permit semaphore guards the map between them. All three semaphores are fair. take removes
 * whichever key the HashMap iterator yields first, not the oldest.
 */
package com.tencent.httpeng;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class SemQueue {
	private Semaphore filledSlots;
	private Semaphore emptySlots;
	private Semaphore lock;
	private Map items;
	
	public SemQueue() {
		items = new HashMap();
		filledSlots = new Semaphore(0, true);	// Initially the list is empty 
		emptySlots = new Semaphore(200, true);	// Initially the list is empty 
		lock = new Semaphore(1, true);
	}
	
	public String take() { 
		try {
			filledSlots.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
		
		try {
			lock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			filledSlots.release();
			return null;
		}
		String val = null;
		// The map can be empty here, because offer releases a filled slot even when it rejects a
		// duplicate key; take then returns null.
		if(!items.isEmpty())
		{
			Iterator iter = items.keySet().iterator();
			val = (String)items.remove(iter.next());
		}
		lock.release();
		//free a slot for producers
		emptySlots.release();
		return val;
	}
	
	public boolean offer(String key, String val) {
		try {
			emptySlots.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		} 
		//lock the map
		try {
			lock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			emptySlots.release();
			return false;
		} 
		boolean result = false;
		if(!items.containsKey(key))
		{
			items.put(key, val);
			//on success
			result = true;
		}
		lock.release();
		
		//let a consumer get it
		filledSlots.release();
		return result;
	}
}
