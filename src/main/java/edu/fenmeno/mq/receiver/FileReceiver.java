/*
 * Follows a text file on a background daemon thread and passes each line read to a Sender. At end
 * of file the thread sleeps delayMilis and tries again, so lines appended later are still picked
 * up. stop() clears a volatile flag that the loop checks on each pass.
 */
package edu.fenmeno.mq.receiver;

import edu.fenmeno.mq.sender.Sender;

import java.io.BufferedReader;
import java.io.FileReader;

public class FileReceiver implements Receiver {

	Tail tail = null;
	volatile boolean keepgoing = true;
	String location;
	long delayMilis = 100;

	public FileReceiver(String location, Sender s) {
		setSender(s);
		this.location = location;
	}

	public FileReceiver(String location, Sender s, long delay) {
		setSender(s);
		this.location = location;
		this.delayMilis = delay;
	}

	public void setSender(Sender s) {
		// A new Tail thread is created on each call, so the sender must be set before start(),
		// which starts the current Tail.
		tail = new Tail();
		tail.sender = s;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void start() {
		tail.setDaemon(true);
		tail.start();
	}

	public void stop() {
		keepgoing = false;
	}

	public class Tail extends Thread {
		public Sender sender = null;

		@Override
		public void run() {
			String line;
			// The file is opened only when the thread runs. Any exception, including a missing
			// file or an interrupted sleep, ends the thread as an unchecked exception.
			try (BufferedReader br = new BufferedReader(new FileReader(location))) {
				while (keepgoing) {
					line = br.readLine();
					if (line == null) {
						Thread.sleep(delayMilis);
					} else {
						sender.write(line);
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
