// Stand-in for the host platform's class path scanning: finds the concrete classes of a type in the loaded modules.
package com.talbero.framework.launch;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Lists the concrete top-level classes under a package that are of a given type. It loads each class (without
 * initialising it) rather than reading its bytes, so it takes any class file the JVM takes.
 */
public final class HostClassPathScanner {

    private HostClassPathScanner() {
    }

    public static List<String> findClassNames(String inBasePackage, Class<?> inType) {
        ClassLoader loader = HostClassPathScanner.class.getClassLoader();
        String path = inBasePackage.replace('.', '/');
        List<String> found = new ArrayList<String>();
        try {
            for (Resource resource : new PathMatchingResourcePatternResolver(loader).getResources("classpath*:" + path + "/**/*.class")) {
                String url = resource.getURL().toString();
                int start = url.lastIndexOf(path + "/");
                if (start < 0 || url.indexOf('$', start) >= 0) {
                    continue;
                }
                String className = url.substring(start, url.length() - ".class".length()).replace('/', '.');
                Class<?> type;
                try {
                    type = Class.forName(className, false, loader);
                } catch (Throwable e) {
                    continue;
                }
                if (inType.isAssignableFrom(type) && !type.isInterface() && !Modifier.isAbstract(type.getModifiers())
                        && !found.contains(className)) {
                    found.add(className);
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }
}
