// Stand-in for the host platform's bean registry: looks beans up by name in the one Spring application context of the process.
package com.talbero.framework.business;

import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.MetafieldDictionary;
import com.talbero.framework.persistence.HibernateApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Holds the application context built from the stand-in's own bean file (host-beans.xml: the host's
 * beans) and the module's bean files. {@link #initialise} builds (or rebuilds) it from given locations;
 * a lookup before that builds it from every bean file named *-beans.xml at the root of the class path.
 */
public final class Roastery {

    /** The stand-in's own bean file, always loaded first. */
    private static final String HOST_BEANS = "classpath:host-beans.xml";

    private static final String ALL_BEAN_FILES = "classpath*:*-beans.xml";

    private static final IMetafieldDictionary METAFIELD_DICTIONARY = new MetafieldDictionary();

    private static ConfigurableApplicationContext _context;

    private Roastery() {
    }

    /**
     * Closes the current context, if any, and builds a new one from host-beans.xml followed by the given
     * Spring resource locations (a plain name is a class path resource).
     */
    public static synchronized void initialise(String... inConfigLocations) {
        List<String> locations = new ArrayList<String>();
        locations.add(HOST_BEANS);
        if (inConfigLocations != null) {
            for (String location : Arrays.asList(inConfigLocations)) {
                if (location != null && !locations.contains(location)) {
                    locations.add(location);
                }
            }
        }
        build(locations.toArray(new String[locations.size()]));
    }

    /**
     * Closes the current context; the next lookup builds one again.
     */
    public static synchronized void reset() {
        if (_context != null) {
            ConfigurableApplicationContext context = _context;
            _context = null;
            context.close();
        }
    }

    public static Object getBean(String inBeanName) {
        return getContext().getBean(inBeanName);
    }

    /**
     * @return the persistence API (the process's one in-memory store)
     */
    public static HibernateApi getHibernateApi() {
        return HibernateApi.getInstance();
    }

    /**
     * @return the process's one metafield dictionary
     */
    public static IMetafieldDictionary getMetafieldDictionary() {
        return METAFIELD_DICTIONARY;
    }

    public static ListableBeanFactory getBeanFactory() {
        return getContext();
    }

    private static synchronized ConfigurableApplicationContext getContext() {
        if (_context == null) {
            build(ALL_BEAN_FILES);
        }
        return _context;
    }

    private static void build(String... inLocations) {
        reset();
        _context = new ClassPathXmlApplicationContext(inLocations);
    }
}
