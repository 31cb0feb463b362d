package DorsaRo;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

/**
 * The simulator's runtime for custom functions. It runs the bytes CodeEmitter compiles after the
 * ladder code in LadderCompiler.code: each function starts at codeLength + functionStarts[fn], and every
 * jump slot is a 2-byte offset from codeLength, high byte first. Operands are pushed in postfix
 * order; a variable is pushed as a reference (kind << 16 | index, kinds 0-17 = CodeEmitter.varTypes,
 * 18 = A-Z, 19 = A$-Z$) and read only when an operator pops it. The variables live in DeviceState.
 */
final class DisplayModel extends WindowAdapter
{
	private final TL50 owner;
	/**
	 * Thrown to unwind every nested call at once after a halt or an error has been shown. execute
	 * catches only this instance, by identity, and rethrows any other runtime exception.
	 */
	private static final RuntimeException HALT = new RuntimeException();

	/**
	 * The DeviceState arrays behind each CodeEmitter.varTypes kind; the I/O, timer and counter
	 * bit kinds (1-5) hold one byte per element, two per word. HSCPV (10) and EMLINT (16) are
	 * 32-bit and live in hscValues and emLintValues, so their entries only give the count.
	 */
	short[][] values;
	int functionIndex = -1;
	int[] statementNumbers = new int[256];

	// LCD lines, shown in their window while lcdLine (the last line written) is not -1
	Entry[] entries = new Entry[4];
	int lcdLine = -1;
	private Dialog lcd;

	String password = "";
	NumberInputDialog passwordDialog;

	private short[] code;
	private int base, pc, sp, lp, frames, depth, jumps, whileStart;
	private int[] lines;
	private int[] num = new int[64], ref = new int[64];
	private String[] str = new String[64];
	// open FOR/WHILE loops: exit address, loop address, variable, end, step
	private int[] loops = new int[5 * 64];
	private StringBuffer out = new StringBuffer();

	private ProgressDialog[] steppers = new ProgressDialog[8];
	private LogDialog[] logs = new LogDialog[8];
	private NumberInputDialog[] inputs = new NumberInputDialog[8];
	private IntSlots[] pids = new IntSlots[16];
	private long[][] pulses = new long[8][4];
	private short[] eeprom;
	private String[] eepromStrings;
	private HashMap<Integer, Integer> modbus = new HashMap<Integer, Integer>();

	static final class Entry
	{
		final Label label = new Label();
	}

	DisplayModel(TL50 owner)
	{
		this.owner = owner;
		DeviceState d = TL50.plcState;
		values = new short[][] { d.dataMemory, d.inputBits, d.outputBits, d.relayBits, d.timerBits, d.counterBits, d.timerValues, d.counterValues,
			d.timeParts, d.dateParts, new short[d.hscValues.length], d.adcValues, d.dacValues, d.pwmValues,
			d.ledValues, d.emIntValues, new short[d.emLintValues.length], d.emEventValues };
		// The simulator counts statements from 1.
		for (int i = 0; i < statementNumbers.length; i++)
			statementNumbers[i] = i + 1;
	}

	int getValue(int type, int index)
	{
		if (type == 10)
			return TL50.plcState.hscValues[index];
		if (type == 16)
			return TL50.plcState.emLintValues[index];
		short[] a = values[type];
		if (type > 0 && type < 6)
			return (short) (a[2 * index] & 0xff | a[2 * index + 1] << 8);
		return a[index];
	}

	void setValue(int type, int index, int value)
	{
		short[] a = values[type];
		if (type == 10)
			TL50.plcState.hscValues[index] = value;
		else if (type == 16)
			TL50.plcState.emLintValues[index] = value;
		else if (type > 0 && type < 6)
		{
			a[2 * index] = (byte) value;
			a[2 * index + 1] = (byte) (value >> 8);
		}
		else
			a[index] = (short) value;
	}

	/**
	 * Runs custom function fn (0-based) to its end; a run-time error stops it and pauses the
	 * simulation.
	 */
	void execute(int fn)
	{
		// A scan started from inside a function (a reset reloading the clock) runs no function.
		if (depth > 0)
			return;
		LadderCompiler c = owner.compiler;
		code = c.code;
		base = c.codeLength;
		lines = c.emitter.functionStarts;
		// Each run starts with empty stacks and loop records, because a halted run can leave them
		// at any depth.
		sp = lp = frames = jumps = 0;
		out.setLength(0);
		try
		{
			call(fn);
		}
		catch (IndexOutOfBoundsException e)
		{
			// A bad stack, code or array index in the compiled bytes is reported as illegal memory
			// (error 18).
			reportError(18);
		}
		catch (RuntimeException e)
		{
			if (e != HALT)
				throw e;
		}
		finally
		{
			// Reset here because a HALT or an error unwinds past call's own depth--.
			depth = 0;
		}
	}

