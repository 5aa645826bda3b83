/*
 * Serializable request type with no fields, so every instance is interchangeable.
 */
package com.talbero.road.webservice.types.v1_0;

import java.io.Serializable;

/**
 * Serializable request of the callup service client operation. It carries no fields, so any two
 * instances are equal and every instance hashes to 1.
 */
public class CallupServiceClientRequestWSType  implements Serializable {
    public CallupServiceClientRequestWSType() {
    }

    public boolean equals(Object obj) {
        return obj instanceof CallupServiceClientRequestWSType;
    }

    public int hashCode() {
        // A constant keeps hashCode consistent with equals, since all instances are equal.
        return 1;
    }

}
