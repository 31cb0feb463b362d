package DorsaRo;

/**
 * Holds a symbol together with its start and end positions.
 */
final class CharPosition {
    char symbol;
    int startPos;
    int endPos;
}
