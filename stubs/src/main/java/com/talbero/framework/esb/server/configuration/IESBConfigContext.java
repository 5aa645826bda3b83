// Stand-in for the host platform's com.talbero.framework.esb.server.configuration.IESBConfigContext: a plain shell holding only the members the module calls.
package com.talbero.framework.esb.server.configuration;

public class IESBConfigContext {
}
