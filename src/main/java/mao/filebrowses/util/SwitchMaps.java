package mao.filebrowses.util;

import mao.filebrowses.operations.OperationType;

/**
 * Switch table for operation types, indexed by type - 1: 1 for extracting, 2 for creating an
 * archive, 0 for the others.
 */
public final class SwitchMaps {
    public static final int[] TYPES = new int[OperationType.OPEN_URI];

    static {
        TYPES[OperationType.EXTRACT - 1] = 1;
        TYPES[OperationType.ARCHIVE - 1] = 2;
    }
}
