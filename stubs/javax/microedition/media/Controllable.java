// Stand-in for the J2ME javax.microedition.media.Controllable: an object that answers controls by name.
package javax.microedition.media;

public interface Controllable {
	Control getControl(String controlType);
}
