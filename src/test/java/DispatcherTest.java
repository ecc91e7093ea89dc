import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import api.Element;
import api.Handler;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class DispatcherTest {

    @Test
    public void eachForwarderReachesDispatchWithItsIndexAndReturnsItsResult() {
        final List<Object[]> calls = new ArrayList<Object[]>();
        Dispatcher dispatcher = new Dispatcher() {
            public int dispatch(int index, Element element, int mode) {
                calls.add(new Object[] {index, element, mode});
                // Each result names its forwarder and mode: index 3 with mode 5 gives 305.
                return index * 100 + mode;
            }
        };
        // Each forwarder is an inner instance bound to this dispatcher.
        Handler first = dispatcher.new IndexedForwarder(3);
        Handler second = dispatcher.new IndexedForwarder(7);
        Element a = new Element() {};
        Element b = new Element() {};

        assertEquals(305, first.handle(a, 5));
        assertEquals(702, second.handle(b, 2));
        // A null element and a negative mode pass through unchanged: 3 * 100 - 600 = -300.
        assertEquals(-300, first.handle(null, -600));

        assertEquals(3, calls.size());
        assertEquals(3, calls.get(0)[0]);
        assertSame(a, calls.get(0)[1]);
        assertEquals(5, calls.get(0)[2]);
        assertEquals(7, calls.get(1)[0]);
        assertSame(b, calls.get(1)[1]);
        assertEquals(2, calls.get(1)[2]);
        assertEquals(3, calls.get(2)[0]);
    }
}
