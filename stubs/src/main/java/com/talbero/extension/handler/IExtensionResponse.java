// Stand-in for the host platform's com.talbero.extension.handler.IExtensionResponse: the outcome of one extension call.
package com.talbero.extension.handler;

public interface IExtensionResponse {

    ExtensionResponseStatus getStatus();

    void setStatus(ExtensionResponseStatus inStatus);
}
