// Stand-in for the J2ME javax.microedition.rms.RecordFilter: picks the records an enumeration holds.
package javax.microedition.rms;

public interface RecordFilter {
	boolean matches(byte[] candidate);
}
