// Stand-in for the host platform's database purge job: runs each module purge manager's queries and purges what they find, archiving first what asks to be archived.
package com.talbero.framework.launch;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.model.AbstractPurgeManager;
import com.talbero.framework.business.model.PurgeQuery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purge managers are the beans that are AbstractPurgeManagers. Each query runs in its own transaction,
 * marked as coming from the purge job: every entity it finds that is still stored is copied to its archive
 * when it is archiveable and asks for it, then purged, and then its archive copy is saved. One line is printed per query
 * that found something: its name, how many it purged and archived.
 */
public class HostPurgeRunner {

    private final PrintStream _out;
    private final UserContext _userContext;

    public HostPurgeRunner(PrintStream inOut, UserContext inUserContext) {
        _out = inOut;
        _userContext = inUserContext;
    }

    /**
     * @return the count of entities purged, by purge query name
     */
    public Map<String, Integer> runAll() {
        Map<String, Integer> purged = new LinkedHashMap<String, Integer>();
        long now = com.talbero.framework.util.time.TimeUtils.getCurrentTimeMillis();
        for (AbstractPurgeManager manager : findPurgeManagers()) {
            for (Map.Entry<String, PurgeQuery> query : manager.getPurgeQueries(_userContext, now).entrySet()) {
                purged.put(query.getKey(), purge(query.getKey(), query.getValue()));
            }
        }
        return purged;
    }

    private int purge(final String inName, final PurgeQuery inQuery) {
        final int[] counts = new int[2];
        MessageCollector mc = new PersistenceTemplate(_userContext).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                ContextHelper.setThreadDataSource(DataSourceEnum.PURGE_JOB);
                HibernateApi api = HibernateApi.getInstance();
                for (Object entity : api.findEntitiesByDomainQuery(inQuery.getDomainQuery())) {
                    HibernatingEntity he = (HibernatingEntity) entity;
                    if (api.get(he.getClass(), he.getPrimaryKey()) == null) {
                        // purged already, with an entity purged before it
                        continue;
                    }
                    Object archive = entity instanceof IArchiveable && ((IArchiveable) entity).doArchive()
                            ? ArgoDatabasePurgeBean.cloneArchiveObject(entity) : null;
                    he.purge();
                    counts[0]++;
                    // the copy is kept once the entity is purged (the store has no rollback)
                    if (archive != null) {
                        api.save(archive);
                        counts[1]++;
                    }
                }
            }
        });
        if (counts[0] > 0 || mc.containsMessage()) {
            _out.println(inName + ": purged " + counts[0] + ", archived " + counts[1]);
            for (Object o : mc.getMessages()) {
                UserMessage message = (UserMessage) o;
                _out.println("  " + message.getSeverity() + " " + message.getMessageKey()
                        + (message.getParms() == null ? "" : " " + Arrays.asList(message.getParms())));
            }
        }
        return counts[0];
    }

    private static List<AbstractPurgeManager> findPurgeManagers() {
        List<AbstractPurgeManager> managers = new ArrayList<AbstractPurgeManager>();
        for (String name : Roastery.getBeanFactory().getBeanDefinitionNames()) {
            Class<?> type;
            try {
                type = Roastery.getBeanFactory().getType(name);
            } catch (RuntimeException e) {
                // a bean of a part that is not loaded
                continue;
            }
            if (type != null && AbstractPurgeManager.class.isAssignableFrom(type)) {
                managers.add((AbstractPurgeManager) Roastery.getBean(name));
            }
        }
        return managers;
    }
}
