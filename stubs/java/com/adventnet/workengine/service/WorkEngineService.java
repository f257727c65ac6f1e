/*
 * Stand-in for the work engine service bound in JNDI under "WorkEngineService": hands out the work
 * engines by name (each reads its workflow definitions, see WorkEngine); start(names) also arms the
 * stored schedules of those engines.
 */
package com.adventnet.workengine.service;

import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkEngineException;
import java.util.HashMap;
import java.util.Map;

public class WorkEngineService {
    private final Map<String, WorkEngine> engines = new HashMap<>();

    public synchronized WorkEngine getWorkEngine(String name) throws WorkEngineException {
        WorkEngine engine = engines.get(name);
        if (engine == null) {
            engine = new WorkEngine(name);
            engines.put(name, engine);
        }
        return engine;
    }

    /** Creates the named engines and arms the schedules stored for them. */
    public void start(String... names) throws Exception {
        for (String name : names) {
            getWorkEngine(name).getScheduler(1).start();
        }
    }

    public synchronized void stop() {
        for (WorkEngine engine : engines.values()) {
            engine.getScheduler(1).stop();
        }
        engines.clear();
    }
}