	/**
	 * error counts the run-time error strings of Resources from divideByZeroMessage = 0.
	 */
	void reportError(int error)
	{
		// The order must match the error numbers passed to fail and at: 0 is divide by zero and 23
		// is variable out of range.
		String[] m = { Resources.divideByZeroMessage, Resources.callStackOverflowMessage,
			Resources.forNextStepZeroMessage, Resources.setBitOutOfRangeMessage, Resources.clrBitOutOfRangeMessage,
			Resources.testBitOutOfRangeMessage, Resources.stepSpeedOutOfRangeMessage,
			Resources.illegalStepPulseRateMessage, Resources.illegalStepAccelerationMessage,
			Resources.stepMoveOutOfRangeMessage, Resources.stepStopOutOfRangeMessage, Resources.adcOutOfRangeMessage,
			Resources.dacOutOfRangeMessage, Resources.ledOutOfRangeMessage, Resources.pwmOutOfRangeMessage,
			Resources.lcdOutOfRangeMessage, Resources.pmOutOfRangeMessage, Resources.sysVarOutOfRangeMessage,
			Resources.illegalMemoryMessage, Resources.illegalOpcodeMessage, Resources.timerCounterOutOfRangeMessage,
			Resources.dmIndexOutOfRangeMessage, Resources.stringVarIndexOutOfRangeMessage,
			Resources.variableOutOfRangeMessage };
		halt(Resources.warningTitle, Resources.runTimeErrorMessage + (functionIndex + 1), m[error]);
	}

	/**
	 * Stops and forgets channel row's stepper, and clears the log and pending input of comm port
	 * row + 1.
	 */
	void clearRow(int row)
	{
		if (steppers[row] != null)
		{
			steppers[row].stop();
			steppers[row].dispose();
			steppers[row] = null;
		}
		if (logs[row] != null)
			logs[row].logArea.setText("");
		if (inputs[row] != null)
			inputs[row].text = "";
	}

	void update()
	{
		if (lcd != null && lcd.isVisible() != lcdLine >= 0)
			lcd.setVisible(lcdLine >= 0);
	}

	/**
	 * Closes every window the functions opened, when the simulator is shut down.
	 */
	void reset()
	{
		for (int i = 0; i < 8; i++)
		{
			clearRow(i);
			if (logs[i] != null)
				logs[i].setVisible(false);
			if (inputs[i] != null)
				inputs[i].setVisible(false);
		}
		if (passwordDialog != null)
			passwordDialog.setVisible(false);
		lcdLine = functionIndex = -1;
		update();
	}

	public final void windowClosing(WindowEvent e)
	{
		// Only hides the window, so lcd() keeps and reuses its dialog.
		e.getWindow().setVisible(false);
	}

	private void halt(String title, String line1, String line2)
	{
		TL50.plcState.paused = true;
		TL50.simulatorWindow.setStopHighlight(true);
		new MessageDialog2(TL50.simulatorWindow, title, line1, line2).setVisible(true);
	}

	private RuntimeException fail(int error)
	{
		reportError(error);
		// Returned so that callers can write throw fail(n); the error is already shown by then.
		return HALT;
	}

	// 0-based index of n in 1..count, else run-time error code
	private int at(int n, int count, int error)
	{
		if (n < 1 || n > count)
			throw fail(error);
		return n - 1;
	}

	private void call(int fn)
	{
		// Calls nest at most 32 deep. One more call is error 1, call stack overflow.
		if (depth == 32)
			throw fail(1);
		int pc0 = pc, index0 = functionIndex, frames0 = frames;
		depth++;
		functionIndex = fn;
		pc = base + lines[fn];
		// This call's loops sit from lp upward. loop() searches no lower than frames, so a
		// function never sees its caller's loops.
		frames = lp;
		while (step())
			;
		depth--;
		pc = pc0;
		functionIndex = index0;
		// Drops any loops the function left open.
		lp = frames;
		frames = frames0;
	}

	private int b()
	{
		return code[pc++] & 0xff;
	}

	private int w()
	{
		// High byte first: the bytes 0x01 and 0x2C give 300.
		return b() << 8 | b();
	}

	private void push(int v)
	{
		// ref -1 marks a plain value rather than a variable reference.
		ref[sp] = -1;
		num[sp++] = v;
	}

