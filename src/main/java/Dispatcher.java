import api.Element;
import api.Handler;

public abstract class Dispatcher {

    /**
     * Handles a call that reached this dispatcher through the forwarder with the given index.
     */
    public abstract int dispatch(int index, Element element, int mode);

    /**
     * Forwards each call to the enclosing dispatcher together with a fixed index.
     */
    public class IndexedForwarder implements Handler {
        /**
         * Fixed at construction, so every call through this forwarder reaches the same dispatch
         * slot.
         */
        int index;

        public IndexedForwarder(int index) {
            this.index = index;
        }

        public int handle(Element element, int mode) {
            // Being an inner class, this needs an enclosing Dispatcher instance; it returns
            // dispatch's result unchanged.
            return Dispatcher.this.dispatch(index, element, mode);
        }

    }
}
