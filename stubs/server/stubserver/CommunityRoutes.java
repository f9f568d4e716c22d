// Stand-in backend routes for the part "communities".
package stubserver;

public class CommunityRoutes {

    public static void register(StubServer server) {
    }
}