	private void pushs(String s)
	{
		ref[sp] = -1;
		str[sp++] = s;
	}

	private int pop()
	{
		int r = ref[--sp];
		// A reference is read only now, when it is popped.
		return r < 0 ? num[sp] : get(r);
	}

	private String pops()
	{
		int r = ref[--sp];
		return r < 0 ? str[sp] : TL50.plcState.names[r & 0xffff];
	}

	private void put(int r, int v)
	{
		if (r >> 16 == 18)
			TL50.plcState.intVariables[r & 0xffff] = v;
		else
			setValue(r >> 16, r & 0xffff, v);
	}

	private int get(int r)
	{
		return r >> 16 == 18 ? TL50.plcState.intVariables[r & 0xffff] : getValue(r >> 16, r & 0xffff);
	}

	private static boolean wide(int r)
	{
		// A-Z, HSCPV and EMLINT hold 32 bits; the other kinds hold 16.
		return r >> 16 == 18 || r >> 16 == 10 || r >> 16 == 16;
	}

	private void jumped()
	{
		// More than 100000 counted jumps in one execute is treated as a dead loop. jumps is reset
		// only in execute.
		if (++jumps > 100000)
		{
			halt(Resources.deadLoopWarningTitle, Resources.loopCountWarningMessage + ": Fn #" + (functionIndex + 1),
				Resources.likelyDeadLoopMessage);
			throw HALT;
		}
	}

	// the open loop whose exit address is exit, or -1
	private int loop(int exit)
	{
		for (int i = lp - 1; i >= frames; i--)
			if (loops[i * 5] == exit)
				return i;
		return -1;
	}

	private void open(int exit, int start, int r, int end, int step)
	{
		// Reopening a loop with the same exit reuses its slot and drops the loops opened after it.
		// A new loop takes the slot on top.
		int i = loop(exit), o = 5 * (lp = i < 0 ? lp : i);
		loops[o] = exit;
		loops[o + 1] = start;
		loops[o + 2] = r;
		loops[o + 3] = end;
		loops[o + 4] = step;
		lp++;
	}

