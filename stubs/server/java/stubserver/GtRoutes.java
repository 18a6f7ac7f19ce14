package stubserver;

/** Routes of the stub server for one area (see StubServer). */
final class GtRoutes {
    private GtRoutes() {
    }

    static void register() {
    }
}
