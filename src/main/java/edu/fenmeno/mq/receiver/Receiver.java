/*
 * Source of lines that are pushed to a Sender between start() and stop().
 */
package edu.fenmeno.mq.receiver;

import edu.fenmeno.mq.sender.Sender;

public interface Receiver {
	void setSender(Sender s);

	void setLocation(String location);

	void start();

	void stop();

}
