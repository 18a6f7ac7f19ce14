package stubserver;

/** Routes of the stub server for one area (see StubServer). */
final class ZaloRoutes {
    private ZaloRoutes() {
    }

    static void register() {
    }
}
