// Stand-in backend routes for the part "match scoring".
package stubserver;

public class ScoringRoutes {

    public static void register(StubServer server) {
    }
}
