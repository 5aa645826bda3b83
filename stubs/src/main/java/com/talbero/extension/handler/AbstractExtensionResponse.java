// Stand-in for the host platform's com.talbero.extension.handler.AbstractExtensionResponse: holds the status of one extension call.
package com.talbero.extension.handler;

public class AbstractExtensionResponse implements IExtensionResponse {

    private ExtensionResponseStatus _status;

    public ExtensionResponseStatus getStatus() {
        return _status;
    }

    public void setStatus(ExtensionResponseStatus inStatus) {
        _status = inStatus;
    }
}
