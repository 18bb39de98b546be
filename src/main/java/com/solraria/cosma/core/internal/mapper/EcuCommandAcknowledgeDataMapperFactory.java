/*
 * Hands out one shared factory through a holder class, which the JVM initializes on the first
 * getInstance call, while get builds a new stateless mapper on every call.
 */
package com.solraria.cosma.core.internal.mapper;

public final class EcuCommandAcknowledgeDataMapperFactory implements dagger.internal.Factory {

    public static EcuCommandAcknowledgeDataMapperFactory getInstance(){
        return EcuCommandMapperHolder.instance;
    }

    @Override
    public EcuCommandAcknowledgeDataMapper get() {
       return new EcuCommandAcknowledgeDataMapper();
    }

    static final class EcuCommandMapperHolder {
        private static final EcuCommandAcknowledgeDataMapperFactory instance = new EcuCommandAcknowledgeDataMapperFactory();
    }
}