	// Returns false at the end of the function.
	private boolean step()
	{
		int op = b(), x, y, r;
		String s;
		DeviceState d = TL50.plcState;
		// Opcodes 8-33 push a reference to A-Z, 34-59 to A$-Z$, and 86-103 to an indexed variable
		// of kind op - 86.
		if (op >= 8 && op < 34)
			ref[sp++] = 18 << 16 | op - 8;
		else if (op >= 34 && op < 60)
			ref[sp++] = 19 << 16 | op - 34;
		else if (op >= 86 && op < 104)
		{
			x = op - 86;
			// The popped index is 1-based, and bit kinds count words of two bytes. A bad index is
			// error 21 for DM, 20 for timer and counter values, 23 for the other bit kinds and 17
			// for the rest.
			y = at(pop(), values[x].length / (x > 0 && x < 6 ? 2 : 1), x == 0 ? 21 : x == 6 || x == 7 ? 20 : x < 6 ? 23 : 17);
			ref[sp++] = x << 16 | y;
		}
		else switch (op)
		{
			// A 16-bit literal, sign-extended, so 0xFFFF pushes -1.
			case 1: push((short) w()); break;
			case 2:
				x = b();
				s = "";
				while (x-- > 0)
					s += (char) b();
				pushs(s);
				break;
			// A 32-bit literal, high word first. The low word is never negative, so OR joins the
			// two.
			case 3: push(w() << 16 | w()); break;
			case 7: b(); break;
			case 128: case 174: case 175: break;
			case 129: push(-pop()); break;
			case 130: y = pop(); push(pop() + y); break;
			case 131: y = pop(); push(pop() - y); break;
			case 132: y = pop(); push(pop() * y); break;
			case 133:
			case 134:
				// The divisor is on top. Zero is error 0, raised before dividing.
				y = pop();
				x = pop();
				if (y == 0)
					throw fail(0);
				push(op == 133 ? x / y : x % y);
				break;
			case 135: y = pop(); push(pop() & y); break;
			case 136: y = pop(); push(pop() | y); break;
			case 137: y = pop(); push(pop() ^ y); break;
			case 138: push(pop() == 0 ? 1 : 0); break;
			case 139: y = pop(); push(pop() == y ? 1 : 0); break;
			case 140: y = pop(); push(pop() != y ? 1 : 0); break;
			case 141: y = pop(); push(pop() > y ? 1 : 0); break;
			case 142: y = pop(); push(pop() < y ? 1 : 0); break;
			case 143: y = pop(); push(pop() >= y ? 1 : 0); break;
			case 144: y = pop(); push(pop() <= y ? 1 : 0); break;
			// Both sides are already evaluated, so there is no short circuit.
			case 145: y = pop(); push((pop() != 0) & y != 0 ? 1 : 0); break;
			case 146: y = pop(); push((pop() != 0) | y != 0 ? 1 : 0); break;
			case 147: s = pops(); push(Integer.signum(pops().compareTo(s))); break;
			case 149: pushs(input(pop(), true)); break;
			case 150: out.append(pop()); break;
			case 151: out.append(pops()); break;
			case 152: out.append('\n'); break;
			case 153:
				// Sends the text buffered so far to the port's log, then empties the buffer.
				print(pop(), out.toString());
				out.setLength(0);
				break;
			// Function numbers are 1-based in the code.
			case 154: call(pop() - 1); break;
			case 155: return false;
			case 156: pushs(String.valueOf((char) (pop() & 0xff))); break;
			case 157:
				y = pop();
				// A start below 1 counts as 1 and a negative length as 0. MID$("HELLO", 2, 3)
				// gives "ELL".
				x = Math.max(pop() - 1, 0);
				s = pops();
				pushs(x < s.length() ? s.substring(x, Math.min(s.length(), x + Math.max(y, 0))) : "");
				break;
			case 158: s = pops(); pushs(pops() + s); break;
			case 159: pushs(String.valueOf(pop())); break;
			case 160: pushs(Integer.toHexString(pop()).toUpperCase()); break;
			case 161: pushs(pops().toUpperCase()); break;
			case 162: pushs(pops().toLowerCase()); break;
			// The value is on top and the target reference is below it.
			case 166: x = pop(); put(ref[--sp], x); break;
			case 167: s = pops(); d.names[ref[--sp] & 0xffff] = s; break;
			case 171:
				// The byte before the address is read and not used.
				b();
				pc = base + w();
				jumped();
				break;
			case 172:
				x = base + w();
				// The address is read first, so pc moves past it whether or not the jump is taken.
				if (pop() == 0)
					pc = x;
				break;
			case 173: pc = base + w(); break;
			case 176:
			{
				// FOR: the variable, start, end and step are on the stack; the slot is the exit.
				int exit = base + w(), by = pop(), end = pop(), start = pop();
				r = ref[--sp];
				if (by == 0)
					throw fail(2);
				put(r, start);
				// A loop that would not run even once goes straight to the exit, with the variable
				// left at start.
				if (by > 0 ? start > end : start < end)
					pc = exit;
				else
					open(exit, pc, r, end, by);
				break;
			}
			case 177:
				// NEXT sits just before the exit address of its FOR.
				if ((x = loop(pc)) >= 0)
				{
					// The step is added and written back before the test, so FOR I = 1 TO 3 leaves
					// I = 4.
					int o = 5 * x, v = get(loops[o + 2]) + loops[o + 4];
					put(loops[o + 2], v);
					// Closes this loop and any loops inside it. The loop is reopened below if
					// another round follows.
					lp = x;
					if (loops[o + 4] > 0 ? v <= loops[o + 3] : v >= loops[o + 3])
					{
						lp++;
						pc = loops[o + 1];
						jumped();
					}
				}
				break;
			// Marks WHILE's own opcode address, so every round evaluates the condition again.
			case 178: whileStart = pc - 1; break;
			case 179:
				x = base + w();
				// A true condition keeps or reopens the loop record; a false one drops it and
				// jumps past the loop.
				if (pop() != 0)
					open(x, whileStart, 0, 0, 0);
				else
				{
					if ((y = loop(x)) >= 0)
						lp = y;
					pc = x;
				}
				break;
			case 180:
				if ((x = loop(pc)) >= 0)
				{
					pc = loops[5 * x + 1];
					jumped();
				}
				break;
			case 181:
			case 182:
				y = pop();
				r = ref[--sp];
				// Bit numbers run 0-31 for 32-bit kinds and 0-15 for the rest. A bad bit number is
				// error 3 for SETBIT and 4 for CLRBIT.
				if (y < 0 || y > (wide(r) ? 31 : 15))
					throw fail(op == 181 ? 3 : 4);
				put(r, op == 181 ? get(r) | 1 << y : get(r) & ~(1 << y));
				break;
			case 183:
			{
				y = pop();
				x = pop();
				ProgressDialog p = stepper(pop(), 6);
				if (x < 1)
					throw fail(7);
				if (y < 0)
					throw fail(8);
				p.speed = x;
				p.acceleration = y;
				break;
			}
			case 184:
			case 235:
			{
				y = pop();
				x = pop();
				ProgressDialog p = stepper(pop(), 9);
				// A channel whose speed was never set cannot move (error 7).
				if (p.speed == 0)
					throw fail(7);
				// A move requested while the stepper is running is ignored.
				if (p.running)
					break;
				// 184 moves by x steps; 235 moves to position x.
				p.distance = op == 184 ? x : x - p.absolutePosition;
				p.relayIndex = y - 1;
				d.clearFlag(y - 1);
				p.start(d);
				break;
			}
			case 185: stepper(pop(), 10).stop(); break;
			case 186:
			case 187:
				y = pop();
				r = ref[--sp];
				// 16-bit kinds shift unsigned within 16 bits, and put drops the bits above 15.
				// Java uses only the low 5 bits of y.
				x = wide(r) ? get(r) : get(r) & 0xffff;
				put(r, op == 186 ? x >>> y : x << y);
				break;
			case 188:
				y = pop();
				d.dacValues[at(pop(), d.dacValues.length, 12)] = (short) y;
				break;
			case 189:
			{
				// SETLED digit, m, value: m = 0 shows value as the code of one digit, otherwise as
				// m decimal digits, right-aligned.
				int v = pop(), m = pop(), n = pop();
				// The digits written must lie in positions 1-12.
				if (n < 1 || m < 0 || n + Math.max(m, 1) > 13)
					throw fail(13);
				s = String.valueOf(v);
				for (int i = 0; i < Math.max(m, 1); i++)
					d.ledValues[n - 1 + i] = (short) (m == 0 ? v : s.length() - m + i < 0 ? ' ' : s.charAt(s.length() - m + i));
				TL50.monitorFrame.canvas.setLedText("");
				break;
			}
			case 190:
				s = pops();
				y = pop();
				x = pop();
				if (x < 0 || x > 4 || y < 0 || y > 40)
					throw fail(15);
				lcd(x, y, s);
				break;
			case 191:
				// Discards the last argument, so only the channel and the value are used.
				sp--;
				y = pop();
				d.pwmValues[at(pop(), 8, 14)] = (short) y;
				break;
			case 192: push(pops().length()); break;
			case 193: push(number(pops(), 10)); break;
			case 194: push(number(pops(), 16)); break;
			case 195: push(Math.abs(pop())); break;
			case 196:
				x = pop();
				s = pops();
				// The position is 1-based. Out of range gives 0.
				push(x > 0 && x <= s.length() ? s.charAt(x - 1) : 0);
				break;
			case 197:
				// ADC 1-8 are typed into the simulator window; the value entered (Enter or leaving the
				// field) is kept in the ADC array.
				x = at(pop(), d.adcValues.length, 11);
				// Only the ADCs that have a field in the window are refreshed. Text that is not a
				// valid short leaves the last value.
				if (x < TL50.simulatorWindow.valueFields.length)
					try
					{
						d.adcValues[x] = Short.parseShort(TL50.simulatorWindow.valueFields[x].committedText.trim());
					}
					catch (NumberFormatException e)
					{
					}
				push(d.adcValues[x]);
				break;
			case 198: done(Resources.intrDefExecutedLabel, 3); break;
			case 199: done(Resources.intrOffExecutedLabel, 1); break;
			case 200: done(Resources.hscDefExecutedMessage, 3); break;
			case 201: done(Resources.hscOffExecutedLabel, 1); break;
			case 202: note(Resources.pulseMeasurementLabel + pop() + Resources.isEnabledLabel); break;
			case 203: note(Resources.pulseMeasurementLabel + pop() + Resources.hasBeenDisabledLabel); break;
			case 204:
			case 205:
			case 206:
			{
				// Pulses are timed on the simulated input of the same number, as often as this is
				// called: [state, last rise, width, period] in microseconds.
				long[] p = pulses[at(x = pop(), 8, 16)];
				// Input x (1-8) is tested as bit x - 1 of byte address 0. Times are in
				// microseconds.
				long now = System.nanoTime() / 1000, on = io(x - 1 << 8, 0);
				if (on != p[0])
				{
					if (on == 0)
						p[2] = now - p[1];
					else
					{
						// The first rise has no earlier rise, so its period is 0.
						p[3] = p[1] == 0 ? 0 : now - p[1];
						p[1] = now;
					}
					p[0] = on;
				}
				// 204 gives the width, 205 the period and 206 the frequency in Hz, so a 2000 µs
				// period gives 500.
				push((int) (op == 204 ? p[2] : op == 205 ? p[3] : p[3] == 0 ? 0 : 1000000 / p[3]));
				break;
			}
			case 207:
				y = pop();
				x = pop();
				if (y < 0 || y > 31)
					throw fail(5);
				// An arithmetic shift, so bit 31 of a negative value reads 1.
				push(x >> y & 1);
				break;
			case 208: TL50.simulatorWindow.refreshTables(); break;
			case 209: done("TIMINT" + Resources.executedInFnLabel, 3); break;
			case 210: done("TINTOFF" + Resources.executedInFnLabel, 1); break;
			case 211:
				halt(Resources.warningTitle, Resources.pauseStatementMessage + ": Fn #" + (functionIndex + 1),
					Resources.clickPauseAgainMessage);
				break;
			case 212:
			{
				int dd = pop(), i = pop(), p = pop(), l = pop();
				int[] k = pid(pop()).slots;
				k[0] = l;
				k[1] = p;
				k[2] = i;
				k[3] = dd;
				// A new definition clears the error sum and the last error.
				k[4] = k[5] = 0;
				break;
			}
			case 213:
			{
				// PIDCOMPUTE: P*E + I*sum(E) + D*(E - last E), limited to the PIDDEF limit.
				int e = pop();
				int[] k = pid(pop()).slots;
				// With P = 2, I = 1, D = 3, a sum of 10 and a last E of 4, E = 5 gives 10 + 15 + 3
				// = 28.
				long v = (long) k[1] * e + (long) k[2] * (k[4] += e) + (long) k[3] * (e - k[5]);
				k[5] = e;
				// A limit of 0 or less means no limit.
				push((int) (k[0] > 0 ? Math.max(-k[0], Math.min(k[0], v)) : v));
				break;
			}
			case 214:
				x = pop();
				y = pop();
				// eeprom() is evaluated before the index, so the array exists by the time at()
				// reads its length.
				eeprom()[at(x, eeprom.length, 18)] = (short) y;
				break;
			case 215: push(eeprom()[at(pop(), eeprom.length, 18)]); break;
			case 216: push(pop() >> 16); break;
			case 217:
				y = pop();
				r = ref[--sp];
				// Replaces the high word and keeps the low 16 bits.
				put(r, get(r) & 0xffff | y << 16);
				break;
			case 218:
				// HSTIMER n: timers 1 to n count in 0.01 s steps (ClockTimerThread)
				d.highSpeedTimers = Math.max(0, Math.min(pop(), d.timerValues.length));
				note("HSTIMER" + Resources.executedInFnLabel + (functionIndex + 1));
				break;
			case 219:
				d.reset(1);
				// Ends every running function at once after the reset.
				throw HALT;
			case 220:
				y = pop();
				d.timerPresets[at(pop(), d.timerPresets.length, 20)] = (short) y;
				break;
			case 221:
				y = pop();
				d.counterPresets[at(pop(), d.counterPresets.length, 20)] = (short) y;
				break;
			case 222: push(d.timerPresets[at(pop(), d.timerPresets.length, 20)]); break;
			case 223: push(d.counterPresets[at(pop(), d.counterPresets.length, 20)]); break;
			case 224: done("SETBAUD" + Resources.executedInFnLabel, 2); break;
			case 225:
				s = pops();
				print(x = pop(), s + "\n");
				pushs(input(x, true));
				break;
			case 226: push(stepper(pop(), 9).stepsMoved); break;
			case 236: push(stepper(pop(), 9).absolutePosition); break;
			case 227:
				s = input(pop(), false);
				// -1 when nothing has been entered.
				push(s.length() == 0 ? -1 : s.charAt(0));
				break;
			case 228:
				y = pop();
				print(pop(), String.valueOf((char) (y & 0xff)));
				break;
			case 229:
				try
				{
					// Sleeps on the interpreter's thread; a negative time counts as 0.
					Thread.sleep(Math.max(pop(), 0));
				}
				catch (InterruptedException e)
				{
				}
				break;
			// 231 sets, 232 clears and 233 toggles the bit.
			case 231: case 232: case 233: io(pop(), op - 230); break;
			case 234: push(io(pop(), 0)); break;
			case 230:
				extended(b(), d);
				break;
			default:
				throw fail(19);
		}
		return true;
	}

