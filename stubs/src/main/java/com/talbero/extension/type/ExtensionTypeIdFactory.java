// Stand-in for the host platform's com.talbero.extension.type.ExtensionTypeIdFactory: the extension type ids by name.
package com.talbero.extension.type;

public class ExtensionTypeIdFactory {

    private static final java.util.Map<java.lang.String, com.talbero.extension.type.IExtensionTypeId> IDS =
            new java.util.concurrent.ConcurrentHashMap<java.lang.String, com.talbero.extension.type.IExtensionTypeId>();

    /**
     * @return the one extension type id of that name; its type id is the name
     */
    public static com.talbero.extension.type.IExtensionTypeId valueOf(final java.lang.String a0) {
        com.talbero.extension.type.IExtensionTypeId id = IDS.get(a0);
        if (id == null) {
            id = new com.talbero.extension.type.IExtensionTypeId() {
                @Override
                public java.lang.String getTypeId() {
                    return a0;
                }

                @Override
                public java.lang.String toString() {
                    return a0;
                }
            };
            IDS.put(a0, id);
        }
        return id;
    }
}
