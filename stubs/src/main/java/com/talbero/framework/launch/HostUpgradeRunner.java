// Stand-in for the host platform's upgrade runner: finds the loaded modules' upgrade actions and runs each one's task in build-number order.
package com.talbero.framework.launch;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.DatabaseHelper;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * The store is new, so every action runs, lowest build number first. An action that is a bean is taken
 * from the bean context, any other is made by its no-argument constructor. Their database helper is the stand-in's
 * DatabaseHelper, which runs no SQL. One line is printed per action: its build number, class and outcome (its
 * messages, "ran nothing" with what it would have run on the SQL database, or the exception it threw).
 */
public class HostUpgradeRunner {

    private static final String MODULES_PACKAGE = "com.talbero";

    private final PrintStream _out;

    public HostUpgradeRunner(PrintStream inOut) {
        _out = inOut;
    }

    /**
     * @return the actions run, in the order they ran
     */
    public List<AbstractUpgradeAction> runAll() {
        List<AbstractUpgradeAction> actions = findActions();
        // the actions' access to the host's database (the stand-in's store is in memory: it runs no SQL)
        AbstractUpgradeAction._dbHelper = new DatabaseHelper();
        for (AbstractUpgradeAction action : actions) {
            String name = action.getBuildNumber() + " " + action.getClass().getSimpleName();
            try {
                MessageCollector mc = action.upgradeTask();
                if (mc == null || !mc.containsMessage()) {
                    _out.println(name + ": done");
                } else {
                    _out.println(name + ": done with messages");
                    for (Object o : mc.getMessages()) {
                        UserMessage message = (UserMessage) o;
                        _out.println("  " + message.getSeverity() + " " + message.getMessageKey()
                                + (message.getParms() == null ? "" : " " + Arrays.asList(message.getParms())));
                    }
                }
            } catch (RuntimeException e) {
                Throwable noDatabase = e;
                while (noDatabase != null && !(noDatabase instanceof DatabaseHelper.NoDatabase)) {
                    noDatabase = noDatabase.getCause();
                }
                _out.println(name + ": " + (noDatabase != null ? noDatabase.getMessage() : "failed: " + e));
            }
        }
        return actions;
    }

    /**
     * @return the upgrade actions of the loaded modules, by build number
     */
    public List<AbstractUpgradeAction> findActions() {
        List<AbstractUpgradeAction> actions = new ArrayList<AbstractUpgradeAction>();
        for (String className : HostClassPathScanner.findClassNames(MODULES_PACKAGE, AbstractUpgradeAction.class)) {
            Class<?> type;
            try {
                type = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            Object bean = null;
            for (String name : Roastery.getBeanFactory().getBeanDefinitionNames()) {
                try {
                    if (Roastery.getBeanFactory().getType(name) == type) {
                        bean = Roastery.getBean(name);
                    }
                } catch (RuntimeException e) {
                    // a bean of a part that is not loaded
                }
            }
            actions.add((AbstractUpgradeAction) (bean != null ? bean : BeanUtils.instantiateClass(type)));
        }
        Collections.sort(actions, new Comparator<AbstractUpgradeAction>() {
            @Override
            public int compare(AbstractUpgradeAction inA, AbstractUpgradeAction inB) {
                return inA.getBuildNumber().compareTo(inB.getBuildNumber());
            }
        });
        return actions;
    }
}