	// the statements and functions compiled as 230 and a second byte
	private void extended(int op, DeviceState d)
	{
		int x, y, r;
		String s;
		switch (op)
		{
			case 0:
			case 1:
				// STR$(n, digits) and HEX$(n, digits); HEX$ keeps the last digits of a longer text.
				y = pop();
				x = pop();
				// abs is taken as a long so that -2147483648 stays positive. STR$(-5, 3) gives
				// "-005", and HEX$(255, 1) gives "F".
				s = op == 0 ? String.valueOf(Math.abs((long) x)) : Integer.toHexString(x).toUpperCase();
				while (s.length() < y)
					s = "0" + s;
				pushs(op == 0 ? (x < 0 ? "-" : "") + s : s.substring(y > 0 ? s.length() - y : 0));
				break;
			case 2:
			{
				ProgressDialog p = stepper(pop(), 9);
				p.absolutePosition = 0;
				p.canvas.repaint();
				break;
			}
			case 3:
				// READMODBUS port, id, address and WRITEMODBUS on a simulated slave that keeps
				// what was written.
				y = pop();
				x = pop();
				// The port argument is dropped.
				sp--;
				push(modbus(x, y, 0, false));
				break;
			case 4:
				r = pop();
				y = pop();
				x = pop();
				sp--;
				modbus(x, y, r, true);
				break;
			case 5:
				s = pops();
				// An unchanged password does nothing. An empty password is stored with its window
				// hidden.
				if (s.equals(password))
					break;
				password = s;
				if (passwordDialog == null)
				{
					passwordDialog = new NumberInputDialog(TL50.simulatorWindow, Resources.setPasswordTitle, false);
					passwordDialog.promptLabel.setText(Resources.reEnterPasswordLabel);
					passwordDialog.inputField.setEchoChar('*');
					passwordDialog.inputField.addActionListener(new ConfirmActionListener2(this));
				}
				passwordDialog.messageLabel.setText(Resources.setPasswordPrompt);
				passwordDialog.inputField.setText("");
				passwordDialog.text = "";
				passwordDialog.setVisible(s.length() > 0);
				break;
			case 6: done("DIALMODEM" + Resources.executedInFnLabel, 2); break;
			case 7: push(d.statusFlags[at(pop(), d.statusFlags.length, 17)]); break;
			case 8: done("SETPROTOCOL" + Resources.executedInFnLabel, 2); break;
			case 9: done("SETSYSTEM" + Resources.executedInFnLabel, 2); break;
			case 10:
				// CRC16 of the low bytes of count variables from the one given
				y = pop();
				r = ref[--sp];
				// CRC-16 with initial value 0xFFFF and reflected polynomial 0xA001. r + i reads
				// the following variables of the same kind.
				x = 0xffff;
				for (int i = 0; i < y; i++)
				{
					x ^= get(r + i) & 0xff;
					for (int k = 0; k < 8; k++)
						x = (x & 1) != 0 ? x >>> 1 ^ 0xa001 : x >>> 1;
				}
				push(x);
				break;
			case 12:
			case 13:
			{
				// READMB2 / WRITEMB2 port, id, address, variable, count
				int n = pop();
				r = ref[--sp];
				y = pop();
				x = pop();
				sp--;
				for (int i = 0; i < n; i++)
					if (op == 12)
						put(r + i, modbus(x, y + i, 0, false));
					else
						modbus(x, y + i, get(r + i), true);
				break;
			}
			case 14:
				x = at(pop(), d.names.length, 22);
				ref[sp++] = 19 << 16 | x;
				break;
			case 15:
				x = pop();
				// eepromStrings() runs before at() reads the length, as for eeprom.
				eepromStrings()[at(x, eepromStrings.length, 18)] = pops();
				break;
			case 16:
				s = eepromStrings()[at(pop(), eepromStrings.length, 18)];
				pushs(s == null ? "" : s);
				break;
			default:
				throw fail(19);
		}
	}

