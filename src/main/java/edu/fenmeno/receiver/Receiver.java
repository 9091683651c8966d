/*
 * Contract for sources that forward their input to a Sender between start and stop.
 */
package edu.fenmeno.receiver;

import edu.fenmeno.senders.Sender;

public interface Receiver {
	
	public void setSender(Sender s);
	public void setLocation(String location);
	public void start();
	public void stop();
	
}
