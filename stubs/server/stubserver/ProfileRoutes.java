// Stand-in backend routes for the part "profile and social".
package stubserver;

public class ProfileRoutes {

    public static void register(StubServer server) {
    }
}
