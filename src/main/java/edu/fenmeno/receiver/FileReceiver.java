/*
 * Tails a text file on a daemon thread, handing each line to a Sender as it appears. Reading
 * starts at the file's beginning, so existing lines are sent first; at end of file the thread
 * sleeps delayMilis and tries again. stop clears a volatile flag that the loop checks, and the
 * file is opened only when the thread runs, using the location set at that time.
 */
package edu.fenmeno.receiver;

import edu.fenmeno.senders.Sender;

import java.io.BufferedReader;
import java.io.FileReader;

public class FileReceiver implements Receiver {

	Tail tail = null;
	volatile boolean keepgoing=true;
	String location;
	
	long delayMilis = 100;
	
	public FileReceiver(String location, Sender s){
		setSender(s);
		this.location = location;
	}
	
	public FileReceiver(String location, Sender s, long delay){
		setSender(s);
		this.location = location;
		this.delayMilis = delay;
	}
	
	@Override
	public void setSender(Sender s) {
		// Each call builds a fresh Tail, so setSender must be called before start.
		tail = new Tail();
		tail.sender = s;
		
	}

	@Override
	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public void start() {
		tail.setDaemon(true);
		tail.start();
	}

	@Override
	public void stop() {
		keepgoing = false;
	}

	
	/**
	 * Follows the file, forwarding each new line to the sender and polling
	 * for more input until stopped.
	 */
	public class Tail extends Thread{
		
		public Sender sender = null;
		
		@Override
		public void run() {
			try(BufferedReader br = new BufferedReader(new FileReader(location))){
				while(keepgoing){
					String line = br.readLine();
					if(line==null){
						// A null line means no more input yet, so the thread sleeps rather than
						// spinning.
						Thread.sleep(delayMilis);
					} else {
						sender.write(line);
					}
				}
			} catch(Exception e){
				throw new RuntimeException(e);
			}
			
		}
		
	}

}
