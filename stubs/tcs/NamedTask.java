// Stand-in for the host app's SDK: a task with a name, for WorkerCenter.
package tcs;

public interface NamedTask extends Runnable {

    String getName();
}
