/*
 * Logs out as a reactive use case. On subscription, it evicts virtual keys, ECU messages and ECU
 * commands, resets the security controller and clears all preferences. It then runs the
 * stop-service operation and emits whatever Boolean that operation yields. The clearing happens on
 * subscription, not when createObservable is called.
 */
package com.solraria.cosma.core.internal.session;

import com.solraria.cosma.core.executor.Clearable;
import com.solraria.cosma.core.executor.TaskExecutor;
import com.solraria.cosma.core.preferences.SharedPreferencesStore;
import com.solraria.cosma.core.service.StopServiceOperation;
import com.solraria.cosma.core.usecase.ParameterizedUseCase;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;

import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

/**
 * Use case used to logout the user, with related data
 *
 */
public class LogoutOperation extends ParameterizedUseCase<Boolean, Object> {
  private final SecurityController securityController;
  private final VirtualKeyRepository virtualKeyRepository;
  private final EcuMessageRepository ecuMessageRepository;
  private final EcuCommandRepository ecuCommandRepository;
  private final SharedPreferencesStore settings;
  private final StopServiceOperation sessionCloser;

  public LogoutOperation(TaskExecutor taskExecutor, Clearable clearable,
                         SecurityController securityController,
                         VirtualKeyRepository virtualKeyRepository,
                         SharedPreferencesStore sharedPreferencesStore,
                         EcuMessageRepository ecuMessageRepository,
                         EcuCommandRepository ecuCommandRepository,
                         StopServiceOperation sessionCloser) {
    super(taskExecutor, clearable);
    this.securityController = securityController;
    this.virtualKeyRepository = virtualKeyRepository;
    this.settings = sharedPreferencesStore;
    this.ecuMessageRepository = ecuMessageRepository;
    this.ecuCommandRepository = ecuCommandRepository;
    this.sessionCloser = sessionCloser;
  }

  @Override
  protected final Single<Boolean> createObservable(Object param) {
    // The true emitted by clearLocalData is ignored and only triggers the flatMap, so the final
    // result comes from the session closer. If a clearing step throws, Single.create passes the
    // exception to onError and the session is not closed.
    return Single.create((SingleOnSubscribe<Boolean>) this::clearLocalData)
            .flatMap((Function<Boolean, SingleSource<? extends Boolean>>) result -> this.closeSession(result));
  }

  /**
   * Repositories are evicted before the security reset and the preferences wipe; each step runs
   * synchronously before success is emitted.
   */
  private void clearLocalData(SingleEmitter<Boolean> emitter) {
    this.virtualKeyRepository.evictAll();
    this.ecuMessageRepository.evictAll();
    this.ecuCommandRepository.evictAll();
    this.securityController.reset();
    this.settings.clearAll();

    emitter.onSuccess(true);
  }

  /**
   * The argument is unused, and executeObservable always receives null.
   */
  private SingleSource<Boolean> closeSession(Object result) {
    return this.sessionCloser.executeObservable(null);
  }
}
