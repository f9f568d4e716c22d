// Stand-in backend routes for the part "live score for joined users".
package stubserver;

public class LiveRoutes {

    public static void register(StubServer server) {
    }
}
