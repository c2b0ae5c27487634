package org.tallafen.path;

/** The file systems' logger; it records nothing. */
public final class DebugLog {
    public static final DebugLog INSTANCE = new DebugLog();

    private DebugLog() {
    }
}
