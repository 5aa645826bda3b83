package com.talbero.road.business.api;

/**
 * A kind of truck transaction type: a transaction sub type, a trucker friendly sub type or a general
 * transaction type. The key is the type's id, such as "RE" or "DI".
 */
public interface ITransactionType {

    /**
     * @return the key of the type
     */
    String getKey();
}
