// Stand-in for the host platform's com.talbero.argo.business.ArgoDatabasePurgeBean: makes the archive copies of purged entities (a plain shell for the rest of the members the module calls).
package com.talbero.argo.business;

public class ArgoDatabasePurgeBean {

    public static com.talbero.argo.business.model.ArchiveLocPosition cloneArchiveObject(com.talbero.argo.business.model.LocPosition a0) { return null; }

    public static java.lang.Object cloneArchiveObject(com.talbero.inventory.business.imdg.Hazards a0) { return null; }

    public static java.lang.Object cloneArchiveObject(com.talbero.inventory.business.units.ImportDeliveryOrder a0) { return null; }

    public static com.talbero.inventory.business.units.ArchiveUnitEquipDamages cloneArchiveObject(com.talbero.inventory.business.units.UnitEquipDamages a0) { return null; }

    /**
     * Makes the archive copy of an archiveable entity: a new instance of its archive class whose "setArX"
     * setters get the entity's "getX" values (null values are left unset); the archive's own key stays
     * unset and its "...OriginalGkey" gets the entity's key. An archive that has a life cycle is then told
     * of the entity it was made from. The copy is not saved.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cloneArchiveObject(java.lang.Object a0) {
        if (a0 == null) {
            return null;
        }
        Object archive;
        try {
            archive = ((com.talbero.framework.persistence.IArchiveable) a0).getArchiveClass().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't make the archive of " + a0, e);
        }
        java.io.Serializable key = ((com.talbero.framework.persistence.Entity) a0).getPrimaryKey();
        // the setters of the archive class and its bases, protected ones too (the host copies the mapped properties)
        java.util.List<java.lang.reflect.Method> setters = new java.util.ArrayList<java.lang.reflect.Method>();
        for (Class c = archive.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            setters.addAll(java.util.Arrays.asList(c.getDeclaredMethods()));
        }
        for (java.lang.reflect.Method setter : setters) {
            String name = setter.getName();
            if (!name.startsWith("setAr") || name.length() == 5 || setter.getParameterTypes().length != 1
                    || java.lang.reflect.Modifier.isPrivate(setter.getModifiers()) || java.lang.reflect.Modifier.isStatic(setter.getModifiers())) {
                continue;
            }
            setter.setAccessible(true);
            String property = name.substring(5);
            Object value;
            try {
                java.lang.reflect.Method getter = a0.getClass().getMethod("get" + property);
                value = getter.invoke(a0);
                if (property.endsWith("Gkey") && value != null && value.equals(key)) {
                    // the entity's own key: the archive has a key of its own
                    continue;
                }
            } catch (NoSuchMethodException e) {
                if (!property.endsWith("OriginalGkey")) {
                    continue;
                }
                value = key;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't read " + property + " of " + a0, e);
            }
            Class type = setter.getParameterTypes()[0];
            if (value == null || !type.isPrimitive() && !type.isInstance(value)) {
                continue;
            }
            try {
                setter.invoke(archive, value);
            } catch (IllegalArgumentException e) {
                // a primitive of another kind than the value: not this property's setter
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        if (archive instanceof com.talbero.framework.persistence.IArchiveLifeCycle) {
            ((com.talbero.framework.persistence.IArchiveLifeCycle) archive).onArchive((com.talbero.framework.persistence.HibernatingEntity) a0);
        }
        return (T) archive;
    }

    public static java.lang.Object deleteEntities(com.talbero.framework.portal.UserContext a0, java.lang.String a1, java.lang.Long[] a2, long a3, java.lang.Object a4, java.lang.String a5, java.util.Map a6) { return null; }

    public static java.lang.String prependFlexLabel(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) { return null; }

    public static java.lang.String prependFlexLabel(com.talbero.framework.metafields.MetafieldId a0, java.util.Date a1) { return null; }

    public void purgeDatabaseWithoutJobContext(com.talbero.framework.portal.UserContext a0, java.lang.Object a1, java.lang.Object a2) {}
}
