/*
 * Stand-in for each customer's site configuration script, served at
 * https://{customer}.images.newsplatform.example/interface/js/wnaffiliateconfig.js (the real sites
 * can't be had here). Register it under each customer's host; it answers with
 * stubs/data/siteconfig/{customer}.js, or 404 for a customer without one.
 */
package stubs.server;

import java.io.IOException;

public final class SiteConfigService implements StandInServer.Service {

    @Override
    public void handle(StandInServer.Exchange exchange) throws IOException {
        String customer = exchange.host.substring(0, exchange.host.indexOf('.'));
        byte[] config = exchange.path.equals("/interface/js/wnaffiliateconfig.js")
                ? StandInServer.dataIfAny("siteconfig/" + customer + ".js") : null;
        if (config == null) {
            exchange.respond(404, "text/plain", "no site config for " + customer);
            return;
        }
        exchange.respond(200, "application/javascript", config);
    }
}
