// Stand-in for the host app's SDK: the host's background workers (service 7).
package tcs;

public class WorkerCenter extends ThreadPoolService {

    /** priority is an ordering hint of the host; every task starts at once here. */
    public void addTask(NamedTask task, int priority) {
        addTask(task, task.getName());
    }
}
