package de.alsavan.speciesassignment.hpo;

import com.sun.net.httpserver.HttpServer;

import de.alsavan.speciesassignment.Configuration;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves the species assignment HPO routes on localhost at the port given as first argument.
 */
public class SaHpoServer {
    private final static Logger log = LoggerFactory.getLogger(SaHpoServer.class);

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Configuration configuration = new Configuration(new File("nni/configurations/sa_hpo_server.properties"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        for (HpoSpeciesOptimizationRoute route : List.of(new HpoSpeciesCustomOptimizationRoute(configuration), new HpoDecaOptimizationRoute(configuration)))
            server.createContext("/" + route.getRouteEndpoint(), route);
        // Requests are handled concurrently; the routes' worker pools bound how many scores run at once.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        log.info("Species assignment HPO server listening on port {}.", port);
    }
}
