// Stand-in for the SMAC run-data library, which cannot be had; only what PrintBestSmacConfiguration uses.
package de.alsavan.smac;

public class FullyEvaluatedConfiguration {
    private final int pcid;
    private final double avgQuality;
    private final SmacConfiguration configuration;

    FullyEvaluatedConfiguration(int pcid, double avgQuality, SmacConfiguration configuration) {
        this.pcid = pcid;
        this.avgQuality = avgQuality;
        this.configuration = configuration;
    }

    public int getPcid() {
        return pcid;
    }

    public double getAvgQuality() {
        return avgQuality;
    }

    public SmacConfiguration getConfiguration() {
        return configuration;
    }
}
