/*
 * Removal keeps the used pairs packed at the front of entries.
 */
package collection;

/**
 * Keys and values stored in pairs in one array: entry i has its key at 2i and its value at 2i+1.
 */
public class ArrayTable {
    public Object[] entries;
    /** The number of pairs. */
    public int size;

    /** Removes pair index, moves the later pairs up and clears the freed slots. */
    public void removeAt(int index) {
        // Counts slots, not pairs: with size 3, removeAt(0) copies four slots down by two and
        // nulls slots 4 and 5.
        int later = (size - index - 1) << 1;
        System.arraycopy(entries, (index + 1) << 1, entries, index << 1, later);
        size--;
        entries[size << 1] = null;
        entries[(size << 1) + 1] = null;
    }
}
