// Stand-in for the outside api.Element interface that Dispatcher's handlers take; used as a type only.
package api;

public interface Element {
}
