/*
 * Contract for sending ECU commands with a Boolean result, plus a call that takes no arguments and
 * returns nothing.
 */
package com.solraria.kaas.core.repository.data.datasource;

import com.solraria.kaas.core.EcuCommandPrivate;

import io.reactivex.Single;

import java.util.List;

public interface EcuCommandDataSource {
    Single<Boolean> sendEcuCommands(List<EcuCommandPrivate> ecuCommandPrivates);
    void getSharedDeviceId();
}
