// Stand-in for the host platform's com.talbero.framework.util.message.MessageCollectorImpl: the plain message collector the module creates directly.
package com.talbero.framework.util.message;

public class MessageCollectorImpl extends DefaultMessageCollector {
}
