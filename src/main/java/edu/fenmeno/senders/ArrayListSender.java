/*
 * Collects every written message in order in an in-memory list; location and close are ignored,
 * and getCache returns the list itself, not a copy.
 */
package edu.fenmeno.senders;

import java.util.ArrayList;

public class ArrayListSender implements Sender {

	private ArrayList<String> cache = new ArrayList<String>();

	@Override
	public void setLocation(String location) {
	}

	@Override
	public void write(String message) {
		cache.add(message);
		
	}

	@Override
	public void close() {
	}

	public ArrayList<String> getCache() {
		return cache;
	}

	public void setCache(ArrayList<String> cache) {
		this.cache = cache;
	}
}
