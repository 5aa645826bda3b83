// Stand-in for the host platform's com.talbero.framework.persistence.hibernate.AbstractSessionFactoryPostInitializer: a plain shell holding only the members the module calls.
package com.talbero.framework.persistence.hibernate;

public class AbstractSessionFactoryPostInitializer {

    public void postInitialize(org.springframework.beans.factory.ListableBeanFactory a0) {}
}
