/*
 * Holds an array of six int slots, all zero at first.
 */
package DorsaRo;

final class IntSlots
{
    int[] slots;
    
    IntSlots(final DisplayModel displayModel) {
        super();
        this.slots = new int[6];
    }
}
