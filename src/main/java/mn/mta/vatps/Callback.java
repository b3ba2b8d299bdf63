/*
 * Generic one-method callback through which a value of type T is handed back.
 */
package mn.mta.vatps;

public interface Callback<T> {

    void callback(T o);
}
