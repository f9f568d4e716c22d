// Stand-in backend routes for the part "event management (info, invites, players, organisers)".
package stubserver;

public class ManageRoutes {

    public static void register(StubServer server) {
    }
}