	private static int number(String s, int radix)
	{
		int v = 0, i = 0;
		// Reads an optional sign and the leading digits, stopping at the first other character:
		// "12AB" in base 10 gives 12, and "" gives 0.
		s = s.trim();
		boolean minus = s.startsWith("-");
		if (minus || s.startsWith("+"))
			i++;
		for (; i < s.length() && Character.digit(s.charAt(i), radix) >= 0; i++)
			v = v * radix + Character.digit(s.charAt(i), radix);
		return minus ? -v : v;
	}

	// op 0 tests, 1 sets, 2 clears, 3 toggles the I/O bit compiled as (bit << 8) + byte address
	private int io(int j, int op)
	{
		// 32 bytes per bank, and byte addresses 128-191 map to the relay bits. j = 0x0305 is bit 3
		// of byte 5.
		int a = j & 0xff, m = 1 << (j >> 8 & 7), o = a % 32;
		short[] bank = TL50.plcState.banks[a / 32];
		if (a >= 128 && a < 192)
		{
			bank = TL50.plcState.relayBits;
			o = a - 128;
		}
		if (op == 1)
			bank[o] |= m;
		else if (op == 2)
			bank[o] &= ~m;
		else if (op == 3)
			bank[o] ^= m;
		// Returns the bit as it is after the change.
		return (bank[o] & m) != 0 ? 1 : 0;
	}

