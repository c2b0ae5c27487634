package mao.common.comparator;

import java.util.Comparator;

import org.tallafen.path.h;

public abstract class BaseComparator implements Comparator<h> {

    /**
     * Comparators print as their simple class name; subclasses append their own settings.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
