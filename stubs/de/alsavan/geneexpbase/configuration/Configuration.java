// Stand-in for the base library's configuration class, which cannot be had: properties with a
// few constructors.
package de.alsavan.geneexpbase.configuration;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class Configuration extends Properties {

    public Configuration() {
    }

    /**
     * Alternating keys and values; a leading '-' on a key is dropped.
     */
    public Configuration(String... keyValuePairs) {
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2)
            setProperty(keyValuePairs[i].startsWith("-") ? keyValuePairs[i].substring(1) : keyValuePairs[i], keyValuePairs[i + 1]);
    }

    public Configuration(File configurationFile) throws IOException {
        try (Reader reader = new FileReader(configurationFile)) {
            load(reader);
        }
    }

    public Configuration(Configuration baseConfiguration) {
        putAll(baseConfiguration);
    }

    public static String dot(String... parts) {
        return String.join(".", parts);
    }
}
