/*
 * Walks a collection and yields only the items of the given type. It always reads one matching
 * item ahead, so hasNext can answer without consuming anything.
 */
package renretia.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the items of a collection that are instances of a type, in the collection's order.
 */
public class TypeIterator<T> implements Iterator<T> {

    private final Iterator<?> items;
    private final Class<T> type;
    private T next;

    public TypeIterator(Collection<?> items, Class<T> type) {
        this.items = items.iterator();
        this.type = type;
        advance();
    }

    private void advance() {
        next = null;
        // A null item never matches, because isInstance is false for null, so a null next means
        // the items are used up.
        while (next == null && items.hasNext()) {
            Object item = items.next();
            if (type.isInstance(item)) {
                next = type.cast(item);
            }
        }
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    public T next() {
        if (next == null) {
            throw new NoSuchElementException();
        }
        T item = next;
        advance();
        return item;
    }
}
