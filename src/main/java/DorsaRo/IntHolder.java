/*
 * Mutable int box, zero unless given a starting value.
 */
package DorsaRo;

final class IntHolder {
    int value;

    public IntHolder(final int val) {
        value = val;
    }

    public IntHolder() {
        value = 0;
    }
}
