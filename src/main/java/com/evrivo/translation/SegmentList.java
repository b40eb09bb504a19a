/*
 * Builds a doubly linked chain of Block objects, appending each block after the tail, wiring both
 * links and keeping a running sum of block lengths.
 */
package com.evrivo.translation;

import com.evrivo.translation.block.Block;

public final class SegmentList {
	
	private Block head;
	private Block tail;
	
	private int totalLength = 0;
	
	public final Block addSegment(Block item) {
		// A null block is ignored and null is returned, leaving the chain and total unchanged.
		if (item == null)
			return null;
		
		if (head == null)
			head = item;
		
		if (tail != null) {
			tail.next = item;

		}
		item.previous = tail;
		tail = item;
		
		totalLength += item.mLength;

		return item;
	}
	
	public void clear() {
		Block t = tail;
		while (t != null)
			t = t.previous;
		
		head = tail = null;
	}
	
	public Block getHead() {
		return head;
	}
}