	private ProgressDialog stepper(int ch, int error)
	{
		int i = at(ch, steppers.length, error);
		if (steppers[i] == null)
			steppers[i] = new ProgressDialog(TL50.simulatorWindow, i);
		return steppers[i];
	}

	private IntSlots pid(int ch)
	{
		int i = at(ch, pids.length, 23);
		if (pids[i] == null)
			pids[i] = new IntSlots(this);
		return pids[i];
	}

	private short[] eeprom()
	{
		if (eeprom == null)
			eeprom = new short[TL50.plcState.limits[7]];
		return eeprom;
	}

	private String[] eepromStrings()
	{
		if (eepromStrings == null)
			eepromStrings = new String[TL50.plcState.limits[7] / 20];
		return eepromStrings;
	}

	private int modbus(int id, int address, int value, boolean write)
	{
		// The key is the id and the low 16 bits of the address. An address never written reads 0.
		int key = id << 16 | address & 0xffff;
		if (write)
			modbus.put(key, value);
		return modbus.getOrDefault(key, 0);
	}

	// Comm port output goes to the port's log window.
	private void print(int port, String s)
	{
		int i = at(port, logs.length, 23);
		if (logs[i] == null)
		{
			logs[i] = new LogDialog(TL50.simulatorWindow, i);
			logs[i].setTitle(Resources.communicationPortLabel + port);
		}
		logs[i].logArea.append(s);
		if (!logs[i].isVisible())
			logs[i].setVisible(true);
	}

