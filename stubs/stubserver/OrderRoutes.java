// Part of the server stand-in (see StubServer): this area's paths.
package stubserver;

class OrderRoutes {
    static void register(StubServer s) {
    }
}
