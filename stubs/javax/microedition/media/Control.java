// Stand-in for the J2ME javax.microedition.media.Control: the marker type of a player's controls.
package javax.microedition.media;

public interface Control {
}
