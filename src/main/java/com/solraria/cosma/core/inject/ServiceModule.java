/*
 * Configures and hands out the app's service objects: the constructor sets up certificate pins and
 * HTTP logging and initialises RepositoryFactory, after which the repository methods read their
 * instances from that factory. Each provider class in this package holds one module and calls one
 * of its methods per get. The bind methods pass their argument straight back under a wider type.
 * secureStorage chooses an encrypted store or a reflectively built one by API level.
 */
package com.solraria.cosma.core.inject;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.PointF;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ExpandableListView;

import androidx.work.WorkManager;

import com.solraria.cosma.communication.CommunicationController;
import com.solraria.cosma.communication.CommunicationFactory;
import com.solraria.cosma.core.external.UserAuthenticationController;
import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.SmartAccessExecutor;
import com.solraria.cosma.core.executor.EmptyClearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.internal.preferences.ClassResolver;
import com.solraria.cosma.core.preferences.EncryptedPreferences;
import com.solraria.cosma.core.preferences.SharedPreferencesStore;
import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.SecurityFactory;
import com.solraria.kaas.logging.Plop;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

public class ServiceModule {
  /**
   * Time units for the SecurityFactory config built in securityController.
   */
  private static final TimeUnit millisUnit = TimeUnit.MILLISECONDS;

  private static final TimeUnit secondsUnit = TimeUnit.SECONDS;
  private final Application application;

  /**
   * Held only to be returned by userAuthenticationController; it is never checked for null here.
   */
  private final UserAuthenticationController userAuthenticationController;

