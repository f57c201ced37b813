// Stand-in for the host app's SDK: hands out the host's services by id.
package meri.pluginsdk;

public interface ServiceProvider {

    /** The service object for id (3 alarms, 4 threads, 5 network, 7 workers, 8 broadcasts, ...), or null. */
    Object getService(int id);
}
