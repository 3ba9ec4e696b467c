/*
 * Sorts Params in place by name with an insertion sort: each item shifts left past larger names.
 * Equal names keep their order because the shift stops when compare returns 0.
 */
package app.game;

/** A stable insertion sort; CLDC has no Arrays.sort. */
public final class Sorter {
    public static void sort(Object[] array, ParamComparator comparator) {
        for (int i = 1; i < array.length; i++) {
            Object item = array[i];
            int j = i - 1;
            while (j >= 0 && comparator.compare(array[j], item) > 0) {
                array[j + 1] = array[j];
                j--;
            }
            array[j + 1] = item;
        }
    }
}
