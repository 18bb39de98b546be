package com.solraria.cosma.honda;

import android.app.Application;

import androidx.annotation.Keep;

import com.solraria.cosma.communication.plugin.Plugin;
import com.solraria.cosma.core.SmartAccess;
import com.solraria.cosma.core.external.UserAuthenticationController;
import com.solraria.cosma.honda.vehiclewarning.MarketConfig;
import com.solraria.kaas.logging.Plop;

/**
 * Describes configuration of Honda connectivity service to customize the behavior.
 */
@Keep
public class Config {
  
  /**
   * All three device checks start out denied. Each can be turned on through its allow method, but
   * nothing turns it back off.
   */
  private boolean allowRooted = false;
  private boolean allowRunOnDebugDevice = false;
  private boolean allowRunOnSimulator = false;
  private Application application;
  private Plop.Tree logger;
  private UserAuthenticationController userAuthenticationController;
  private Plugin[] plugins;
  /**
   * JAPAN is used unless setMarketConfig replaces it.
   */
  private MarketConfig marketConfig = MarketConfig.JAPAN;

  private SmartAccess.Config platformConfig = null;
  
  public Config(Application app) {
    application = app;
  }
  
  /**
   * Defines, that the module shall also run when the device is rooted.
   */
  public Config allowRooted() {
    allowRooted = true;
    return this;
  }
  
  /**
   * Defines, that the module shall run on debug devices.
   */
  public Config allowRunOnDebugDevice() {
    allowRunOnDebugDevice = true;
    return this;
  }
  
  /**
   * Defines, that the module shall run on emulators.
   */
  public Config allowRunOnSimulator() {
    allowRunOnSimulator = true;
    return this;
  }

  /**
   * Defines the {@link UserAuthenticationController} which is handed to the platform
   * configuration to enable offline access.
   * @param userAuthenticationController controller
   * @return configuration object, enabling chaining
   */
  public Config enableOfflineAccess(UserAuthenticationController userAuthenticationController) {
    this.userAuthenticationController = userAuthenticationController;
    return this;
  }

  public Config setCommunicationPlugins(Plugin... plugins) {
    this.plugins = plugins;
    return this;
  }

  public MarketConfig getMarketConfig() {
    return marketConfig;
  }

  public Config setMarketConfig(MarketConfig marketConfig) {
    this.marketConfig = marketConfig;
    return this;
  }

  /**
   * Built once and then cached, so changes made through this object after the first call are not
   * reflected. It is synchronized so that concurrent first callers share one instance.
   */
  public synchronized SmartAccess.Config getPlatformConfig() {
    if (null == platformConfig) {
      // If setCommunicationPlugins or showLogs was never called, plugins and logger are passed as
      // null.
      platformConfig = new SmartAccess.Config(application, plugins)
          .showLogs(logger);
      if (allowRooted) {
        platformConfig.allowRooted();
      }
      if (allowRunOnDebugDevice) {
        platformConfig.allowRunOnDebugDevice();
      }
      if (allowRunOnSimulator) {
        platformConfig.allowRunOnSimulator();
      }
      // Offline access is only enabled when a controller was supplied through enableOfflineAccess.
      if (null != userAuthenticationController) {
        platformConfig.enableOfflineAccess(userAuthenticationController);
      }
    }
    return platformConfig;
  }
  
  public Config showLogs(Plop.Tree newLogger) {
    logger = newLogger;
    return this;
  }
}
