/*
 * Callback with one no-argument method announcing that some data changed.
 */
package alice;

public interface DataChangeListener {

	void onDataChange();

}
