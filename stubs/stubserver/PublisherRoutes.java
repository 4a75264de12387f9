// Part of the server stand-in (see StubServer): this area's paths.
package stubserver;

class PublisherRoutes {
    static void register(StubServer s) {
    }
}
