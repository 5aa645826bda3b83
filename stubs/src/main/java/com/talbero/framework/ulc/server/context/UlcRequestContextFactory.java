// Stand-in for the host platform's com.talbero.framework.ulc.server.context.UlcRequestContextFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.context;

/** Gives the request context of the current ULC session. */
public class UlcRequestContextFactory {

    private static final UlcRequestContextFactory INSTANCE = new UlcRequestContextFactory();

    private UlcRequestContext _current = new UlcRequestContext();

    public static UlcRequestContextFactory getUlcRequestContextFactory() { return INSTANCE; }

    public static UlcRequestContext currentUlcRequestContext() { return INSTANCE.getUlcRequestContext(); }

    public UlcRequestContext getUlcRequestContext() { return _current; }

    public void setUlcRequestContext(UlcRequestContext inContext) { _current = inContext; }
}
