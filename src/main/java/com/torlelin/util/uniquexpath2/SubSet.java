/*
 * Views the list elements picked by a bit mask as a read-only set, where bit i selects list
 * element i; the list reference is stored, not copied, so each read goes to that list.
 */
package com.torlelin.util.uniquexpath2;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

/**
 * An unmodifiable set representation built from a list of elements:
 * an element is present in a set iff corresponding bit is set.
 */
class SubSet <E> extends AbstractSet <E> {
    private final List <E> elements;
    private final int mask;

    public SubSet(List <E> elements, int mask) {
        this.elements = elements;
        this.mask = mask;
    }

    @Override public void forEach(Consumer <? super E> action) {
        // Visits set bits from lowest to highest, clearing each one after reading its index; for
        // mask 0b101 this yields element 0, then element 2.
        for (int remainingBits = mask; remainingBits != 0; ) {
            final int index = Integer.numberOfTrailingZeros(remainingBits);
            remainingBits &= ~(1 << index);
            action.accept(elements.get(index));
        }
    }

    @Override public Iterator <E> iterator() {
        return new Iterator <E>() {
            private int remainingBits = mask;

            @Override public boolean hasNext() {
                return remainingBits != 0;
            }

            @Override public E next() {
                final int index = Integer.numberOfTrailingZeros(remainingBits);
                // numberOfTrailingZeros returns 32 only once every bit is cleared, which marks the
                // end of iteration.
                if (index == Integer.SIZE) {
                    throw new NoSuchElementException();
                }
                remainingBits &= ~(1 << index);
                return elements.get(index);
            }
        };
    }

    @Override public int size() {
        return Integer.bitCount(mask);
    }
}
