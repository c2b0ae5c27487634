/*
 * Gives each comparator subclass a toString of its simple class name.
 */
package mao.common.comparator;

import java.util.Comparator;

public abstract class BaseComparator implements Comparator {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
