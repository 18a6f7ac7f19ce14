package stubserver;

/** Routes of the stub server for one area (see StubServer). */
final class UpdateRoutes {
    private UpdateRoutes() {
    }

    static void register() {
    }
}
