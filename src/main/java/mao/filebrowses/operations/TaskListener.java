/*
 * Callbacks fired when an operation of type T starts and ends.
 */
package mao.filebrowses.operations;

public interface TaskListener<T extends Operation> {

    void onStart(T operation);

    void onEnd(T operation);
}
