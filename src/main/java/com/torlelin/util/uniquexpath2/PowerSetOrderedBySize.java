package com.torlelin.util.uniquexpath2;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Creates a power set of a given set.
 * <p>
 * Since short subsets are tested first, it can be terminated sooner rather than later.
 */
public class PowerSetOrderedBySize <E> extends AbstractSet<Set<E>> {
    /**
     * The max number of elements so that powerSet is representable as a valid Java object.
     */
    public static final int MAX_INPUT_SIZE = 30;

    /**
     * List order fixes the bit mapping: bit i of a subset mask selects elements.get(i).
     */
    private final List<E> elements;

    public PowerSetOrderedBySize(final Set<E> inputSet) {
        if (inputSet.size() > MAX_INPUT_SIZE)
            throw new IllegalArgumentException("Too many elements to create power set: " + inputSet.size() + " > " + MAX_INPUT_SIZE);

        elements = new ArrayList<>(inputSet);
    }

    /**
     * The list is kept as given, not copied, so later changes to it show up in every subset.
     * Duplicates are only caught when assertions are enabled.
     */
    public PowerSetOrderedBySize(final List<E> inputSet) {
        if (inputSet.size() > MAX_INPUT_SIZE)
            throw new IllegalArgumentException("Too many elements to create power set: " + inputSet.size() + " > " + MAX_INPUT_SIZE);
        assert new HashSet<>(inputSet).size() == inputSet.size() : "Elements should be unique";

        elements = inputSet;
    }

    @Override
    public boolean isEmpty() {
        return elements.isEmpty();
    }

    @Override public int size() {
        // The empty subset is excluded, so n elements give 2^n - 1 subsets; for example, 3 gives
        // 7. At MAX_INPUT_SIZE this is 2^30 - 1, which still fits an int.
        return (1 << elements.size()) - 1;
    }

    @Override public Iterator<Set<E>> iterator() {
        return new Iterator<Set<E>>() {
            private final int size = 1 << elements.size();
            private int next = 1;
            // mask has its lowest k bits set and is the first pattern of size k; next is the
            // pattern to return now.
            private int mask = 1;

            @Override public boolean hasNext() {
                // Iteration ends once mask needs more bits than there are elements. An empty list
                // gives size 1, so there is nothing to return.
                return mask < size;
            }

            @Override public Set<E> next() {
                if (mask < size) {
                    final Set<E> result = new SubSet<>(elements, next);

                    // next bit pattern with the same number of set bits
                    final int u = next & -next;
                    final int v = u + next;
                    assert v != 0;
                    // This step advances to the next larger pattern with the same number of bits.
                    // For example, next=0b011 gives u=1, v=0b100, (v^next)/u=7, 7>>2=1, so
                    // next=0b101.
                    next = v + (((v ^ next) / u) >> 2);

                    // Every pattern of this size is used up, so restart at the smallest pattern
                    // with one more bit. With 3 elements, mask reaches 0b1111, which is at least
                    // size 8, and hasNext turns false.
                    if (next >= size) {
                        // restart with the next mask size
                        mask = (mask << 1) | 1;
                        next = mask;
                    }

                    return result;
                }
                throw new NoSuchElementException();
            }
        };
    }
}
