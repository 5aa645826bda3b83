/*
 * Compiles caller-supplied Groovy into a class that implements IGroovyRoadInterceptor, makes a new
 * instance, and runs it against a transaction holder and unit bean, logging START and END lines
 * around the call. The class is fetched from a GroovyClassCache whose preamble and postamble are
 * set by setGroovyClassCache, so that setter must run before invoke or validateGroovyActionCode.
 */
package com.talbero.road.business.workflow;

import com.talbero.argo.business.api.GroovyApi;
import com.talbero.argo.business.event.groovy.GroovyClassCache;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.road.business.api.GroovyRoadApi;

import org.apache.log4j.Logger;

public class GroovyRoadHandler implements IGroovyRoadHandler {

	/**
	 * Together with POSTAMBLE this opens an Interceptor class and its intercept method, then
	 * closes both, so the Groovy code supplied to invoke is the method body with inDao, inUnitBean
	 * and api in scope.
	 */
	private static final String PREAMBLE = "import com.talbero.road.business.workflow.*;\n"
			+ "import com.talbero.road.business.api.GroovyRoadApi;\n"
			+ "public class Interceptor implements IGroovyRoadInterceptor {\n"
			+ "public void intercept("
			+ "TransactionAndVisitHolder inDao,"
			+ "IUnitBean inUnitBean, " + "GroovyRoadApi api) {\n";

	private static final String POSTAMBLE = "\n}\n}";


	@Override
	public void invoke(String inGroovyCode, TransactionAndVisitHolder inDao,
			IUnitBean inUnitBean) {

		// Get the interceptor
		IGroovyRoadInterceptor interceptor;
		try {
			Class groovyClass = _cache.getGroovyClass(inGroovyCode);
			// A fresh instance on each call, so interceptors share no field state between
			// invocations.
			interceptor = (IGroovyRoadInterceptor) groovyClass.newInstance();
		} catch (Exception e) {
			throw BizFailure.wrap(e);
		}

		// Time the intercept execution
		CodeTimer codeTimer = new CodeTimer(Logger.getLogger(this.getClass()));

		String className = interceptor.getClass().getSimpleName();
		String trigger = this.getClass().getSimpleName();
		// The task id falls back to an empty string when there is no holder or no gate task.
		String taskId = (inDao == null || inDao.getGateTask() == null) ? "" :  inDao.getGateTask().getId();
		GroovyApi.logCustomCodeExecution("START", className, trigger, taskId, null);
		interceptor.intercept(inDao, inUnitBean, new GroovyRoadApi());
		// This is reached only if intercept returns normally; an exception skips the END log line.
		GroovyApi.logCustomCodeExecution("END", className, trigger, taskId, codeTimer.getTotalMillis());
	}

	@Override
	public Class validateGroovyActionCode(String inGroovyCode) {
		return _cache.getGroovyClass(inGroovyCode);
	}

	private GroovyClassCache _cache;

	public void setGroovyClassCache(GroovyClassCache inCache) {
		_cache = inCache;
		// The preamble and postamble are set on the cache here, at injection time, before any
		// class is requested.
		_cache.setPreAmble(PREAMBLE);
		_cache.setPostAmble(POSTAMBLE);
	}

}
