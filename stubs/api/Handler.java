// Stand-in for the outside api.Handler interface that Dispatcher.IndexedForwarder implements.
package api;

public interface Handler {
    int handle(Element element, int mode);
}
