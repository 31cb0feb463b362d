package DorsaRo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The undo ring that the ladder editor's Undo rests on. */
public class CircularHistoryTest {

    @Test
    public void undoReadsBackNewestFirstAndKeepsNineAfterWrap() {
        CircularHistory h = new CircularHistory();
        for (int i = 0; i < 12; i++) {
            h.push("line" + i, i, (byte) 1);
        }
        // ten slots, head the next write: the ring keeps the nine newest (3..11)
        assertEquals(2, h.head);
        assertEquals(3, h.tail);
        int read = 0;
        while (h.head != h.tail) {
            if (--h.head < 0) {
                h.head = 9;
            }
            assertEquals("line" + (11 - read), h.texts[h.head]);
            assertEquals(11 - read, h.values[h.head]);
            assertEquals(1, h.currentKind());
            read++;
        }
        assertEquals(9, read);
    }
}
