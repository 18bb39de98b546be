package com.solraria.cosma.communication.plugin;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registry of the plugins used by the Cosma communication. Plugins are added with
 * {@link #addPlugin(Plugin)} and removed with {@link #clearPlugins()}.
 * <p>
 * {@link #getPluginsOrderedByHighestCommunicationPriority()} returns the plugins in descending
 * order of their priority values.
 */
@Keep
public class PluginRegistry {

  /**
   * Created eagerly when the class loads, so getInstance always returns this same instance.
   */
  private static final PluginRegistry REGISTRY = new PluginRegistry();

  /**
   * Adding a plugin that equals one already registered has no effect. Iteration order is
   * unspecified.
   */
  private final Set<Plugin> plugins = new HashSet<>();

  private PluginRegistry() {
    // hidden constructor
  }

  /**
   * Returns the singleton instance of the plugin registry
   *
   * @return The singleton instance
   */
  public static synchronized PluginRegistry getInstance() {
    return REGISTRY;
  }

  /**
   * Adds the {@code plugin} to the set of registered plugins which can be used in the
   * Cosma communication layer.
   *
   * @param plugin the {@link Plugin} which has to be added.
   */
  public void addPlugin(final Plugin plugin) {
    final int communicationPriority = plugin.getCommunicationPriority();
    // Matches a check against COMMUNICATION_PRIORITY_MIN while that value is 1. An invalid plugin
    // is rejected before the set is touched.
    if (communicationPriority <= 0
        || communicationPriority > Plugin.COMMUNICATION_PRIORITY_MAX) {
      throw new IllegalArgumentException(
          String.format(
              "The communication priority of the plugin must be between %d and %d",
              Plugin.COMMUNICATION_PRIORITY_MIN,
              Plugin.COMMUNICATION_PRIORITY_MAX));
    }
    this.plugins.add(plugin);
  }

  /**
   * Clears the plugins registered by the {@link PluginRegistry}.
   */
  public void clearPlugins() {
    this.plugins.clear();
  }

  /**
   * Returns a collection of registered plugins.
   *
   * @return A collection of plugins
   */
  public Collection<Plugin> getPlugins() {
    // Returns the registry's own set, not a copy, so changes made through it alter the registry.
    return this.plugins;
  }

  /**
   * Returns an ordered list of plugins. Plugins are ordered by highest communication priority
   * first to lowest communication priority last.
   *
   * @return A sorted list of plugins
   */
  public List<Plugin> getPluginsOrderedByHighestCommunicationPriority() {
    List<Plugin> listOfPlugins = new ArrayList<>(this.plugins);
    // Sorts in descending order. The subtraction stays small because addPlugin limits priorities
    // to 1..10; for example, 3 - 8 = -5 puts the priority-8 plugin first. Equal priorities keep
    // the set's unspecified order.
    Collections.sort(listOfPlugins,
        (plugin1, plugin2) -> (plugin2.getCommunicationPriority()
            - plugin1.getCommunicationPriority()));
    return listOfPlugins;
  }
}
