// Stand-in backend routes for the part "event management (teams, seeding, fixtures, brackets, awards, leaderboards)".
package stubserver;

public class TeamsRoutes {

    public static void register(StubServer server) {
    }
}
