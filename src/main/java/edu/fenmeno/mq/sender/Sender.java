/*
 * Destination for text messages written one at a time until closed.
 */
package edu.fenmeno.mq.sender;

public interface Sender {
	void setLocation(String location);

	void write(String message);

	void close();

}
