// Stand-in for the host platform's com.talbero.extension.handler.ExtensionResponseStatus: the outcome of one extension call.
package com.talbero.extension.handler;

public enum ExtensionResponseStatus {
    SUCCESS,
    FAILURE,
    NO_EXTENSION
}
