// Stand-in for the SMAC run-data library, which cannot be had; only what PrintBestSmacConfiguration uses.
package de.alsavan.smac;

import java.util.LinkedHashMap;
import java.util.Map;

public class SmacConfiguration {
    private final Map<String, String> settings;

    SmacConfiguration(Map<String, String> settings) {
        this.settings = new LinkedHashMap<>(settings);
    }

    /** The live settings map; changes to it change this configuration. */
    public Map<String, String> getSettings() {
        return settings;
    }

    /** A new map of the settings with SMAC's "D" in each key turned back into ".". */
    public Map<String, String> getSettingsAsConfigurationMap() {
        Map<String, String> map = new LinkedHashMap<>();
        settings.forEach((k, v) -> map.put(k.replace('D', '.'), v));
        return map;
    }
}
