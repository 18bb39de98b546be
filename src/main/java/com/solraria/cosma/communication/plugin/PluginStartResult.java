package com.solraria.cosma.communication.plugin;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.CommunicationController;

/**
 * Outcome of Plugin.performStartupChecks, pairing a severity Level with a
 * CommunicationController.StartResult. Neither value is checked for null.
 */
@Keep
public class PluginStartResult {

  /**
   * Defines the level of issue that occurred during plugin startup.
   */
  @Keep
  public enum Level {
    INFO,
    WARNING,
    ERROR
  }

  private final Level resultLevel;
  private final CommunicationController.StartResult startResult;

  public PluginStartResult(final Level resultLevel,
      final CommunicationController.StartResult startResult) {
    this.resultLevel = resultLevel;
    this.startResult = startResult;
  }

  /**
   * Returns start result level issue which occurred in
   * {@link Plugin#performStartupChecks(android.content.Context)}
   *
   * @return The level of the issue
   */
  public Level getResultLevel() {
    return this.resultLevel;
  }

  /**
   * Returns start result issue which occurred in
   * {@link Plugin#performStartupChecks(android.content.Context)}
   *
   * @return The issue
   */
  public CommunicationController.StartResult getStartResult() {
    return this.startResult;
  }
}