	/**
	 * Takes the text entered for the port (all of it, or one char), or opens the port's input
	 * window and returns "" while nothing is entered.
	 */
	private String input(int port, boolean all)
	{
		int i = at(port, inputs.length, 23);
		NumberInputDialog dialog = inputs[i];
		if (dialog == null)
		{
			dialog = inputs[i] = new NumberInputDialog(TL50.simulatorWindow, Resources.communicationPortLabel + port, false);
			dialog.messageLabel.setText(Resources.pressEnterStringMessage);
		}
		String s = dialog.text;
		// Does not wait: "" is returned while the window waits for input.
		if (s.length() == 0)
		{
			if (!dialog.isVisible())
			{
				dialog.inputField.setText("");
				dialog.setVisible(true);
			}
			return s;
		}
		int n = all ? s.length() : 1;
		// What is taken is removed, and the rest stays for the next read.
		dialog.text = s.substring(n);
		return s.substring(0, n);
	}

	// SETLCD: line 0 clears the display, lines 1-4 take s at column pos (1-40).
	private void lcd(int line, int pos, String s)
	{
		if (lcd == null)
		{
			lcd = new Dialog(TL50.simulatorWindow, Resources.fourLineLcdTitle);
			lcd.setLayout(new GridLayout(entries.length, 1));
			for (int i = 0; i < entries.length; i++)
			{
				entries[i] = new Entry();
				entries[i].label.setFont(new Font(Resources.monospacedFontName, Font.PLAIN, 14));
				lcd.add(entries[i].label);
			}
			lcd.setSize(420, 130);
			lcd.addWindowListener(this);
		}
		for (int i = 0; i < entries.length; i++)
		{
			if (line != 0 && line != i + 1)
				continue;
			StringBuffer t = new StringBuffer(line == 0 ? "" : entries[i].label.getText());
			while (t.length() < 40)
				t.append(' ');
			int col = Math.max(pos, 1) - 1;
			// A pos of 0 counts as column 1. Text past column 40 is cut.
			t.replace(col, Math.min(40, col + s.length()), line == 0 ? "" : s);
			t.setLength(40);
			entries[i].label.setText(t.toString());
		}
		// After a clear lcdLine is 0, so the window stays shown.
		lcdLine = line;
		update();
	}

	// status lines of the monitor window
	private void note(String s)
	{
		String[] l = TL50.plcState.labels;
		// Moves every line up one, drops the oldest and adds the newest last.
		System.arraycopy(l, 1, l, 0, l.length - 1);
		l[l.length - 1] = s;
		TL50.monitorFrame.canvas.refreshStatus();
	}

	// a statement the simulator has no part for: drops its arguments and shows that it ran
	private void done(String s, int args)
	{
		// The arguments are dropped unused.
		sp -= args;
		note(s + (functionIndex + 1));
	}
}
