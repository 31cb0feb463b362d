package DorsaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.IOException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's rules for PLC requests and replies, as PlcConnection applies them: the frame and
 * its checksum, what a reply must look like to be taken, and the split of a batch reply. The peer
 * is the stand-in server (stubs/PlcServer.java), started as in ControllerJobsTest.
 */
public class PlcFramingTest {
    /**
     * One StandIn process serves every test of the class; it starts before the first test and is
     * destroyed after the last.
     */
    static ControllerJobsTest.StandIn plc;

    @BeforeClass
    public static void startStandIn() throws IOException {
        plc = new ControllerJobsTest.StandIn();
    }

    @AfterClass
    public static void stopStandIn() {
        plc.process.destroy();
    }

    /**
     * Every window is disposed after each test so that a dialog left by one test is not matched by
     * the next.
     */
    @After
    public void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    public void requestIsAtNodeBodyXorChecksumAndStar() throws Exception {
        PlcConnection c = Ui.start().connection;
        // '@' ^ '0' ^ '1' ^ 'I' ^ 'R' = 0x5A
        assertEquals("@01IR5A*", c.buildCommand("IR", 1));
        // only the low byte of the node goes out: 0x12C is node 2C; '@' ^ '2' ^ 'C' ^ 'I' ^ 'R' = 0x2A
        assertEquals("@2CIR2A*", c.buildCommand("IR", 0x12C));
        // Node 10 goes out as "0A"; '@' ^ '0' ^ 'A' ^ 'R' ^ 'N' = 0x2D.
        assertEquals("checksum digits are upper-case hex", "@0ARN2D*", c.buildCommand("RN", 10));
        assertEquals("no node, no checksum", "IR*", c.buildCommand("IR", -1));
    }

    @Test
    public void replyLosesNodeAndChecksumButKeepsTheStar() throws Exception {
        PlcConnection c = Ui.start().connection;
        // The two checksum digits before '*' are dropped: '@' ^ '0' ^ '1' ^ 'I' ^ 'R' ^ '0' ^ '1'
        // = 0x5B.
        assertEquals("IR01*", c.unwrapResponse("@01IR015B*"));
        assertEquals("a bare reply stays as it is", "NOPLC", c.unwrapResponse("NOPLC"));
        // A reply no longer than the "@01" prefix, and a null reply, both give the empty string.
        assertEquals("", c.unwrapResponse("@01"));
        assertEquals("", c.unwrapResponse(null));
    }

    @Test
    public void aBareReplyCountsOnlyWithFiveCharacters() throws Exception {
        TL50 f = ControllerJobsTest.frame(plc);
        PlcConnection c = ControllerJobsTest.look(f, plc, "admin", "admin1");
        try {
            // the stand-in answers an unframed IR with "IR01": four characters are refused
            assertEquals("", c.receiveResponse("IR", 3));
            // a node the server does not have gets a 5-character bare status, which is taken
            assertEquals("NOPLC", c.receiveResponse(c.buildCommand("IR", 7), 3));
            // sendCommand's result has the same form as unwrapResponse's: no node, no checksum,
            // '*' kept.
            assertEquals("IR01*", c.sendCommand("IR"));
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void batchReplyIsSplitAtFormFeedsInRequestOrder() throws Exception {
        TL50 f = ControllerJobsTest.frame(plc);
        PlcConnection c = ControllerJobsTest.look(f, plc, "admin", "admin1");
        try {
            String[] requests = new String[5];
            String[] replies = new String[5];
            requests[0] = c.buildCommand("WI0003", 1);
            requests[1] = c.buildCommand("IR", 1);
            requests[2] = c.buildCommand("XA", 1);
            requests[3] = c.buildCommand("RN", 1);
            // Index 4 lies outside the batch range 0 to 3, so its slot must come back unchanged.
            replies[4] = "untouched";
            assertTrue(c.exchangeBatch(requests, replies, 0, 3));
            assertEquals("WI*", c.unwrapResponse(replies[0]));
            assertEquals("IR01*", c.unwrapResponse(replies[1]));
            assertTrue(replies[2], replies[2].startsWith("@01XAi0003"));
            assertEquals("RNFF*", c.unwrapResponse(replies[3]));
            assertEquals("untouched", replies[4]);
            // The form feed that separates replies must not stay in any reply.
            assertFalse(replies[2].indexOf('\f') >= 0);
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void aLockedDeviceTakesItsPasswordAndThenAnswersTheCommand() throws Exception {
        ControllerJobsTest.StandIn locked = new ControllerJobsTest.StandIn("-Dplc.devicePassword=4321");
        try {
            TL50 f = ControllerJobsTest.frame(locked);
            PlcConnection c = ControllerJobsTest.look(f, locked, "admin", "admin1");
            Ui.answer(Ui.titled(Resources.devicePasswordProtectedMessage), (NumberInputDialog d) -> Ui.enter(d.inputField, "4321"));
            assertEquals("the command's own reply, not the password refusal", "IR01*", c.sendCommand("IR"));
            assertEquals("RNFF*", c.sendCommand("RN"));
            c.disconnect();

            // the server stops while the password is asked: no reply, the prompt again, closed
            PlcConnection other = ControllerJobsTest.look(f, locked, "admin", "admin1");
            Ui.answer(Ui.titled(Resources.devicePasswordProtectedMessage), (NumberInputDialog d) -> {
                locked.process.destroy();
                // The process has to be gone before the password is entered, so that the password
                // gets no reply.
                Ui.waitFor(() -> !locked.process.isAlive());
                Ui.enter(d.inputField, "4321");
                Ui.pause(500);
                // The prompt showing again is the password asked a second time; Escape ends it.
                if (Ui.waitFor(d::isShowing)) {
                    Ui.key(d.inputField, KeyEvent.VK_ESCAPE, 0);
                }
            });
            // A one-element array, because the callback cannot assign a captured local.
            boolean[] told = {false};
            ControllerJobsTest.ok(Resources.noNodeResponse, told);
            assertEquals("", other.sendCommand("IR"));
            assertTrue(Ui.waitFor(() -> told[0]));
        } finally {
            locked.process.destroy();
        }
    }
}
