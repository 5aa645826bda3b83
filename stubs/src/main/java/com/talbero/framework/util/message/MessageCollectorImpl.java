// Stand-in for the host platform's com.talbero.framework.util.message.MessageCollectorImpl: a plain shell holding only the members the module calls.
package com.talbero.framework.util.message;

public class MessageCollectorImpl {
}
