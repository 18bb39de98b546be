/*
 * Holder for two strings, set once in the constructor and read back through the getters.
 */
package com.solraria.cosma.core.rtcsync;

public class StringPair {
  private String first;
  private String second;

  public StringPair(String first, String second) {
    this.first = first;
    this.second = second;
  }

  public final String getSecond() {
    return this.second;
  }

  public final String getFirst() {
    return this.first;
  }
}
