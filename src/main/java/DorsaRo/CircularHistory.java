/*
 * A ten-slot ring of text, value and kind triples. Each push writes at head and wraps, and tail
 * moves on whenever head catches it, so the live entries from tail up to head number at most nine.
 */
package DorsaRo;

final class CircularHistory
{
    String[] texts;
    int[] values;
    private byte[] kinds;
    int head;
    int tail;
    
    CircularHistory() {
        this.texts = new String[10];
        this.values = new int[10];
        this.kinds = new byte[10];
        this.head = 0;
        this.tail = 0;
    }
    
    final void push(final String text, final int value, final byte kind) {
        this.texts[this.head] = text;
        this.values[this.head] = value;
        this.kinds[this.head] = kind;
        if (++this.head >= 10) {
            this.head = 0;
        }
        // when full, the oldest entry is dropped
        if (this.head == this.tail && ++this.tail >= 10) {
            this.tail = 0;
        }
    }
    
    final byte currentKind() {
        // Reads the slot at head, which the next push overwrites and which lies outside the live
        // range; when nothing has been pushed yet it is the default zero.
        return this.kinds[this.head];
    }
}
