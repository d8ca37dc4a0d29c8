package lists;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class ListUtils {
    /**
     * Returns a new list without repeated elements, in the order of their first occurrence.
     */
    public static List distinct(List list) {
        return new ArrayList(new LinkedHashSet(list));
    }

    private ListUtils() {}
}
