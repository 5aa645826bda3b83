// Stand-in for the host platform's com.talbero.framework.util.context.factory.AbstractBeanFactoryPostInitializer: a plain shell holding only the members the module calls.
package com.talbero.framework.util.context.factory;

public class AbstractBeanFactoryPostInitializer {

    public void postInitialize(org.springframework.beans.factory.ListableBeanFactory a0) {}
}
