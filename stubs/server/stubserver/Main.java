// Starts the stand-in backend on its own: java stubserver.Main [port] (default: a free port).
package stubserver;

public class Main {

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer();
        System.out.println(server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        Thread.currentThread().join();
    }
}
