/*
 * Stand-in for the work engine: runs workflows of one engine by template name. The templates are
 * read from the class-path resource conf/workengine/<engine name>.xml:
 *   <workengine name="E">
 *     <workflow name="W" type="T" if="VAR=V1,V2"><task class="a.b.MyTask"/> ...</workflow>
 * (type and if optional: with if, the tasks run only when the message's template variable VAR
 * is one of the values; otherwise the workflow ends at once, successfully)
 *   </workengine>
 * A workflow runs its tasks in order, each a new instance of the named com.adventnet.workengine.task.Task,
 * with a TaskContext over the message's ObjectStore; a task that throws ends the workflow.
 * executeWorkFlow(message) runs in the caller's thread inside a JTA transaction (java:/TransactionManager;
 * the caller's own transaction is joined when there is one); the forms with a result listener run on
 * their own thread and tell the listener when the workflow ends.
 */
package com.adventnet.workengine;

import com.adventnet.workengine.message.WorkFlowMessage;
import com.adventnet.workengine.scheduler.Scheduler;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.internal.TaskContext;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.TransactionManager;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WorkEngine {
    private static final Logger LOG = Logger.getLogger(WorkEngine.class.getName());

    private final String name;
    private final Map<String, List<String>> workflows = new LinkedHashMap<>();
    private Scheduler scheduler;

    public WorkEngine(String name) throws WorkEngineException {
        this.name = name;
        URL url = WorkEngine.class.getClassLoader().getResource("conf/workengine/" + name + ".xml");
        if (url == null) {
            throw new WorkEngineException("no workflow definitions for the work engine " + name);
        }
        try (InputStream in = url.openStream()) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            NodeList flows = root.getElementsByTagName("workflow");
            for (int i = 0; i < flows.getLength(); i++) {
                Element flow = (Element) flows.item(i);
                List<String> tasks = new ArrayList<>();
                NodeList ts = flow.getElementsByTagName("task");
                for (int j = 0; j < ts.getLength(); j++) {
                    tasks.add(((Element) ts.item(j)).getAttribute("class"));
                }
                workflows.put(flow.getAttribute("name"), tasks);
                types.put(flow.getAttribute("name"), flow.getAttribute("type"));
                conditions.put(flow.getAttribute("name"), flow.getAttribute("if"));
            }
        } catch (Exception e) {
            throw new WorkEngineException("cannot read the workflow definitions of " + name, e);
        }
    }

    public String getName() {
        return name;
    }

    private final Map<String, String> types = new LinkedHashMap<>();
    private final Map<String, String> conditions = new LinkedHashMap<>();

    private boolean applies(WorkFlowMessage message) {
        String condition = conditions.get(message.getWorkFlowName());
        if (condition == null || condition.isEmpty()) {
            return true;
        }
        String[] parts = condition.split("=", 2);
        return java.util.Arrays.asList(parts[1].split(",")).contains(String.valueOf(message.getTemplateVariable(parts[0].trim())));
    }

    /** The names of the workflow templates of that type, in definition order. */
    public List getWorkFlowNamesByType(String type) throws WorkEngineException {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, String> e : types.entrySet()) {
            if (type.equals(e.getValue())) {
                names.add(e.getKey());
            }
        }
        return names;
    }

    public boolean hasWorkFlow(String template) {
        return workflows.containsKey(template);
    }

    public void initWorkFlowMessage(String template, WorkFlowMessage message) throws WorkEngineException {
        if (!workflows.containsKey(template)) {
            throw new WorkEngineException("no workflow template " + template + " in the work engine " + name);
        }
        message.setWorkFlowName(template);
    }

    public WorkFlowMessage executeWorkFlow(WorkFlowMessage message) throws WorkFlowExecutionException {
        Throwable failure = run(message, true);
        if (failure != null) {
            throw new WorkFlowExecutionException("workflow " + message.getWorkFlowName() + " failed", failure);
        }
        return message;
    }

    public void executeWorkFlow(WorkFlowMessage message, WorkFlowResultListener listener) throws WorkEngineException {
        start(message, listener, true);
    }

    public void executeWorkFlowWithoutTransaction(WorkFlowMessage message, WorkFlowResultListener listener) throws WorkEngineException {
        start(message, listener, false);
    }

    public synchronized Scheduler getScheduler(int type) {
        if (scheduler == null) {
            scheduler = new Scheduler(this);
        }
        return scheduler;
    }

    private void start(WorkFlowMessage message, WorkFlowResultListener listener, boolean transaction) throws WorkEngineException {
        check(message);
        Thread t = new Thread(() -> {
            Throwable failure = run(message, transaction);
            if (listener != null) {
                listener.notifyListener(new WorkFlowEvent(message, failure));
            }
        }, name + ":" + message.getWorkFlowName());
        t.setDaemon(true);
        t.start();
    }

    private void check(WorkFlowMessage message) throws WorkEngineException {
        if (message.getWorkFlowName() == null || !workflows.containsKey(message.getWorkFlowName())) {
            throw new WorkEngineException("the message names no workflow template of " + name + ": " + message.getWorkFlowName());
        }
    }

    /** Runs the workflow's tasks; returns the failure, or null. */
    private Throwable run(WorkFlowMessage message, boolean transaction) {
        try {
            check(message);
        } catch (WorkEngineException e) {
            return e;
        }
        TransactionManager tm = null;
        boolean began = false;
        try {
            if (transaction) {
                tm = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
                if (tm.getStatus() == Status.STATUS_NO_TRANSACTION) {
                    tm.begin();
                    began = true;
                }
            }
            TaskContext context = new TaskContext(message);
            for (String taskClass : applies(message) ? workflows.get(message.getWorkFlowName()) : new ArrayList<String>()) {
                Task task = (Task) Class.forName(taskClass).getDeclaredConstructor().newInstance();
                task.executeTask(context);
            }
            if (began) {
                tm.commit();
            }
            return null;
        } catch (Throwable e) {
            LOG.log(Level.INFO, "workflow " + message.getWorkFlowName() + " failed", e);
            if (began) {
                try {
                    if (tm.getStatus() != Status.STATUS_NO_TRANSACTION) {
                        tm.rollback();
                    }
                } catch (Exception r) {
                    LOG.log(Level.WARNING, "rollback failed", r);
                }
            }
            return e;
        }
    }
}
