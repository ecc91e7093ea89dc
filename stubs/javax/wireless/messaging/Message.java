/*
 * Stand-in for the J2ME messaging API (WMA, JSR 120): a message made by a MessageConnection. Sending
 * an SMS is a billing service; here every send fails, so every purchase is unpaid (see
 * javax.microedition.io.Connector).
 */
package javax.wireless.messaging;

public interface Message {
}