  public ServiceModule(Application application,
                       String baseUrl,
                       UserAuthenticationController userAuthenticationController) {

    this.application = application;
    this.userAuthenticationController = userAuthenticationController;

    // Two SHA-256 pins for the same host; the built pinner goes into the repository config below.
    CertificatePinner certificatePinner = new CertificatePinner.Builder()
        .add("backend.example", "sha256/NrE5cYNe9ufBNH/MLZISXTYxFLQNZHUNpMTlA3K62bs=")
        .add("backend.example", "sha256/dGXZHtkBqCWnoPftHtXQfY8z9BmO2Uc8mF37Vr2nBU0=")
        .build();

    RepositoryFactory.Config repositoryConfig = new RepositoryFactory.Config(this.application);
    repositoryConfig.addCertificatePinner(certificatePinner);
    // Only a debuggable build switches HTTP logging to full bodies; otherwise no logging level is
    // set here.
    if ((this.application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      repositoryConfig.setHttpLoggingLevel(HttpLogLevel.BODY);
    }
    // Must run before any RepositoryFactory getter in this class is used; since providers need a
    // constructed module, this ordering holds for them.
    RepositoryFactory.INSTANCE.init(repositoryConfig);
  }

  protected CommunicationController communicationController() {
    // A new call each time; any reuse of the controller is up to CommunicationFactory.
    return CommunicationFactory.INSTANCE.getCommunicationController(application);
  }

  protected Clearable bindListener(EmptyClearable listener) {
    // Returns the same EmptyClearable, only widening its type to Clearable.
    return listener;
  }

  protected TaskExecutor bindRegistry(SmartAccessExecutor registry) {
    // Same pattern: the SmartAccessExecutor comes back as a TaskExecutor.
    return registry;
  }

  protected EcuCommandRepository ecuCommandRepository(Context context) {
    return RepositoryFactory.INSTANCE.getEcuCommandRepository();
  }

  protected Context context() {
    return application;
  }

  protected SharedPreferencesStore secureStorage(Context context) {
    // Encrypted preferences on API 23 and above, otherwise a store class resolved by reflection
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // A GeneralSecurityException or IOException from building the encrypted store is logged and
      // leads to the fallback below; other exceptions propagate.
      try {
        return new EncryptedPreferences(context);
      } catch (GeneralSecurityException | IOException e) {
        Plop.e(e);
        // Fall back to the reflectively resolved store because encryption is not possible.
        try {
          Object[] args = {context};
          // These platform calls all take zero inputs and feed the three arguments for
          // ClassResolver below.
          long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
          char key = (char) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)
              + 13635);
          int packedPositionGroup = ExpandableListView.getPackedPositionGroup(0L);
          float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
          // ClassResolver returns the store class; its Context constructor is found reflectively
          // and called with the same context.
          return (SharedPreferencesStore) ((Class<?>) ClassResolver.resolveSharedPrefsStore(
                  key,
                  packedPositionGroup,
                  55 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)
              )).getDeclaredConstructor(Context.class)
              .newInstance(args);
        } catch (Throwable e1) {
          // Rethrow what the constructor threw rather than the reflection wrapper
          Throwable cause = e1.getCause();
          // Reflection wraps a constructor failure in an exception whose cause is the real one;
          // unwrapping it gives callers the constructor's own exception type.
          if (cause != null) {
            throw sneakyThrow(cause);
          }
          // Failures with no cause, such as a missing constructor, are thrown as caught.
          throw sneakyThrow(e1);
        }
      }
    } else {
      // Below API 23 no encrypted store is tried; the store is always built through ClassResolver.
      try {
        Object[] args = {context};
        // The three ClassResolver arguments are again derived from platform calls on empty or zero
        // inputs.
        char key = (char) (13633 - android.os.Process.getGidForName(""));
        int indexOf = TextUtils.indexOf("", "");
        float length = PointF.length(0.0F, 0.0F);
        return (SharedPreferencesStore) ((Class<?>) ClassResolver.resolveSharedPrefsStore(
                key,
                indexOf,
                (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 55
            )).getDeclaredConstructor(Context.class)
            .newInstance(args);
      } catch (Throwable e) {
        // Rethrow what the constructor threw rather than the reflection wrapper
        Throwable cause = e.getCause();
        // Same unwrapping as the fallback path above.
        if (cause != null) {
          throw sneakyThrow(cause);
        }
        throw sneakyThrow(e);
      }
    }
  }

  protected RtcSyncRepository rtcSyncRepository() {
    return RepositoryFactory.INSTANCE.getRtcSyncRepository();
  }

  RestApi restApi() {
    return RepositoryFactory.INSTANCE.getRestApi();
  }

  protected VirtualKeyRepository virtualKeyRepository() {
    return RepositoryFactory.INSTANCE.getVirtualKeyRepository();
  }

  SecurityController securityController() {
    // A new config is built per call: 5000 ms handshake timeout, retry strategy with arguments 1
    // and 1000 ms, and key pairs held in RAM for 3 seconds.
    SecurityFactory.Config config = new SecurityFactory.Config(application)
        .setTlsHandshakeTimeout(5000, TimeUnit.MILLISECONDS)
        .setTlsHandshakeRetryStrategy(1, 1000, millisUnit)
        .setKeyPairInRamDuration(3, secondsUnit);
    return SecurityFactory.INSTANCE.getSecurityController(config);
  }

  protected UserAuthenticationController userAuthenticationController() {
    // The object from the constructor, returned as is, possibly null.
    return userAuthenticationController;
  }

  protected ClientDeviceRepository clientDeviceRepository() {
    return RepositoryFactory.INSTANCE.getClientDeviceRepository();
  }

  WorkManager workManager() {
    // The no-argument getInstance expects WorkManager to be initialised already; it takes no
    // Context from this module.
    return WorkManager.getInstance();
  }

  protected EcuMessageRepository ecuMessageRepository() {
    return RepositoryFactory.INSTANCE.getEcuMessageRepository();
  }

  // Throws any throwable without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T does nothing at runtime and T is inferred as RuntimeException at each call, so
    // checked exceptions leave without a throws clause; the RuntimeException return type lets
    // callers write throw sneakyThrow(...) so the compiler treats the branch as ending.
    throw (T) thrown;
  }
}
