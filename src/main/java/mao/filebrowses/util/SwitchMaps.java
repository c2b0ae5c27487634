package mao.filebrowses.util;

/**
 * Holds no members.
 */
public final class SwitchMaps {
}
