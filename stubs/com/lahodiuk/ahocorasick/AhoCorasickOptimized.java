// Stand-in for an Aho-Corasick matcher that no registry serves; callers only construct it.
package com.lahodiuk.ahocorasick;

public class AhoCorasickOptimized {
    public AhoCorasickOptimized(String[] patterns) {
    }
}
