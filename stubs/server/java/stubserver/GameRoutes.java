package stubserver;

/** Routes of the stub server for one area (see StubServer). */
final class GameRoutes {
    private GameRoutes() {
    }

    static void register() {
    }
}
