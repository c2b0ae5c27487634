package mao.filebrowses.operations;

/**
 * An operation starts as READY and run moves it to RUNNING, then COMPLETE or FAILED.
 */
public enum OperationState {

    READY,

    PREPARING,

    RUNNING,

    COMPLETE,

    /**
     * Something has gone wrong
     */
    FAILED

}
