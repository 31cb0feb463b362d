package DorsaRo;

/**
 * Holds where a label was found: its tab code, page and row.
 */
final class CharPosition {
    char tabCode;
    int page;
    int row;
}
