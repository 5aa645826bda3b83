// Stand-in for the host platform's com.talbero.extension.handler.AbstractExtensionResponse: a plain shell holding only the members the module calls.
package com.talbero.extension.handler;

public class AbstractExtensionResponse {
}
