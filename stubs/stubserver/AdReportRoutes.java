// Part of the server stand-in (see StubServer): this area's paths, the ad-report server's report
// and heartbeat, which take each report and answer success (tests read them via received()).
package stubserver;

class AdReportRoutes {
    static void register(StubServer s) {
        s.route("/adapi/adsdk/report", body -> null);
        s.route("/adapi/adsdk/heartbeat", body -> null);
    }
}
