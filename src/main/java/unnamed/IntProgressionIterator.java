package unnamed;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends kotlin.collections.IntIterator {
    private final int step;
    private final int last;
    private boolean hasMore;
    private int next;


    /**
     * Iterates from {@code first} towards {@code last} by {@code step}.
     * The progression ends only when an element equals {@code last}, so {@code last}
     * must be an element that the progression actually reaches.
     *
     * @param first the first element of the progression
     * @param last the last element of the progression
     * @param step the difference between two successive elements
     */

    public IntProgressionIterator(int first, int last, int step) {

        this.step = step;
        this.last = last;

        // True when first already lies past last in the step's direction, e.g. first 5, last 1,
        // step 1, so the progression is empty.
        boolean boolean_var;
        if (step > 0)
            boolean_var = (first > last);
        else
            boolean_var = (first < last);

        hasMore = !boolean_var;
        // For an empty progression next is set to last, so the first nextInt takes the equality
        // branch and throws.
        next = boolean_var ? last : first;
    }


    /**
     * Returns the current element and advances by the step.
     *
     * @return the current element
     * @throws NoSuchElementException if the last element was already returned
     */

    @Override
    public int nextInt() {

        int last = this.last;
        int next = this.next;

        // Reaching last clears hasMore instead of adding the step, so next is never advanced past
        // last. Example: first 1, last 7, step 3 gives 1, 4, 7.
        if (next == last) {

            if (!hasMore) {
                throw new NoSuchElementException();
            }

            hasMore = false;
        } else {
            this.next = step + next;
        }

        return next;
    }


    /**
     * @return {@code true} if there is a next element, otherwise {@code false}
     */

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }

}
