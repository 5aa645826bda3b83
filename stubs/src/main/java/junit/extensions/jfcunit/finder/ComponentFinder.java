// Stand-in for the host platform's junit.extensions.jfcunit.finder.ComponentFinder: a plain shell holding only the members the module calls.
package junit.extensions.jfcunit.finder;

public class ComponentFinder {

    public ComponentFinder(java.lang.Class<javax.swing.JTabbedPane> a0) {
        }
}
