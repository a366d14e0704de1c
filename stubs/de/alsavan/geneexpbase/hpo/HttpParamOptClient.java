// Stand-in for the base library's HPO client, which cannot be had: asks a running HPO server
// for the scores of a configuration.
package de.alsavan.geneexpbase.hpo;

import de.alsavan.geneexpbase.configuration.Configuration;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HttpParamOptClient {

    protected abstract String getConfigurationPath();

    protected abstract String getEvaluationEndpoint();

    /**
     * Instance names, each optionally followed by a space and an info text.
     */
    protected abstract List<String> getInstances();

    protected abstract int getPort();

    public void printEvaluationResult() throws IOException, InterruptedException {
        Configuration configuration = new Configuration(new File(getConfigurationPath()));
        Map<String, String> settings = new HashMap<>();
        configuration.stringPropertyNames().forEach(key -> settings.put(key, configuration.getProperty(key)));
        for (String instanceLine : getInstances()) {
            String[] instanceAndInfo = instanceLine.split(" ", 2);
            String score = requestScoreFromServer(settings, instanceAndInfo[0], instanceAndInfo.length > 1 ? instanceAndInfo[1] : "", getEvaluationEndpoint(), getPort());
            System.out.println(instanceAndInfo[0] + ": " + score);
        }
    }

    /**
     * Sends the settings (keys may start with '-') as properties text and returns the answer.
     */
    public static String requestScoreFromServer(Map<String, String> settings, String instance, String info, String endpoint, int port) throws IOException, InterruptedException {
        Configuration configuration = new Configuration(settings.entrySet().stream().flatMap(e -> List.of(e.getKey(), e.getValue()).stream()).toArray(String[]::new));
        StringWriter body = new StringWriter();
        configuration.store(body, null);
        URI uri = URI.create("http://localhost:" + port + "/" + endpoint + "?instance=" + URLEncoder.encode(instance, StandardCharsets.UTF_8)
                + "&info=" + URLEncoder.encode(info, StandardCharsets.UTF_8));
        HttpRequest request = HttpRequest.newBuilder(uri).POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }
}
