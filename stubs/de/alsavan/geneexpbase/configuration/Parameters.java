// Stand-in for the base library's parameter map, which cannot be had: configuration values
// with parameter usage tracking.
package de.alsavan.geneexpbase.configuration;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Parameters extends HashMap<String, Object> {
    private final Map<String, Set<String>> trackedParameters = new ConcurrentHashMap<>();
    private final Set<String> activeTrackings = ConcurrentHashMap.newKeySet();

    /**
     * Later configurations override earlier ones.
     */
    public Parameters(Configuration... configurations) {
        for (Configuration configuration : configurations)
            configuration.stringPropertyNames().forEach(key -> put(key, configuration.getProperty(key)));
    }

    @Override
    public Object get(Object key) {
        for (String name : activeTrackings)
            trackedParameters.get(name).add((String) key);
        return super.get(key);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(String.valueOf(value));
    }

    public double getDouble(String key) {
        return Double.parseDouble(String.valueOf(get(key)));
    }

    public void startParameterUsageTracking(String name) {
        trackedParameters.computeIfAbsent(name, n -> ConcurrentHashMap.newKeySet());
        activeTrackings.add(name);
    }

    public void stopParameterUsageTracking(String name) {
        activeTrackings.remove(name);
    }

    public Collection<String> getTrackedParameters(String name) {
        return new HashSet<>(trackedParameters.getOrDefault(name, Set.of()));
    }
}
