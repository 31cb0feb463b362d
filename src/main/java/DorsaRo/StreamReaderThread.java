/*
 * Opens a buffered reader on the owner connection's input stream in a background thread, and
 * getReader waits for that reader to appear.
 */
package DorsaRo;

import java.io.BufferedReader;
import java.io.InputStreamReader;

final class StreamReaderThread extends Thread {
    private BufferedReader reader = null;
    private final PlcConnection owner;

    StreamReaderThread(final PlcConnection owner) {
	this.owner = owner;
    }

    public final BufferedReader getReader() {
	try {
	    int count = 0;
	    // Polls every 100 ms and gives up after 50 polls, about five seconds, returning null;
	    // reader is only ever set once run has executed.
	    while (reader == null) {
		if (++count > 50) {
		    return null;
                }
		Thread.sleep(100);
	    }
	    return reader;
	}
	catch (Exception e) {
	    System.err.println(e);
	    return null;
	}
    }

    public final void run() {
	try {
	    reader = new BufferedReader(new InputStreamReader(owner.connection.getInputStream()));
	}
	catch (Exception e) {
	    // On failure reader stays null, and getReader times out.
	    System.err.println(e);
	}
    }
}
