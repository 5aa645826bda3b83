// Stand-in for the host platform's com.talbero.framework.ulc.server.context.UlcRequestContextFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.context;

public class UlcRequestContextFactory {

    public static com.talbero.framework.ulc.server.context.UlcRequestContext currentUlcRequestContext() { return null; }

    public com.talbero.framework.ulc.server.context.UlcRequestContext getUlcRequestContext() { return null; }

    public static com.talbero.framework.ulc.server.context.UlcRequestContextFactory getUlcRequestContextFactory() { return null; }
}
