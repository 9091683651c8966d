/*
 * Contract for a destination of string messages, chosen by a location name.
 */
package edu.fenmeno.senders;

public interface Sender {
	
	public void setLocation(String location);
	public void write(String message);
	public void close();

}
