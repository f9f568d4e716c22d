// Stand-in backend routes for the part "sign-up and sign-in".
package stubserver;

public class LoginRoutes {

    public static void register(StubServer server) {
    }
}
