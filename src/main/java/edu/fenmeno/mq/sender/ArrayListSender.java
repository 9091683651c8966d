/*
 * Sender that keeps each written message in an in-memory list, returned by getCache; setLocation
 * and close do nothing.
 */
package edu.fenmeno.mq.sender;

import java.util.ArrayList;

public class ArrayListSender implements Sender {

	private ArrayList<String> cache = new ArrayList<>();

	public ArrayListSender() {

	}

	public void setLocation(String location) {
	}

	public void write(String message) {
		cache.add(message);

	}

	public void close() {
	}

	public ArrayList<String> getCache() {
		return cache;
	}

	public void setCache(ArrayList<String> cache) {
		this.cache = cache;
	}

}
