/*
 * Download request for one URL, ordered in ResLoader's priority queue and deduplicated by URL
 * alone. equals and hashCode look only at url, so two tasks for one URL are equal whatever their
 * priority, sequence or flags.
 */
package com.tencent.qzone.datamodel.resmodel;

public class ResTask implements Comparable {

	public ResTask(String url) {
		this.url = url;
		priority = 10000;

	}

	public int comparePriorityTo(ResTask other) {

		// Reversed so that higher priority sorts first: with priorities 10001 and 10000, this
		// returns -1 for the 10001 task, so it is taken first.
		return other.priority - this.priority;
	}

	private String url;
	private int priority;
	private int sequence = 0;
	private int attempts = 0;
	private boolean memCache = true;
	public int flags = 0;
	public boolean done = false;

	/**
	 * 设置优先级
	 * 
	 * @param p
	 *            - 优先级
	 */
	public void setPriority(int p) {
		priority = p;
	}

	public void setMemCache(boolean isMemCache) {
		this.memCache = isMemCache;
	}

	public boolean isMemCache() {
		return memCache;
	}

	/**
	 * 获得url地址
	 * 
	 * @return
	 */
	public String getUrl() {
		return this.url;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
		// Adds the sequence to the current priority, so a task enqueued later outranks earlier
		// ones; base 10000 with sequence 5 gives 10005.
		setPriority(getPriority() + sequence);
	}

	/**
	 * 获得当前优先级
	 * 
	 */
	public int getPriority() {
		return priority;
	}

	public int compareTo(Object other) {
		return comparePriorityTo((ResTask) other);
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ResTask other = (ResTask) obj;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}

	public int hashCode() {
		int i = 1 * 31;
		int hash = (url == null ? 0 : url.hashCode());
		hash += 31;
		return hash;
	}
}
