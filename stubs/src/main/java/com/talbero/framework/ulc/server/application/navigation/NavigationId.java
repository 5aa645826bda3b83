// Stand-in for the host platform's com.talbero.framework.ulc.server.application.navigation.NavigationId: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.navigation;

/** The id of a navigation (menu) node: one instance per name. */
public final class NavigationId implements java.io.Serializable {

    public static com.talbero.framework.ulc.server.application.navigation.NavigationId getInstance(java.lang.String a0) {
        if (a0 == null) {
            return null;
        }
        NavigationId id = IDS.get(a0);
        if (id == null) {
            id = new NavigationId(a0);
            NavigationId known = IDS.putIfAbsent(a0, id);
            if (known != null) {
                id = known;
            }
        }
        return id;
    }

    private NavigationId(java.lang.String inName) {
        _name = inName;
    }

    public java.lang.String getName() { return _name; }

    @Override
    public boolean equals(java.lang.Object inOther) {
        return inOther instanceof NavigationId && _name.equals(((NavigationId) inOther)._name);
    }

    @Override
    public int hashCode() { return _name.hashCode(); }

    @Override
    public java.lang.String toString() { return _name; }

    private final java.lang.String _name;

    private static final java.util.concurrent.ConcurrentMap<java.lang.String, NavigationId> IDS =
            new java.util.concurrent.ConcurrentHashMap<java.lang.String, NavigationId>();
}
