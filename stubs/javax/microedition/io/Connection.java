/*
 * Stand-in for the J2ME messaging API (WMA, JSR 120) as the purchase dialog uses it: the base type of
 * the connections Connector.open answers. Sending an SMS is a billing service; see Connector.
 */
package javax.microedition.io;

import java.io.IOException;

public interface Connection {
	public void close() throws IOException;
}
