/*
 * Keeps at most limit elements in a concurrent linked queue: add drops entries from the head until
 * there is room and then appends, so the newest entries remain.
 */
package com.pellera.common.utils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LimitedQueue<E> extends ConcurrentLinkedQueue<E> {

	private static final long serialVersionUID = 1L;
	private int limit;

	public LimitedQueue(int limit) {
	    this.limit = limit;
	}

	@Override
	public boolean add(E e)
	{
		// With limit 3 holding [a, b, c], add(d) polls a and leaves [b, c, d].
		while(size()>=limit){
			super.poll();
		}
		super.offer(e);

		return true;

	}

	public E getLast() {
		Iterator<E> q = this.iterator();
		E rec = null;
		while (q.hasNext()) {
			rec = q.next();
		}
		return rec;
	}
	
	public E get(int index) {
		int x = 0;
		for(E a: this) {
			// An index of 0 or less returns the head, and an index past the end returns null.
			if(x>=index) {
				return a;
			}
			x++;
		}
		return null;
	}

	public String print() {
		StringBuilder s = new StringBuilder();
		s.append(" [");
		for (E e : this) {
			if (e instanceof Float | e instanceof Double)
				s.append(String.format("%.2f,", e));
			else
				s.append(e.toString() + ",");
		}
		s.append("]");
		return s.toString();
	}
}
