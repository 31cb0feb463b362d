package DorsaRo;

/**
 * Bit-mask tables, least significant bit first: bit i is 1 << i. TL50.main also finds the install
 * folder through this class's own file.
 */
final class BitOps {
    int[] bitMask = {1, 2, 4, 8, 16, 32, 64, 128};
    int[] masks = {1, 2, 4, 8, 16, 32, 64, 128};
    int[] setMask = {1, 2, 4, 8, 16, 32, 64, 128};
    /**
     * clearMask[i] is setMask[i] inverted, so x & clearMask[i] clears bit i and keeps the other
     * bits.
     */
    int[] clearMask = {~1, ~2, ~4, ~8, ~16, ~32, ~64, ~128};
}
