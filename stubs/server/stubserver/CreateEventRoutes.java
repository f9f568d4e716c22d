// Stand-in backend routes for the part "create an event".
package stubserver;

public class CreateEventRoutes {

    public static void register(StubServer server) {
    }
}
