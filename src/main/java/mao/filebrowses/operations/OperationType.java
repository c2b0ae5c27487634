package mao.filebrowses.operations;

/**
 * The kind of an operation, returned by Operation.getType; values start at 1 so they can
 * index a switch table as type - 1.
 */
public final class OperationType {
    /**
     * Values stay consecutive from 1, so COPY maps to slot 0 in a table indexed by type - 1.
     */
    public static final int COPY = 1;
    public static final int MOVE = 2;
    public static final int DELETE = 3;
    public static final int EXTRACT = 4;
    public static final int ARCHIVE = 5;
    public static final int PROPERTIES = 6;
    public static final int CLOSE_ARCHIVE = 7;
    /**
     * OPEN_URI is the highest value, so such a table needs 8 slots.
     */
    public static final int OPEN_URI = 8;

    private OperationType() {
    }
}
