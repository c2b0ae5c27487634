/*
 * Supplies a password on request, for archives that need one.
 */
package mao.archive.fs;

public interface PasswordSource {
    public String getPassword();
}
