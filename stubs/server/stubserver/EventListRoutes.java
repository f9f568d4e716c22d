// Stand-in backend routes for the part "event lists, calendar and wallet".
package stubserver;

public class EventListRoutes {

    public static void register(StubServer server) {
    }
}
