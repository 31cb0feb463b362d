/*
 * Compiles the text of up to 256 numbered functions into a stack bytecode, written one byte per
 * element into the shared app.compiler.code buffer after app.compiler.codeLength. compileAll
 * compiles the flagged functions first. It then keeps compiling the functions that call, intrdef,
 * hscdef and timint queue in pending, until no new ones appear. A recursive-descent parser walks
 * each function's text through src, pos, cur and next, emitting operands before their operator,
 * patching forward jumps once compileBlock reports the closing keyword, and resolving gotos after
 * the body. An error stops the compile and selects the offending text in the function editor.
 */
package DorsaRo;

public final class CodeEmitter
      {
	/**
	 * Owning frame; the compile reads function texts, symbol lookups and the output buffer through
	 * it, and shows errors in its function editor.
	 */
	TL50 app;
	/**
	 * Holds the name read by readName, at most 20 characters of it; nameLen gives the used length.
	 */
	private char []nameBuf;
	private int nameLen;

	/**
	 * Text of the function being compiled with a '\0' appended, so every scanner meets a
	 * terminator and next can be read one past cur.
	 */
	char []src;
	/**
	 * Index of cur in src; advance only moves it while pos stays at most src.length - 2, so
	 * src[pos + 1] stays in bounds.
	 */
	int pos;

	/**
	 * Shared output buffer from app.compiler; each element holds one emitted byte, sign-extended
	 * by the (byte) cast, so readers mask with 0xff as the goto fixup does.
	 */
	private short code[];
	/**
	 * Index in code where this run's output begins; jump and label addresses written into the
	 * bytecode, and functionStarts, are offsets from here rather than indexes into code.
	 */
	private int codeBase;
	private int currentFunction;
	/**
	 * Bytes emitted since compileAll began, across all functions; it is reset only there, so it is
	 * also the next relative address.
	 */
	int codeLen;
	/**
	 * Count of open parentheses, raised and lowered by parseFactor, parseStringTerm and expect; a
	 * ')' met while it is 0 is reported as unbalanced (error 2).
	 */
	private int parenDepth;

	private char cur;     //current char being processed in the source buffer
	/**
	 * Character after cur, used for two-character lookahead such as the &H hex prefix, A$ string
	 * variables and the '#' test in classifyToken; 0 once the end is reached.
	 */
	private char next;

	/**
	 * When true, compileAll stops at functions numbered 128 and above, and statements and
	 * functions the smaller model lacks are rejected with error 28.
	 */
	boolean limited = false;

	/**
	 * Supplies bitMask, the masks used to test and set a function number in the 32-byte
	 * functionFlags and pending bitsets, where function i lives in byte i / 8.
	 */
	private BitOps bits = new BitOps();
	private char []tokenBuf = new char[200]; //buffer for building error token strings
	/**
	 * Function index whose line addresses are recorded in lineAddrs while it compiles.
	 */
	int breakIndex = 0;
	int lineAddrs[] = new int[3000];    //bytecode addresses of the individual lines of the break function
	/**
	 * Number of filled entries in lineAddrs; entry 0 is the function start, each later one a
	 * newline passed by skipWhitespace.
	 */
	private int lineCount;
	/**
	 * Set by the first pass of compileAll, true for the breakIndex function; skipWhitespace checks
	 * it at each newline.
	 */
	private boolean recordLines;
	/**
	 * Statement keywords; the index of the first one matched is the case number in
	 * compileStatement. matchKeyword matches prefixes without a word boundary, so a keyword must
	 * come before any shorter keyword that is its prefix, as stepmoveabs precedes stepmove.
	 */
	private String []statementWords =
	{
		"if",
		"let",
		"for",
		"while",
		"goto",
		"print",
		"?",
		"return",
		"setbit",
		"clrbit",
		"stepspeed",
		"stepmoveabs",
		"stepmove",
		"stepstop",
		"rshift",
		"lshift",
		"setDAC",
		"setLED",
		"setLCD",
		"setPWM",
		"call",
		"rem",
		"'",
		"intrdef",
		"introff",
		"hscdef",
		"hscoff",
		"pmon",
		"pmoff",
		"refresh",
		"timint",
		"tintoff",
		"pause",
		"piddef",
		"save_eep",
		"sethigh16",
		"hstimer",
		"reset",
		"settimersv",
		"setctrsv",
		"setbaud",
		"outcomm",
		"delay",
		"setio",
		"clrio",
		"toggleio",
		"stepmoveabs",
		"stephome",
		"writemodbus",
		"setpassword",
		"dialmodem",
        "setprotocol",
		"setsystem",
		"readmb2",
		"writemb2",
		"setdimmer"
	};

	/**
	 * Integer function names; the match index picks the case in parseFactor, and stepcountabs sits
	 * before its prefix stepcount for the same prefix-matching reason.
	 */
	private String []functionWords =
	{
		"testio",
		"len",
		"val",
		"hexval",
		"abs",
		"asc",
		"adc",
		"strcmp",
		"pulsewidth",
		"pulseperiod",
		"pulsefrequency",
		"testbit",
		"pidcompute",
		"load_eep",
		"gethigh16",
		"gettimersv",
		"getctrsv",
		"stepcountabs",
		"stepcount",
		"incomm",
		"readmodbus",
		"status",
		"crc16"
	};

	/**
	 * String function names indexed by the cases of parseStringTerm; parseFactor also uses them to
	 * give a must-be-integer error, and matchFunction uses them to decide how print compiles an
	 * item.
	 */
	private String []stringFunctions =
	{
		"chr$",
		"str$",
		"hex$",
        "mid$",
        "strupr$",
        "strlwr$",
		"input$",
		"netcmd$",
		"load_eep$"
	};

	/**
	 * Comparison operators with their opcodes; the two-character ones come before '=', '>' and '<'
	 * so parseComparison does not stop after the first character of >=, <= or <>.
	 */
	private NamedValue []operators =
	{
		new NamedValue(this, ">=", 143),
		new NamedValue(this, "<=", 144),
		new NamedValue(this, "<>", 140),
		new NamedValue(this, "=", 139),
		new NamedValue(this, ">", 141),
		new NamedValue(this, "<", 142)
	};

	/**
	 * Indexed variable kinds; DM[expr] compiles to the index expression, then opcode 86 plus the
	 * position, so DM is 86 and TIMERPV is 92. TIME follows TIMERBIT and TIMERPV so those longer
	 * names sharing its prefix match first.
	 */
	final String []varTypes =
	{
		"DM", "INPUT", "OUTPUT", "RELAY", "TIMERBIT",
		"CTRBIT", "TIMERPV", "CTRPV", "TIME", "DATE", "HSCPV", "ADCVAR", "DACVAR",
		"PWMVAR", "LEDVAR", "EMINT", "EMLINT", "EMEVENT"
	};

	/**
	 * Words that end or begin a construct; meeting one where a statement or operand was expected
	 * is reported as a syntax error (3) instead of an unknown keyword (13).
	 */
	private String []terminators =
	{
		"then", "else", "next", "endwhile", "endif", ">=", "<=", "<>", "=", ">",
		"<", "if", "let", "for", "while", "goto", "print", "return", ")", "(", "call"
	};

	/**
	 * Goto references of the current function, 50 reusable slots. gotoCount is reset for each
	 * function, so a goto only reaches labels in its own function.
	 */
	private ExceptionDialogs gotoRefs[];
	private int gotoCount;
	/**
	 * Labels of the current function: [0] is the code address just after the label's 7 marker and
	 * number, [1] is the label number, 0 to 255. defineLabel fails when the count reaches 40, so
	 * 39 fit.
	 */
	private int labelDefs[][] = new int[40][2];
	private int labelDefCount;
	/**
	 * Set once the code reaches the buffer limit; from then on nothing more is written and the
	 * compile fails.
	 */
	private boolean full;
	/**
	 * Relative address at which each function's code starts, indexed by function number, filled as
	 * each one is compiled.
	 */
	int[] functionStarts = new int[256];
	/**
	 * Refers to app.compiler.functionFlags itself, a 256-bit set of functions to compile; bits
	 * that compileAll sets for queued functions therefore land in that same array.
	 */
	private byte []visited;

	/**
	 * Functions queued by call, intrdef, hscdef and timint, one bit each; compileAll keeps
	 * compiling them until a round adds no new bit.
	 */
	byte []pending = new byte[32];
	/**
	 * Snapshot of pending taken at the start of each round, used to clear the bits that round
	 * handled.
	 */
	private byte []pendingCopy = new byte[32];
	/**
	 * Message for each error number, indexed directly by syntaxError and showError: 3 is a syntax
	 * error, 13 an unknown keyword, 28 the limited-model rejection and 30 a command unavailable on
	 * the firmware.
	 */
	private String[] errorMessages = {
	  Resources.undefinedSymbolMessage, Resources.compilerInternalErrorMessage,
	  Resources.unbalancedParenthesisMessage, Resources.syntaxErrorMessage,
	  Resources.syntaxErrorMissingMessage, Resources.integerExpectedMessage,
	  Resources.valueOutOfRangeMessage, Resources.duplicateLineLabelMessage,
	  Resources.undefinedGotoMessage, Resources.invalidGotoMessage,
	  Resources.typeMismatchMessage, Resources.stringTooLongMessage,
	  Resources.tooManyLineLabelsMessage, Resources.unknownKeywordMessage,
	  Resources.missingEndWhileMessage,
	  Resources.missingEndIfMessage, Resources.missingNextMessage,
	  Resources.expectToKeywordMessage,
	  Resources.mustBeIntegerMessage, Resources.mustBeIntegerVarMessage,
	  Resources.mustBeIntegerConstMessage,
	  Resources.mustBeStringMessage, Resources.mustBeStringVarMessage,
	  Resources.mustBeStringConstMessage,
	  Resources.incompleteExpressionMessage, Resources.missingCloseQuoteMessage,
	  Resources.mustBeAtoZMessage, Resources.undefinedIoLabelMessage,
	  Resources.oldPlcModelMessage, Resources.parenthesesNotAllowedMessage,
	  Resources.commandNotAvailableMessage
	};

	/**
	 * Allocates the name buffer and the 50 reusable goto slots; the code buffer and function flags
	 * are bound later, by each compileAll.
	 */
	public CodeEmitter(TL50 frame)
		{
		app = frame;
		nameBuf = new char[30];
		gotoRefs = new ExceptionDialogs[50];
		for (int i = 0; i < gotoRefs.length; i++)
			gotoRefs[i] = new ExceptionDialogs(this);
		}

	/**
	 * Compiles every function flagged in functionFlags, then every function they queue, appending
	 * all code after app.compiler.codeLength. Returns false on the first failed function, after a
	 * function numbered 128 or above on the limited model, or when the buffer has filled.
	 */
	final boolean compileAll()
		{
		code = app.compiler.code;
		codeBase = app.compiler.codeLength;
		visited = app.compiler.functionFlags;
		// Relative addresses restart at 0 for each run, and full is cleared so emitting works
		// again after an earlier overflow.
		codeLen = 0;
		full = false;
		// First pass: compile every function flagged in functionFlags, in index order. functionStarts
		// records where each one starts.
		for (int i = 0; i < 256; i++)
			{
			// Only the breakIndex function records line addresses; entry 0 holds its starting code
			// position and each newline adds one more.
			if (i == breakIndex)
				{
				lineAddrs[0] = codeBase + codeLen;
				lineCount = 1;
				recordLines = true;
				}
			else
				recordLines = false;
			if ((visited[i / 8] & bits.bitMask[i % 8]) != 0)
				{
				if (!compileFunction(i))
					return false;
				if (limited && i >= 128)
					return false;
				}
			}
		// A function compiled in a round may queue further functions, so rounds repeat until one
		// leaves no new bits.
		outer: while (true)
			{
			for (int k = 0; k < 32; k++)
				pendingCopy[k] = pending[k];
			for (int i = 0; i < 256; i++)
				{
				// Functions already compiled, in the first pass or an earlier round, are skipped,
				// so a function queued from several places is compiled once.
				if ((pending[i / 8] & bits.bitMask[i % 8]) != 0)
					if ((visited[i / 8] & bits.bitMask[i % 8]) == 0)
						{
						if (!compileFunction(i))
							return false;
						// Marks it compiled so later rounds skip it.
						visited[i / 8] |= bits.bitMask[i % 8];
						if (limited && i >= 128)
							return false;
						}
				}
			// queueFunction only sets bits, so XOR with the snapshot clears exactly the bits
			// present when the round began and keeps those queued during it: a byte that was 0x03
			// at the snapshot and became 0x07 is left as 0x04.
			for (int j = 0; j < 32; j++)
				pending[j] ^= pendingCopy[j];
			// Another round runs only if something new was queued.
			for (int i = 0; i < 32; i++)
				if (pending[i] != 0)
					continue outer;
			break;
			}
		return !full;
		}

	/**
	 * Compiles function i from the function editor's text and records where its code starts. Label
	 * and goto tables belong to one function, so they are cleared first.
	 */
	private boolean compileFunction(int i)
		{
		labelDefCount = 0;
		gotoCount = 0;
		// showError uses currentFunction to select the function that holds the error.
		currentFunction = i;
		// A function whose trimmed text equals Resources.blankText compiles to the single byte
		// 155, the byte that also ends every function and compiles return.
		if (app.functionEditor.functionTexts[i].trim().equals(Resources.blankText))
			{
			functionStarts[i] = codeLen;
			emitByte(155);
			return true;
			}
		// The appended '\0' marks the end for skipWhitespace, skipComment and the matchers;
		// advance(0) rewinds pos and loads cur and next.
		src = (app.functionEditor.functionTexts[i] + '\0').toCharArray();
		pos = 0;
		functionStarts[i] = codeLen;
		advance(0);
		return compileBody();
		}

	/**
	 * Compiles statements until the end of src, then patches each goto with its label's address
	 * and ends the function with 155. Returns false on the first error.
	 */
	private boolean compileBody()
		{
		do
			{
			skipWhitespace();
			if (cur == '\0')
				break;
			if (accept('\''))
				{
				skipComment();
				}
			else if (accept(':'))
				{
				advance(1);
				skipWhitespace();
				}
			else if (accept('@'))
				{
				// '@' starts a label definition such as @12, which emits 7 and the label number.
				if (!defineLabel())
					return false;
				}
			else
				{
				// Tokens of classifyToken kinds 1 to 5 go to compileAssignment as an assignment
				// without let; any other token must begin with a statement keyword.
				if (classifyToken() > 0 && classifyToken() < 6)
					{
					if (!compileAssignment())
						return false;
					}
				else if (!compileStatement())
					return false;
				}
			}
		while (true);
		// patch every goto with the address of its label
		int k = 0;
		fixups:
		do
			{
			if (k >= gotoCount)
				break;
			// The goto emitted its label number in the byte just before the placeholder word;
			// masking undoes the sign extension of the (byte) cast, so labels 128 to 255 compare
			// correctly.
			short target = (short) (code[(codeBase + gotoRefs[k].codeOffset) - 1] & 0xff);
			for (int l = 0; l < labelDefCount; l++)
				if (labelDefs[l][1] == target)
					{
					// The address is stored high byte first, so address 300 becomes 0x01 then
					// 0x2C.
					code[codeBase + gotoRefs[k].codeOffset] = (byte) (labelDefs[l][0] >> 8 & 0xff);
					code[codeBase + gotoRefs[k].codeOffset + 1] = (byte) (labelDefs[l][0] & 0xff);
					k++;
					continue fixups;
					}
			// An undefined label is reported at the goto's number in the source, with the label
			// number as detail.
			pos = gotoRefs[k].srcPos;
			showError(8, String.valueOf(target));
			return false;
			}
		while (true);
		return emitByte(155);
		}

	/**
	 * Matches the statement keyword at pos and compiles the statement in postfix order: operands
	 * are pushed first and the statement's opcode follows. Block statements emit a placeholder
	 * jump and fill it in once compileBlock reports the closing keyword.
	 */
	private boolean compileStatement()
		{
		int i;
		for (i = 0; i < statementWords.length && !matchKeyword(statementWords[i]); i++)
		// empty
			;
		// No keyword matched: a block word or operator here, such as then or endif, gives error 3,
		// anything else error 13.
		if (i == statementWords.length)
			{
			if (!checkTerminator())
				return false;
			syntaxError(13);
			return false;
			}
		// the limited model only knows the first 42 statements, without stepmoveabs
		if ((i >= 42 || i == 11) && limited)
			{
			syntaxError(28);
			return false;
			}
		switch (i)
			{
			// Layout: condition, 172, jump, then-block, then either 174 with the jump aimed just
			// past it, or 173, jump2, else-block, 174, with the first jump aimed at the else-block
			// and jump2 aimed past the final 174.
			case 0: // if
				{
				int start = pos;
				if (!parseLogicalExpr())
					return false;
				// THEN is optional; its absence is not reported.
				matchKeyword("THEN");
				emitByte(172);
				int ifJump = codeLen;
				emitWord(0);
				int result;
				if ((result = compileBlock()) == 0)
					return false;
				if (result == 1)
					{
					emitByte(174);
					code[codeBase + ifJump] = (byte) (codeLen >> 8 & 0xff);
					code[codeBase + ifJump + 1] = (byte) (codeLen & 0xff);
					return true;
					}
				if (result == 2)
					{
					emitByte(173);
					int elseJump = codeLen;
					emitWord(0);
					code[codeBase + ifJump] = (byte) (codeLen >> 8 & 0xff);
					code[codeBase + ifJump + 1] = (byte) (codeLen & 0xff);
					int elseResult;
					if ((elseResult = compileBlock()) == 1)
						{
						emitByte(174);
						code[codeBase + elseJump] = (byte) (codeLen >> 8 & 0xff);
						code[codeBase + elseJump + 1] = (byte) (codeLen & 0xff);
						return true;
						}
					if (elseResult == 0)
						return false;
					}
				// Any other block end (a second else, endwhile, next, or end of text) rewinds to
				// the condition so the missing-endif error points there.
				pos = start;
				syntaxError(15);
				return false;
				}
			case 1: // let
				return compileAssignment();
			// Layout: 175, loop variable, start, end, step, then 176 with a jump that is filled
			// with the address following the closing 177.
			case 2: // for
				{
				int start = pos;
				emitByte(175);
				// The loop variable must be a single-letter variable (kind 1), otherwise error 26.
				if (classifyToken() != 1)
					{
					syntaxError(26);
					return false;
					}
				if (parseValue() == 0)
					return false;
				if (!expect('='))
					return false;
				// Start, end and step reject indexed variables with error 26 and go through
				// parseValue, so each is a single literal or variable, never an expression with
				// operators.
				if (classifyToken() == 3)
					{
					syntaxError(26);
					return false;
					}
				if (parseValue() == 0)
					{
					syntaxError(18);
					return false;
					}
				if (!matchKeyword("TO"))
					{
					syntaxError(17);
					return false;
					}
				if (classifyToken() == 3)
					{
					syntaxError(26);
					return false;
					}
				if (parseValue() == 0)
					{
					syntaxError(18);
					return false;
					}
				// Without STEP, the step is pushed as the constant 1 (opcode 1, word 1).
				if (!matchKeyword("STEP"))
					{
					emitByte(1);
					emitWord(1);
					}
				else
					{
					if (classifyToken() == 3)
						{
						syntaxError(26);
						return false;
						}
					if (parseValue() == 0)
						{
						syntaxError(18);
						return false;
						}
					}
				emitByte(176);
				int jump = codeLen;
				emitWord(0);
				int result;
				if ((result = compileBlock()) == 0)
					return false;
				if (result == 4)
					{
					emitByte(177);
					code[codeBase + jump] = (byte) (codeLen >> 8 & 0xff);
					code[codeBase + jump + 1] = (byte) (codeLen & 0xff);
					return true;
					}
				pos = start;
				syntaxError(16);
				return false;
				}
			// Layout: 178 marks the loop head before the condition, 179 carries a jump past the
			// loop, then the body and 180; the jump is filled with the address following 180.
			case 3: // while
				{
				int start = pos;
				emitByte(178);
				if (!parseLogicalExpr())
					return false;
				emitByte(179);
				int jump = codeLen;
				emitWord(0);
				int result;
				if ((result = compileBlock()) == 0)
					return false;
				if (result == 3)
					{
					emitByte(180);
					code[codeBase + jump] = (byte) (codeLen >> 8 & 0xff);
					code[codeBase + jump + 1] = (byte) (codeLen & 0xff);
					return true;
					}
				pos = start;
				syntaxError(14);
				return false;
				}
			// Emits 171, the label number and a zero word; compileBody later overwrites the word
			// with the address of the label whose number sits just before it.
			case 4: // goto
				{
				IntHolder intbox = new IntHolder(4);
				if (!expect('@'))
					return false;
				// A function holds at most as many gotos as gotoRefs has slots.
				if (gotoCount >= gotoRefs.length)
					{
					syntaxError(12);
					return false;
					}
				// The source position is saved before the number so that an undefined label can be
				// reported there.
				gotoRefs[gotoCount].srcPos = pos;
				if (!parseNumber(intbox))
					{
					syntaxError(9);
					return false;
					}
				if (intbox.value > 255 || intbox.value < 0)
					{
					syntaxError(9);
					return false;
					}
				emitByte(171);
				emitByte(intbox.value & 0xff);
				gotoRefs[gotoCount].codeOffset = codeLen;
				gotoCount++;
				emitWord(0);
				return true;
				}
			case 5: // print
				return parsePrintStatement();
			case 6: // ?
				return parsePrintStatement();
			// return compiles to 155, the same byte that ends each function.
			case 7: // return
				emitByte(155);
				return true;
			case 8: // setbit
				return compileTwoArgOp(181);
			case 9: // clrbit
				return compileTwoArgOp(182);
			case 10: // stepspeed
				{
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				emitByte(183);
				return true;
				}
			case 11: // stepmoveabs
				return compileStepMoveAbs();
			case 12: // stepmove
				{
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				emitByte(184);
				return true;
				}
			case 13: // stepstop
				{
				if (!parseLogicalExpr())
					return false;
				emitByte(185);
				return true;
				}
			case 14: // rshift
				return compileTwoArgOp(186);
			case 15: // lshift
				return compileTwoArgOp(187);
			case 16: // setDAC
				{
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				emitByte(188);
				return true;
				}
			case 17: // setLED
				{
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				emitByte(189);
				return true;
				}
			case 18: // setLCD
				{
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				if (!parseStringExpr())
					return false;
				emitByte(190);
				return true;
				}
			case 19: // setPWM
				{
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				emitByte(191);
				return true;
				}
			// Both forms push the 1-based function number before opcode 154: a name resolving to
			// index target pushes target + 1, and a literal n, checked to lie in 1..256, is
			// compiled as an expression that pushes n itself.
			case 20: // call
				{
				IntHolder intbox = new IntHolder();
				// The target is either a label name looked up in compiler or a numeric function
				// number.
				if (peekOperandType() != 6)
					{
					IntHolder kindBox = new IntHolder();
					if (!readName())
						{
						syntaxError(20);
						return false;
						}
					String name = String.valueOf(nameBuf, 0, nameLen);
					int target = app.compiler.lookupOperand(name, kindBox);
					// Any kind but 'F' (a function) from lookupOperand is reported as not a function.
					if (kindBox.value != 'F')
						{
						app.compiler.reportNotFunction(name);
						return false;
						}
					// queueFunction queues the target function, so compileAll compiles it even if
					// functionFlags does not flag it.
					queueFunction(target);
					emitByte(1);
					emitWord(target + 1);
					}
				else
					{
					if (!peekNumber(intbox))
						return false;
					if (intbox.value < 1 || intbox.value > 256)
						{
						syntaxError(6);
						return false;
						}
					// Function n is index n - 1; peekNumber left the number unread, so the
					// expression parse below pushes it.
					queueFunction(intbox.value - 1);
					parseLogicalExpr();
					}
				emitByte(154);
				return true;
				}
			case 21: // rem
				return skipComment();
			case 22: // '
				return skipComment();
			// Operands: a constant, the handler as a function name or a number 1..256 (queued and
			// pushed 1-based), and a second constant; then 198.
			case 23: // intrdef
				{
				IntHolder intbox = new IntHolder();
				if (parseConstant() == 0)
					{
					syntaxError(20);
					return false;
					}
				if (!expect(','))
					return false;
				if (peekOperandType() != 6)
					{
					IntHolder kindBox = new IntHolder();
					if (!readName())
						{
						syntaxError(20);
						return false;
						}
					String name = String.valueOf(nameBuf, 0, nameLen);
					int target = app.compiler.lookupOperand(name, kindBox);
					if (kindBox.value != 'F')
						{
						app.compiler.reportNotFunction(name);
						return false;
						}
					queueFunction(target);
					emitByte(1);
					emitWord(target + 1);
					}
				else
					{
					if (!peekNumber(intbox))
						return false;
					if (intbox.value < 1 || intbox.value > 256)
						{
						syntaxError(6);
						return false;
						}
					queueFunction(intbox.value - 1);
					if (parseConstant() == 0)
						{
						syntaxError(20);
						return false;
						}
					}
				if (!expect(','))
					return false;
				if (parseConstant() == 0)
					{
					syntaxError(20);
					return false;
					}
				emitByte(198);
				return true;
				}
			case 24: // introff
				{
				if (parseConstant() == 0)
					{
					syntaxError(20);
					return false;
					}
				emitByte(199);
				return true;
				}
			// Operands: a constant, a function number 1..256 that is queued and pushed, and an
			// expression; then 200.
			case 25: // hscdef
				{
				IntHolder intbox = new IntHolder();
				if (parseConstant() == 0)
					{
					syntaxError(20);
					return false;
					}
				if (!expect(','))
					return false;
				if (!peekNumber(intbox))
					return false;
				if (intbox.value < 1 || intbox.value > 256)
					{
					syntaxError(6);
					return false;
					}
				queueFunction(intbox.value - 1);
				if (parseConstant() == 0)
					{
					syntaxError(20);
					return false;
					}
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				emitByte(200);
				return true;
				}
			case 26: // hscoff
				{
				if (parseConstant() == 0)
					{
					syntaxError(20);
					return false;
					}
				emitByte(201);
				return true;
				}
			// The argument must be a literal 1..8; peekNumber checks it without consuming it, and
			// parseConstant then pushes it.
			case 27: // pmon
				{
				IntHolder intbox = new IntHolder();
				if (peekOperandType() != 6)
					{
					syntaxError(20);
					return false;
					}
				if (!peekNumber(intbox))
					return false;
				if (intbox.value < 1 || intbox.value > 8)
					{
					syntaxError(6);
					return false;
					}
				parseConstant();
				emitByte(202);
				return true;
				}
			case 28: // pmoff
				{
				IntHolder intbox = new IntHolder();
				if (peekOperandType() != 6)
					{
					syntaxError(20);
					return false;
					}
				if (!peekNumber(intbox))
					return false;
				if (intbox.value < 1 || intbox.value > 8)
					{
					syntaxError(6);
					return false;
					}
				parseConstant();
				emitByte(203);
				return true;
				}
			case 29: // refresh
				{
				emitByte(208);
				return true;
				}
			// Operands: a constant, a function number 1..256 that is queued and pushed, and a
			// constant; then 209.
			case 30: // timint
				{
				IntHolder intbox = new IntHolder();
				if (parseConstant() == 0)
					{
					syntaxError(20);
					return false;
					}
				if (!expect(','))
					return false;
				if (!peekNumber(intbox))
					return false;
				if (intbox.value < 1 || intbox.value > 256)
					{
					syntaxError(6);
					return false;
					}
				queueFunction(intbox.value - 1);
				if (parseConstant() == 0)
					{
					syntaxError(20);
					return false;
					}
				if (!expect(','))
					return false;
				if (parseConstant() == 0)
					{
					syntaxError(20);
					return false;
					}
				emitByte(209);
				return true;
				}
			case 31: // tintoff
				{
				IntHolder intbox = new IntHolder();
				if (peekOperandType() != 6)
					{
					syntaxError(20);
					return false;
					}
				if (!peekNumber(intbox))
					return false;
				if (intbox.value < 1 || intbox.value > 8)
					{
					syntaxError(6);
					return false;
					}
				parseConstant();
				emitByte(210);
				return true;
				}
			case 32: // pause
				{
				emitByte(211);
				return true;
				}
			// The first of five expressions must be a literal 1..16; peekNumber range-checks it
			// and the first parseLogicalExpr compiles it.
			case 33: // piddef
				{
				IntHolder intbox = new IntHolder();
				if (peekOperandType() != 6)
					{
					syntaxError(20);
					return false;
					}
				if (!peekNumber(intbox))
					return false;
				if (intbox.value < 1 || intbox.value > 16)
					{
					syntaxError(6);
					return false;
					}
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				emitByte(212);
				return true;
				}
			case 34: // save_eep
				{
				if (accept('$'))
					{
					int revision;
					// The string form needs firmware revision 44 or later.
					if ((revision = TL50.plcState.firmwareRevision) < 44)
						{
						reportNotAvailable(revision);
						return false;
						}
					if (!parseStringExpr())
						return false;
					if (!expect(','))
						return false;
					if (!parseLogicalExpr())
						return false;
					emitByte(230);
					emitByte(15);
					return true;
					}
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				emitByte(214);
				return true;
				}
			// The target must be a single-letter variable (kind 1), pushed by parseValue before
			// the value expression; then 217.
			case 35: // sethigh16
				{
				if (classifyToken() != 1)
					{
					syntaxError(19);
					return false;
					}
				if (parseValue() == 0)
					return false;
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				emitByte(217);
				return true;
				}
			case 36: // hstimer
				{
				if (parseConstant() == 0)
					{
					syntaxError(20);
					return false;
					}
				emitByte(218);
				return true;
				}
			case 37: // reset
				{
				emitByte(219);
				return true;
				}
			case 38: // settimersv
				{
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				emitByte(220);
				return true;
				}
			case 39: // setctrsv
				{
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				emitByte(221);
				return true;
				}
			// The port must be a literal 1..4. A failed parseConstant here only shows error 20 and
			// does not stop the statement, which still emits 224.
			case 40: // setbaud
				{
				IntHolder intbox = new IntHolder();
				if (peekOperandType() != 6)
					{
					syntaxError(20);
					return false;
					}
				if (!peekNumber(intbox))
					return false;
				if (intbox.value < 1 || intbox.value > 4)
					{
					syntaxError(6);
					return false;
					}
				if (parseConstant() == 0)
					syntaxError(20);
				if (!expect(','))
					return false;
				if (parseConstant() == 0)
					syntaxError(20);
				emitByte(224);
				return true;
				}
			case 41: // outcomm
				{
				if (parseConstant() == 0)
					{
					syntaxError(20);
					return false;
					}
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				emitByte(228);
				return true;
				}
			case 42: // delay
				{
				if (!parseLogicalExpr())
					return false;
				emitByte(229);
				return true;
				}
			// setio, clrio and toggleio push the packed address of the named I/O through
			// compileIoOp and emit 231, 232 or 233.
			case 43: // setio
				return compileIoOp(1);
			case 44: // clrio
				return compileIoOp(2);
			case 45: // toggleio
				return compileIoOp(3);
			case 46: // stepmoveabs
				return compileStepMoveAbs();
			case 47: // stephome
				{
				if (!parseLogicalExpr())
					return false;
				emitByte(230);
				emitByte(2);
				return true;
				}
			// The first operand must begin with a literal number, read by peekNumber without a
			// range check; it and three more expressions are pushed before 230 4.
			case 48: // writemodbus
				{
				IntHolder intbox = new IntHolder();
				if (peekOperandType() != 6)
					{
					syntaxError(20);
					return false;
					}
				peekNumber(intbox);
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				skipWhitespace();
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				skipWhitespace();
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				emitByte(230);
				emitByte(4);
				return true;
				}
			case 49: // setpassword
				{
				if (!parseStringExpr())
					return false;
				emitByte(230);
				emitByte(5);
				return true;
				}
			case 50: // dialmodem
				{
				if (!parseLogicalExpr())
					return false;
				if (!expect(','))
					return false;
				skipWhitespace();
				if (!parseStringExpr())
					return false;
				emitByte(230);
				emitByte(6);
				return true;
				}
			// Like setbaud: a literal 1..4 and a constant whose parse errors do not stop the
			// statement, emitted as 230 8.
			case 51: // setprotocol
				{
				IntHolder intbox = new IntHolder();
				if (peekOperandType() != 6)
					{
					syntaxError(20);
					return false;
					}
				peekNumber(intbox);
				if (intbox.value < 1 || intbox.value > 4)
					{
					syntaxError(6);
					return false;
					}
				if (parseConstant() == 0)
					syntaxError(20);
				if (!expect(','))
					return false;
				if (parseConstant() == 0)
					syntaxError(20);
				emitByte(230);
				emitByte(8);
				return true;
				}
			// A constant selector and an expression, then 230 9; setdimmer emits the same sequence
			// with selector 21.
			case 52: // setsystem
				{
				peekOperandType();
				if (parseConstant() == 0)
					{
					syntaxError(20);
					return false;
					}
				if (!expect(','))
					return false;
				if (!parseLogicalExpr())
					return false;
				emitByte(230);
				emitByte(9);
				return true;
				}
            case 53: // readmb2
                {
                return compileModbus2 (0);
                }
            case 54: // writemb2
                {
                return compileModbus2 (1);
                }
			// Compiles as setsystem 21 with one packed operand, (first - 1) * 256 + second. With
			// literals, setdimmer 2,5 pushes (1 << 8) + 5 = 261; otherwise the same value is
			// computed at run time with 130 (add) and 132 (multiply).
			case 55: // setdimmer
				{
				IntHolder intbox = new IntHolder();
				emitByte(1);
				emitWord(21);
				if (!peekNumber(intbox))
					{
					// Runtime form: push 256, the first expression and -1; 130 then gives first -
					// 1 and 132 multiplies it by 256, and the final 130 adds the second
					// expression.
					emitByte(1);
					emitWord(256);
					if (!parseLogicalExpr())
						return false;
					emitByte(1);
					emitWord(-1);
					emitByte(130);
					emitByte(132);
					if (!expect(','))
						return false;
					if (!parseLogicalExpr())
						return false;
					emitByte(130);
					}
				else
					{
					int first = intbox.value;
					// peekNumber does not consume, so skipToken steps over the literal before the
					// comma.
					skipToken();
					if (!expect(','))
						return false;
					if (peekNumber(intbox))
						{
						int address = ((first - 1) << 8) + intbox.value;
						emitByte(1);
						emitWord(address);
						skipToken();
						}
					else
						{
						// Only the first operand is literal: its shifted value is pushed and the
						// second expression is added at run time.
						int address = (first - 1) << 8;
						emitByte(1);
						emitWord(address);
						if (!parseLogicalExpr())
							return false;
						emitByte(130);
						}
					}
				emitByte(230);
				emitByte(9);
				return true;
				}
			default:
				return false;
			}
		}

	/**
	 * Reads the label number after '@', emits 7 and the number, and records the current address so
	 * gotos land on the code that follows the label. The number must be 0..255 and unique within
	 * the function; errors 9, 7 and 12 cover range, duplicates and the 40th label.
	 */
	private boolean defineLabel()
		{
		IntHolder intbox = new IntHolder(4);
		if (!parseNumber(intbox))
			{
			syntaxError(9);
			return false;
			}
		if (intbox.value > 255 || intbox.value < 0)
			{
			syntaxError(9);
			return false;
			}
		emitByte(7);
		emitByte(intbox.value & 0xff);
		for (int i = 0; i < labelDefCount; i++)
			{
			if (labelDefs[i][1] != intbox.value)
				continue;
			showError(7, String.valueOf(intbox.value));
			return false;
			}
		labelDefs[labelDefCount][0] = codeLen;
		labelDefs[labelDefCount++][1] = intbox.value;
		// The check follows the store, so the 40th label is written into the last slot and then
		// rejected.
		if (labelDefCount >= 40)
			{
			syntaxError(12);
			return false;
			}
		return true;
		}

	/**
	 * Compiles statements until a block-ending word and reports which one: 1 endif, 2 else, 3
	 * endwhile, 4 next, -1 end of text, 0 an error. The caller decides whether that ending fits
	 * its statement, so a nested block stops at the first such word.
	 */
	private int compileBlock()
		{
		do
			{
			if (!skipWhitespace())
				return -1;
			// These words are tested before any statement, so a line starting with one of them
			// always ends the block.
			if (matchKeyword("endif"))
				return 1;
			if (matchKeyword("else"))
				return 2;
			if (matchKeyword("endwhile"))
				return 3;
			if (matchKeyword("next"))
				return 4;
			if (accept('\''))
				skipComment();
			else if (accept(':'))
				{
				if (!skipWhitespace())
					return -1;
				}
			else if (accept('@'))
				{
				if (!defineLabel())
					return 0;
				}
			else
				{
				if (classifyToken() > 0 && classifyToken() < 6)
					{
					if (!compileAssignment())
						return 0;
					}
				else if (!compileStatement())
					{
					// After a failed statement, a terminator word at pos gives error 3 and
					// anything else error 13.
					for (int i = 0; i < terminators.length; i++)
						{
						if (matchKeyword(terminators[i]))
							{
							syntaxError(3);
							return 0;
							}
						}
					syntaxError(13);
					return 0;
					}
				}
			}
   		while (true);
		}

	/**
	 * Compiles target = value as the target's code, then the value, then 166 for integers or 167
	 * for strings. A literal on the left is rejected with error 3.
	 */
	private boolean compileAssignment()
		{
		if (isDigit(cur) || cur == '&' && Character.toUpperCase(next) == 'H' || cur == '"')
			{
			syntaxError(3);
			return false;
			}
		int i = pos;
		switch (classifyToken())
			{
			default:
				syntaxError(3);
				return false;

			case 0:
				return false;

			case 1:
			case 2:
			case 3:
				if (parseValue() == 0)
					return false;
				skipWhitespace();
				// A missing '=', or nothing after it, rewinds to the target and shows incomplete
				// expression (24).
				if (!accept('='))
					{
					pos = i;
					syntaxError(24);
					return false;
					}
				if (classifyToken() == -1)
					{
					pos = i;
					syntaxError(24);
					return false;
					}
				if (!parseLogicalExpr())
					return false;
				emitByte(166);
				return true;

			case 4:
				if (parseStringValue() == 0)
					return false;
				if (!expect('='))
					return false;
				if (!parseStringExpr())
					return false;
				emitByte(167);
				return true;
			}
		}

	/**
	 * Steps past the current character, then past letters, digits and underscores, so the _name
	 * decorating a variable is skipped.
	 */
	private void skipIdentifier()
		{
		do
			advance(1);
		while (Character.isLetterOrDigit(cur) || cur == '_');
		}


	/**
	 * Emits one operand and returns its kind: 2 for a numeric literal, 1 for a variable, 0 when
	 * neither is found. A literal in the signed 16-bit range is pushed as 1 plus one word, a
	 * larger one as 3 plus high and low words, so 70000 (0x11170) becomes 3, 0x0001, 0x1170.
	 */
	private int parseValue()
		{
		IntHolder intbox = new IntHolder();
		skipWhitespace();
		if (isDigit(cur) || cur == '&' && Character.toUpperCase(next) == 'H'
			|| cur == '+' || cur == '-')
			{
			if (parseNumber(intbox))
				{
				if (intbox.value <= 32767 && intbox.value >= -32768)
					{
					emitByte(1);
					emitWord(intbox.value);
					}
				else
					{
					emitByte(3);
					emitWord(intbox.value >> 16);
					emitWord(intbox.value & 0xffff);
					}
				}
			return 2;
			}
		switch (classifyToken())
			{
			default:
				return 0;
			case 1:
				// Single-letter variables A..Z become opcodes 8..33, so C is 10; a trailing _name
				// after the letter is skipped.
				emitByte((Character.toUpperCase(cur) - 'A') + 8);
				if (next == '_')
					skipIdentifier();
				else
					advance(1);
				return 1;
			case 3:
				for (int j = 0; j < varTypes.length; j++)
					{
					if (!matchKeyword(varTypes[j]))
						continue;
					// The index expression is emitted before 86 + j, so DM[5] gives 1, 0x0005, 86.
					if (expect('[') && parseLogicalExpr() && expect(']'))
						{
						if (cur == '_')
							skipIdentifier();
						emitByte(j + 86);
						return 1;
						}
					return 0;
					}
				return 0;
			}
		}

	/**
	 * Like the literal branch of parseValue but accepts only numbers; returns 0 without emitting
	 * anything when the text does not start with a digit, &H or a sign.
	 */
	private int parseConstant()
		{
		IntHolder intbox = new IntHolder();
		skipWhitespace();
		if (!isDigit(cur) && (cur != '&' || Character.toUpperCase(next) != 'H')
			&& cur != '+' && cur != '-')
			return 0;
		if (parseNumber(intbox))
			if (intbox.value <= 32767 && intbox.value >= -32768)
				{
				emitByte(1);
				emitWord(intbox.value);
				}
			else
				{
				emitByte(3);
				emitWord(intbox.value >> 16);
				emitWord(intbox.value & 0xffff);
				}
		return 2;
		}

	// allowed operators: & | ^ ~ and or
	private boolean parseLogicalExpr()
		{
		// Lowest precedence level: comparisons joined left to right, each operator emitted after
		// its right operand, so 1 & 2 | 3 gives the pushes of 1 and 2, then 135, the push of 3,
		// then 136. A leading ~ applies to the first comparison only and emits 138 after it.
		int operatorCode = 0;
		if (accept('~'))
			{
			if (!parseComparison())
				return false;
			emitByte(138);
			}
		else if (!parseComparison())
			return false;
		do
			{
			boolean operatorFound = true;
			skipWhitespace();
			if (matchKeyword("&"))
				operatorCode = 135;
			else if (matchKeyword("|"))
				operatorCode = 136;
			else if (matchKeyword("^"))
				operatorCode = 137;
			else if (matchKeyword("and"))
				operatorCode = 145;
			else if (matchKeyword("or"))
				operatorCode = 146;
			else
				operatorFound = false;
			if (!operatorFound)
				break;
			if (!parseComparison())
				return false;
			emitByte(operatorCode);
			}
		while (true);
		// A ')' at depth 0 means more closing than opening parentheses.
		if (cur == ')' && parenDepth == 0)
			{
			syntaxError(2);
			return false;
			}
		return true;
		}

	// allowed operators: = > >= < <= <>
	private boolean parseComparison()
		{
		// Additive terms joined by comparison operators, left to right; 3 < 5 gives 1, 0x0003, 1,
		// 0x0005, 142.
		int operatorCode = 0;
		if (!parseAdditive())
			return false;
		do
			{
			boolean operatorFound = false;
			skipWhitespace();
			for (int i = 0; i < operators.length; i++)
				if (matchKeyword(operators[i].text))
					{
					operatorCode = operators[i].value;
					operatorFound = true;
					break;
					}

			if (!operatorFound)
				break;
			if (!parseAdditive())
				return false;
			emitByte(operatorCode);
			}
		while (true);
		if (cur == ')' && parenDepth == 0)
			{
			syntaxError(2);
			return false;
			}
		return true;
		}

	// allowed operators: + -
	private boolean parseAdditive()
		{
		// A leading sign applies to the whole first term and is emitted after it, so -2 * 3 gives
		// 1, 0x0002, 1, 0x0003, 132, 129: the product is negated.
		int operatorCode = 0;
		if (accept('+'))
			{
			if (!parseMultiplicative())
				return false;
			emitByte(128);
			}
		else if (accept('-'))
			{
			if (!parseMultiplicative())
				return false;
			emitByte(129);
			}
		else if (!parseMultiplicative())
			return false;
		do
			{
			boolean operatorFound = true;
			skipWhitespace();
			if (accept('+'))
				operatorCode = 130;
			else if (accept('-'))
				operatorCode = 131;
			else
				operatorFound = false;
			if (!operatorFound)
				break;
			if (!parseMultiplicative())
				return false;
			emitByte(operatorCode);
			}
		while (true);
		if (cur == ')' && parenDepth == 0)
			syntaxError(2);
		return true;
		}

	// allowed operators: * / mod
	private boolean parseMultiplicative()
		{
		// MOD is matched as a keyword and tried before '*' and '/'; each operator follows its
		// right factor.
		int operatorCode = 0;
		if (!parseFactor())
			return false;
		do
			{
			boolean operatorFound = true;
			skipWhitespace();
			if (matchKeyword("MOD"))
				operatorCode = 134;
			else if (accept('*'))
				operatorCode = 132;
			else if (accept('/'))
				operatorCode = 133;
			else
				operatorFound = false;
			if (!operatorFound)
				break;
			if (!parseFactor())
				return false;
			emitByte(operatorCode);
			}
		while (true);
		return true;
		}

	// parse any factor in an expression
	private boolean parseFactor()
		{
		// Compiles a parenthesised expression, an integer function call or an operand. A name that
		// is no integer function is diagnosed: a block word gives error 3, a string function error
		// 18 with pos moved back to its name, anything else error 13.
		IntHolder intbox = new IntHolder();
		if (accept('('))
			{
			parenDepth++;
			if (!parseLogicalExpr())
				return false;
			if (!expect(')'))
				return false;
			}
		else
			{
			int i;
			if ((i = classifyToken()) == -1)
				{
				syntaxError(24);
				return false;
				}
			if (i == 0)
				{
				int j;
				for (j = 0; j < functionWords.length && !matchKeyword(functionWords[j]); j++)
					{
					}
				if (j == functionWords.length)
					{
					if (!checkTerminator())
						return false;
					boolean flag = true;
					for (int k = 0; k < stringFunctions.length; k++)
						{
						if (matchKeyword(stringFunctions[k]))
							{
							pos -= stringFunctions[k].length();
							syntaxError(18);
							flag = false;
							break;
							}
						}
					if (!flag)
						return false;
					syntaxError(13);
					return false;
					}
				switch (j)
					{
					// testio(name) pushes the named I/O address through compileIoOp and emits 234.
					case 0:
						if (!expect('('))
							return false;
						if (!compileIoOp(4))
							return false;
						if (!expect(')'))
							return false;
						break;

					case 1:
						return compileStringArgFunc(192);

					case 2:
						return compileStringArgFunc(193);

					case 3:
						return compileStringArgFunc(194);

					case 4:
						return compileUnaryFunc(195);

					// asc takes a string and a numeric expression, then 196.
					case 5:
						if (!expect('('))
							return false;
						if (!parseStringExpr())
							return false;
						if (!expect(','))
							return false;
						if (!parseLogicalExpr())
							return false;
						if (!expect(')'))
							return false;
						emitByte(196);
						break;

					case 6:
						return compileUnaryFunc(197);

					case 7:
						if (!expect('('))
							return false;
						if (!parseStringExpr())
							return false;
						if (!expect(','))
							return false;
						if (!parseStringExpr())
							return false;
						if (!expect(')'))
							return false;
						emitByte(147);
						break;

					// The pulse functions take a literal channel 1..8, checked by peekNumber and
					// pushed by parseConstant.
					case 8:
						if (!expect('('))
							return false;
						if (peekOperandType() != 6)
							{
							syntaxError(20);
							return false;
							}
						if (!peekNumber(intbox))
							return false;
						if (intbox.value < 1 || intbox.value > 8)
							{
							syntaxError(6);
							return false;
							}
						parseConstant();
						if (!expect(')'))
							return false;
						emitByte(204);
						break;

					case 9:
						if (!expect('('))
							return false;
						if (peekOperandType() != 6)
							{
							syntaxError(20);
							return false;
							}
						if (!peekNumber(intbox))
							return false;
						if (intbox.value < 1 || intbox.value > 8)
							{
							syntaxError(6);
							return false;
							}
						parseConstant();
						if (!expect(')'))
							return false;
						emitByte(205);
						break;

					case 10:
						if (!expect('('))
							return false;
						if (peekOperandType() != 6)
							{
							syntaxError(20);
							return false;
							}
						if (!peekNumber(intbox))
							return false;
						if (intbox.value < 1 || intbox.value > 8)
							{
							syntaxError(6);
							return false;
							}
						parseConstant();
						if (!expect(')'))
							return false;
						emitByte(206);
						break;

					case 11:
						if (!expect('('))
							return false;
						if (!parseLogicalExpr())
							return false;
						if (!expect(','))
							return false;
						if (!parseLogicalExpr())
							return false;
						if (!expect(')'))
							return false;
						emitByte(207);
						break;

                    // pidcompute takes a literal 1..16 that is compiled as the first of its two
                    // expressions.
                    case 12:
                        if (!expect ('('))
                            return false;

                        if (peekOperandType() != 6)
                            {
                            syntaxError (20);
                            return false;
                            }

                        if (!peekNumber (intbox))
                            return false;

                        if (intbox.value < 1 || intbox.value > 16)
                            {
                            syntaxError (6);
                            return false;
                            }

                        if (!parseLogicalExpr())
                            return false;

                        if (!expect (','))
                            return false;

                        if (!parseLogicalExpr())
                            return false;

                        if (!expect (')'))
                            return false;

                        emitByte (213);
                        break;

                    case 13:
                        return compileUnaryFunc (215);

                    case 14:
                        return compileUnaryFunc (216);

                    case 15:
                        return compileUnaryFunc (222);

                    case 16:
                        return compileUnaryFunc (223);

                    // stepcountabs, like readmodbus below, is rejected on the limited model.
                    case 17:
                         if (limited)
                            {
                            syntaxError (28);
                            return false;
                            }

                        return compileUnaryFunc (236);

                    case 18:
                        return compileUnaryFunc (226);

                    case 19:
                        return compileUnaryFunc (227);

                    case 20:
                        if (limited)
                            {
                            syntaxError (28);
                            return false;
                            }

                        if (!expect ('('))
                            return false;

                        if (!parseLogicalExpr())
                            return false;

                        if (!expect (','))
                            return false;

                        skipWhitespace();

                        if (!parseLogicalExpr())
                            return false;

                        if (!expect (','))
                            return false;

                        skipWhitespace();

                        if (!parseLogicalExpr())
                            return false;

                        if (!expect (')'))
                            return false;

                        emitByte (230);
                        emitByte (3);
                        break;

                    case 21:
                        {
                        skipWhitespace();

                        if (!expect ('('))
                            return false;

                        if (!parseLogicalExpr())
                            return false;

                        if (!expect (')'))
                            return false;

                        emitByte (230);
                        emitByte (7);
                        return true;
                        }

                    case 22:
                        {
                        int revision;

                        // This function needs firmware revision 43 or later.
                        if ((revision = TL50.plcState.firmwareRevision) < 43)
                            {
                            reportNotAvailable (revision);
                            return false;
                            }

                        if (!expect ('('))
                            return false;

                        // crc16 pushes a variable through parseValue, then an expression, then
                        // emits 230 10.
                        i = classifyToken();

                        // must be a variable
                        if (i < 1 ||
                            i > 3)
                            {
                            syntaxError (19);
                            return false;
                            }

                        if (parseValue() == 0)
                            {
                            syntaxError (18);
                            return false;
                            }

                        if (!expect (','))
                            return false;

                        if (!parseLogicalExpr())
                            return false;

                        emitByte (230);
                        emitByte (10);

                        if (!expect (')'))
                            return false;

                        return true;
                        }

					default:
						break;
					}
				return true;
				}
			// Not a name: numbers and variables go through parseValue, while string literals and
			// string variables are a type mismatch (10).
			if (i == 6 || i < 4)
				{
				if (parseValue() == 0)
					return false;
				}
			else if (i == 4 || i == 7)
				{
				syntaxError(10);
				return false;
				}
			else if (peekOperandType() != 4)
				{
				syntaxError(3);
				return false;
				}
			else
				syntaxError(10);
			}
		return true;
		}

	/**
	 * Case-insensitive test of s at pos without moving; it returns false when s would reach the
	 * last element of src, so the terminating '\0' is never compared.
	 */
	private boolean matchesAt(String s)
		{
		if (s.length() + pos >= src.length)
			return false;
		for (int i = 0; i < s.length(); i++)
			if (Character.toUpperCase(src[pos + i]) != Character.toUpperCase(s.charAt(i)))
				return false;
		return true;
		}

	/**
	 * Peeks whether an integer (1) or a string (2) function name starts at pos, trying integer
	 * names first; 0 when neither does.
	 */
	private int matchFunction()
		{
		for (int i = 0; i < functionWords.length; i++)
			{
			if (matchesAt(functionWords[i]))
				return 1;
			}
		for (int i = 0; i < stringFunctions.length; i++)
			{
			if (matchesAt(stringFunctions[i]))
				return 2;
			}
		return 0;
		}

	/**
	 * Reports error 3 with pos moved back to the start of a terminator word; callers return false
	 * right after it fails, so only the error position matters.
	 */
	private boolean checkTerminator()
		{
		for (int i = 0; i < terminators.length; i++)
			{
			if (matchKeyword(terminators[i]))
				{
				pos -= terminators[i].length();
				syntaxError(3);
				return false;
				}
			}
		return true;
		}

	/**
	 * String terms joined by '+', each concatenation emitted as 158 after its right term.
	 */
	private boolean parseStringExpr()
		{
		if (!parseStringTerm())
			return false;
		while (accept('+'))
			{
			if (!parseStringTerm())
				return false;
			emitByte(158);
			}
		if (cur == ')' && parenDepth == 0)
			{
			syntaxError(2);
			return false;
			}
		return true;
		}

	/**
	 * Compiles a parenthesised string expression, a string function, or a string literal or
	 * variable. A numeric operand gives type mismatch (10) and an integer function name error 21.
	 */
	private boolean parseStringTerm()
		{
		if (accept('('))
			{
			parenDepth++;
			if (!parseStringExpr())
				return false;
			if (!expect(')'))
				return false;
			return true;
			}
		int i;
		for (i = 0; i < stringFunctions.length && !matchKeyword(stringFunctions[i]); i++)
			{
			}
		if (i < stringFunctions.length)
			switch (i)
				{
				default:
					break;

				case 0:
					return compileUnaryFunc(156);

				// str$(x) emits 159; if ')' does not follow x, the two-argument form str$(x, y)
				// continues from the comma with x already pushed and emits 230 0, rejected with
				// error 28 on the limited model. hex$ works the same with 160 and 230 1.
				case 1:
					if (!compileParenExpr(159))
						{
						if (limited)
							{
							syntaxError(28);
							return false;
							}
						else
							return compileCommaExpr(0);
						}
					break;

				case 2:
					if (!compileParenExpr(160))
						{
						if (limited)
							{
							syntaxError(28);
							return false;
							}
						else
							return compileCommaExpr(1);
						}
					break;

                // mid$ takes a string and two numeric expressions, then 157.
                case 3:
                    if (!expect('('))
                        return false;

                    if (!parseStringExpr())
                        return false;

                    if (!expect(','))
                        return false;

                    if (!parseLogicalExpr())
                        return false;

                    if (!expect(','))
                        return false;

                    if (!parseLogicalExpr())
                        return false;

                    if (!expect(')'))
                        return false;

                    emitByte(157);
                    return true;

				case 4:
					return compileStringArgFunc(161);

			    case 5:
					return compileStringArgFunc(162);

				// input$ takes a literal port 1..8, which the expression parse pushes.
				case 6:
					{
					IntHolder intbox = new IntHolder();
					if (!expect('('))
						return false;
					if (peekOperandType() != 6)
						{
						syntaxError(20);
						return false;
						}
					if (!peekNumber(intbox))
						return false;
					if (intbox.value < 1 || intbox.value > 8)
						{
						syntaxError(6);
						return false;
						}
					parseLogicalExpr();
					if (!expect(')'))
						return false;
					emitByte(149);
					return true;
					}

				// netcmd$ takes a literal 1..4 and a string; a bad constant is reported without
				// stopping the term.
				case 7:
					{
					IntHolder intbox = new IntHolder();
					if (!expect('('))
						return false;
					if (peekOperandType() != 6)
						{
						syntaxError(20);
						return false;
						}
					if (!peekNumber(intbox))
						return false;
					if (intbox.value < 1 || intbox.value > 4)
						{
						syntaxError(6);
						return false;
						}
					if (parseConstant() == 0)
						syntaxError(20);
					if (!expect(','))
						return false;
					if (!parseStringExpr())
						return false;
					if (!expect(')'))
						return false;
					emitByte(225);
					return true;
					}

				case 8:
					{
					int revision;
					if ((revision = TL50.plcState.firmwareRevision) < 44)
						{
						reportNotAvailable(revision);
						return false;
						}
					if (!expect('('))
						return false;
					if (!parseLogicalExpr())
						return false;
					if (!expect(')'))
						return false;
					emitByte(230);
					emitByte(16);
					return true;
					}
				}
		else
			{
			int type;
			if ((type = classifyToken()) == 4 || type == 7)
				{
				if (parseStringValue() == 0)
					return false;
				}
			else
				{
				if (type > 0 && type < 3 || type == 6)
					{
					syntaxError(10);
					return false;
					}
				if (!checkTerminator())
					return false;
				else
					{
					boolean flag = true;
					for (int j = 0; j < functionWords.length; j++)
						{
						if (matchKeyword(functionWords[j]))
							{
							pos -= functionWords[j].length();
							syntaxError(21);
							flag = false;
							break;
							}
						}
					if (!flag)
						return false;
					else
						{
						syntaxError(13);
						return false;
						}
					}
				}
			}
		return true;
		}

	/**
	 * Emits a string operand and returns 1, or 0 if none is found. The literal "AB" becomes 2, 2,
	 * 65, 66: the opcode, the length, then one byte per character code.
	 */
	private int parseStringValue()
		{
		IntHolder intbox = new IntHolder();
		skipWhitespace();
		if (cur == '"')
			{
			String s = readQuotedString(intbox, true);
			if (intbox.value == -1)
				return 0;
			int i = s.length();
			emitByte(2);
			emitByte(i);
			for (int j = 0; j < i; j++)
				emitByte(s.charAt(j));
			return 1;
			}
		if (classifyToken() == 4)
			{
			// $[expr] is an indexed string, firmware revision 44 or later, emitted as the index then 230 14.
			if (cur == '$')
				{
				int revision;
				if ((revision = TL50.plcState.firmwareRevision) < 44)
					{
					reportNotAvailable(revision);
					return 0;
					}
				advance(1);
				if (!expect('['))
					return 0;
				if (!parseLogicalExpr())
					return 0;
				if (!expect(']'))
					return 0;
				emitByte(230);
				emitByte(14);
				}
			else
				{
				// String variables A$..Z$ are opcodes 34..59; advance(1) moves onto the '$', and
				// the next step skips it, or it together with a following _name.
				emitByte((Character.toUpperCase(cur) - 'A') + 34);
				advance(1);
				if (next == '_')
					skipIdentifier();
				else
					advance(1);
				}
			return 1;
			}
		return 0;
		}

	/**
	 * Reads a double-quoted literal starting at cur, decodes backslash escapes of two hex digits,
	 * and leaves pos after the closing quote. On error intbox.value is -1 and, if reportErrors is
	 * set, error 11 (more than 70 characters) or 25 (no closing quote) is shown; on success it is
	 * 1.
	 */
	public final String readQuotedString(IntHolder intbox, boolean reportErrors)
		{
		int count = 0;
		advance(1);
		int i;
		// Counts decoded characters: an escape takes three source characters but counts once, so a
		// five-character body holding one escape counts 3.
		for (i = 0; count <= 70
				&& pos + i < src.length
				&& src[pos + i] != '"'; i++)
			{
			if (src[pos + i] == '\\')
				i += 2;
			count++;
			}

		if (count > 70)
			{
			if (reportErrors)
				syntaxError(11);
			intbox.value = -1;
			return Resources.blankText;
			}
		if (pos + i >= src.length)
			{
			if (reportErrors)
				syntaxError(25);
			intbox.value = -1;
			return Resources.blankText;
			}
		char chars[] = new char[i];
		int n = 0;
		for (int i1 = 0; i1 < i; i1++)
			{
			char c;
			// a backslash is followed by two hex digits giving the character code
			if ((c = src[pos + i1]) == '\\')
				{
				String s1 = String.valueOf(src[pos + i1 + 1])
					+ String.valueOf(src[pos + i1 + 2]);
				chars[n++] = (char) DeviceState.parseHex2(s1);
				i1 += 2;
				}
			else
				chars[n++] = c;
			}
		// The extra 1 also steps over the closing quote.
		advance(i + 1);
		intbox.value = 1;
		return String.valueOf(chars, 0, n);
		}

	/**
	 * Classifies the operand ahead without moving pos, looking past leading '(' and spaces: 7
	 * string literal, 6 number, 4 string variable, 1 single-letter variable, 3 indexed variable, 0
	 * otherwise. Statements use it to insist on a literal number before calling peekNumber.
	 */
	private int peekOperandType()
		{
		int i = 0;
		skipWhitespace();
		char ch;
		while ((ch = src[pos + i]) == '(' || ch == ' ')
			if (pos + i >= src.length - 1)
				return 0;
			else
				i++;
		char after = src[(pos + i) + 1];
		if (ch == '"')
			return 7;
		if (isDigit(ch) || ch == '&' && Character.toUpperCase(after) == 'H')
			return 6;
		if (!isLetter(ch))
			return 0;
		if (after == '$')
			return 4;
		if (isLetter(ch) && !isLetter(after))
			return 1;
		return matchVarType() != -1 ? 3 : 0;
		}

	/**
	 * Classifies the token at pos without consuming it: -1 end of text, 7 string literal, 3
	 * indexed-variable keyword, 4 string variable ('$' at or after cur), 5 a '#' after cur, 6 a
	 * number (signed ones included), 1 a single-letter variable or a letter followed by _name, 0
	 * any other word. The tests run in this order, so an indexed-variable keyword wins over the
	 * later tests.
	 */
	public final int classifyToken()
		{
		if (!skipWhitespace())
			return -1;
		if (cur == '"')
			return 7;
		if (matchVarType() != -1)
			return 3;
		if (cur == '$' || next == '$')
			return 4;
		if (next == '#')
			return 5;
		if (isDigit(cur) || cur == '&' && Character.toUpperCase(next) == 'H')
			return 6;
		if ((cur == '+' || cur == '-') && isDigit(next))
			return 6;
		if (cur == '"')
			return 7;
		return (isLetter(cur) && !isLetter(next)) || (isLetter(cur) && next == '_') ? 1 : 0;
		}

	/**
	 * Returns the index in varTypes of a variable-type keyword at the current position.
	 * If not found, returns -1. Match is case-independent.
	 */
	private int matchVarType()
		{
		label:
		for (int i = 0; i < varTypes.length; i++)
			{
			int l = varTypes[i].length();
			for (int j = 0; j < l; j++)
				if (Character.toUpperCase(src[pos + j]) != Character.toUpperCase(varTypes[i].charAt(j)))
					continue label;
			return i;
			}
		return -1;
		}

	/**
	 * Compiles (string expression) then op, for functions taking one string such as len, val,
	 * hexval, strupr$ and strlwr$.
	 */
	private boolean compileStringArgFunc(int i)
		{
		if (!expect('('))
			return false;
		if (!parseStringExpr())
			return false;
		if (!expect(')'))
			return false;
		emitByte(i);
		return true;
		}

	/**
	 * Parse a print statement: a '#' port number followed by a ';'-separated
	 * list of numeric and string expressions
	 * @return false if the port number is missing or out of range
	 */
	private boolean parsePrintStatement()
		{
		IntHolder intbox = new IntHolder();
		if (!expect('#'))
			return false;
		if (peekOperandType() != 6)
			{
			syntaxError(20);
			return false;
			}
		if (!peekNumber(intbox))
			return false;
		if (intbox.value < 1 || intbox.value > 8)
			{
			syntaxError(6);
			return false;
			}
		// The port is pushed first; when no item follows it, only 152 and 153 are emitted.
		parseConstant();
		if (peekOperandType() == 0 && matchFunction() == 0)
			{
			emitByte(152);
			emitByte(153);
			return true;
			}
		// Each item is compiled, then followed by 150 if numeric or 151 if string; ';' separates
		// items, and anything else ends the list.
		do
			{
			int j;
			if ((j = peekOperandType()) == 1 || j == 3
				|| j == 6 || matchFunction() == 1)
				{
				parseLogicalExpr();
				emitByte(150);
				}
			else if (j == 4 || j == 7 || matchFunction() == 2)
				{
				parseStringExpr();
				emitByte(151);
				}
			if (!accept(';'))
				break;
			for (; cur == ' ' || cur == '\t'; advance(1))
				{
				}
			// A ';' at the end of the line or before a comment ends the statement with 153 alone,
			// leaving out the 152 emitted otherwise.
			if (cur == '\n')
				{
				emitByte(153);
				return true;
				}
			if (matchKeyword("rem") || cur == '\'')
				{
				skipComment();
				emitByte(153);
				return true;
				}
			}
		while (true);
		emitByte(152);
		emitByte(153);
		return true;
		}

	/**
	 * Skips to the newline or the end of text; the newline is left for skipWhitespace, so its line
	 * address is still recorded.
	 */
	private boolean skipComment()
		{
		for (; cur != '\n' && cur != 0; advance(1))
			;
		return true;
		}

	/**
	 * Case-insensitive prefix match at pos that consumes the word on success. No word boundary is
	 * checked, so list order decides overlapping words; the terminating '\0' differs from every
	 * keyword character, so comparison stops there.
	 */
	public final boolean matchKeyword(String s)
		{
		skipWhitespace();
		int i = s.length();
		for (int j = 0; j < i; j++)
			{
			if (Character.toUpperCase(src[pos + j]) != Character.toUpperCase(s.charAt(j)))
				return false;
			}
		advance(i);
		return true;
		}

	/**
	 * Delegates to CharClassifier.isLabelChar; the letter tests of the parser go through it.
	 */
	private boolean isLetter(char c)
		{
		if (CharClassifier.isLabelChar(c))
			return true;
		return false;
		}

	private static boolean isHexDigit(char c)
		{
		if (Character.isDigit(c))
			return true;
		c = Character.toUpperCase(c);
		if (c >= 'A' && c <= 'F')
			return true ;
		return false;
		}

	private static boolean isDigit(char c)
		{
		if (Character.isDigit(c))
			return true;
		return false;
		}

	/**
	 * Reads &H with up to 8 hex digits, or an optionally signed decimal of up to 11 digits, into
	 * intbox.value and consumes them; &H1F gives 31 and -42 gives -42. Values are built in int
	 * arithmetic, so a result past its range wraps; returns false when no digit follows the prefix
	 * or sign.
	 */
	public final boolean parseNumber(IntHolder intbox)
		{
		skipWhitespace();
		intbox.value = 0;
		if (cur == '&' && Character.toUpperCase(next) == 'H')
			{
			advance(2);
			int i;
			for (i = 0; i < 8 && isHexDigit(cur); i++)
				{
				int j = Integer.parseInt(String.valueOf(cur), 16);
				intbox.value <<= 4;
				intbox.value += j;
				advance(1);
				}
			if (i == 0)
				return false;
			}
		else
			{
			boolean flag = false;
			if (cur == '-')
				{
				flag = true;
				advance(1);
				}
			else if (cur == '+')
				advance(1);
			int k;
			for (k = 0; k < 11 && isDigit(cur); k++)
				{
				int digit = Integer.parseInt(String.valueOf(cur));
				intbox.value *= 10;
				intbox.value += digit;
				advance(1);
				}

			if (flag)
				intbox.value = -intbox.value;
			if (k == 0)
				return false;
			}
		return true;
		}

	// like parseNumber, but leaves the position unchanged
	private boolean peekNumber(IntHolder intbox)
		{
		skipWhitespace();
		intbox.value = 0;
		// A literal argument may not be parenthesised; error 29.
		if (cur == '(')
			{
			syntaxError(29);
			return false;
			}
		if (cur == '&' && Character.toUpperCase(next) == 'H')
			{
			int i;
			for (i = 0; i < 8 && isHexDigit(src[pos + i + 2]); i++)
				{
				int j = Integer.parseInt(String.valueOf(src[pos + i + 2]), 16);
				intbox.value <<= 4;
				intbox.value += j;
				}
			if (i == 0)
				return false;
			}
		else
			{
			boolean flag = false;
			int j;
			if (cur == '-')
				{
				flag = true;
				j = 1;
				}
			else
				j = 0;
			if (cur == '+')
				j = 1;
			char ch;
			int k;
			// Digits are read at offsets j to 10, so a sign counts toward the 11-character limit.
			for (k = j; k < 11 && isDigit(ch = src[pos + k]); k++)
				{
				int l = Integer.parseInt(String.valueOf(ch));
				intbox.value *= 10;
				intbox.value += l;
				}
			if (flag)
				intbox.value = -intbox.value;
			if (k == 0)
				return false;
			}
		return true;
		}

	/**
	 * Like accept, but shows error 4 naming the missing character; it also keeps parenDepth in
	 * step for '(' and ')'.
	 */
	private boolean expect(char c)
		{
		skipWhitespace();
		if (!accept(c))
			{
			showError(4, (new StringBuffer()).append("'").append(c).append("'").toString());
			return false;
			}
		if (c == '(')
			parenDepth++;
		else if (c == ')')
			parenDepth--;
		return true;
		}

	/**
	 * Skips whitespace, then consumes c only if it is the current character.
	 */
	private boolean accept(char c)
		{
		skipWhitespace();
		if (cur == c)
			{
			advance(1);
			return true;
			}
		return false;
		}

	/**
	 * Advances to the next comma, whitespace or end of text; used to step past a literal that
	 * peekNumber read without consuming.
	 */
	private boolean skipToken()
		{
		for (; cur != ','
				&& cur != '\r'
				&& cur != '\n'
				&& cur != '\t'
				&& cur != ' '
				&& cur != 0
				&& cur != '\u00a0'; advance(1))
			if (cur == 0)
				return false;

		return true;
		}

	/**
	 * Skips spaces, tabs, CR, LF and non-breaking spaces, and returns false at the end of text,
	 * which compileBlock reads as an unterminated block. Each newline passed while recordLines is
	 * set appends codeBase + codeLen, an absolute position, to lineAddrs.
	 */
	final boolean skipWhitespace()
		{
		for (; cur == '\r'
				|| cur == '\n'
				|| cur == '\t'
				|| cur == ' '
				|| cur == 0
				|| cur == '\u00a0'; advance(1))
			{
			if (cur == 0)
				return false;
			if (pos >= src.length)
				return false;
			if (cur == '\n' && recordLines)
				lineAddrs[lineCount++] = codeBase + codeLen;
			}
		return true;
		}

	/**
	 * Moves i characters forward and reloads cur and next; advance(0) rewinds to the start. A move
	 * that would land on or past the final '\0' leaves pos unchanged and sets cur and next to 0,
	 * which the scanners treat as end of text.
	 */
	final void advance(int i)
		{
		if (i == 0)
			pos = 0;
		else
			{
			if (pos + i >= src.length - 1)
				{
				cur = next = 0;
				return;
				}
		 	pos += i;
			}
		cur = src[pos];
		next = src[pos + 1];
		}

	/**
	 * Reads a run of ladder-editor name characters into nameBuf, keeping the first 20; false if no
	 * name starts here.
	 */
	private boolean readName()
		{
		skipWhitespace();
		if (!TL50.ladderEditor.isNameChar(cur))
			return false;
		int i;
		for (i = 0; TL50.ladderEditor.isNameChar(cur) && i < 20; i++)
			{
			nameBuf[i] = cur;
			advance(1);
			}

		nameLen = i;
		/*
		 * if longer than max len, skip to end of name
		 */
		while (TL50.ladderEditor.isNameChar(cur))
			advance(1);
		return true;
		}

	private void syntaxError(int errorNumber)
		{
		showError(errorNumber, Resources.blankText);
		}

	/**
	 * Shows errorMessages[errorNumber] plus detail in the function editor and selects the token at
	 * pos, a run of letters, '_' and '$' up to 200 characters. It opens currentFunction, so pos
	 * must still point into that function's text.
	 */
	private void showError(int errorNumber, String detail)
		{
		int l;
		for (l = 0; l + pos < src.length
				&& (isLetter(src[l + pos])
				|| src[l + pos] == '_'
				|| src[l + pos] == '$');
				l++)
			{
			}

		for (int j = 0; j < l && j < tokenBuf.length; j++)
			tokenBuf[j] = src[pos + j];

		int j;
		for (j = 0; j < l && j < tokenBuf.length && tokenBuf[j] != 0; j++)
			{
			}

		String tokenText = String.valueOf(this.tokenBuf, 0, j);
		/*
		 * show error dialog
		 */
		app.functionEditor.selectFunction(currentFunction);
		app.functionFrame.setVisible(true);
		/*
		 * set error description text
		 */
		app.functionEditor.helpPane.setText(
			Resources.errorLabel + errorMessages[errorNumber] + " " + detail
			);
		/*
		 * select text of error token in editor
		 */
		app.functionEditor.editorPane.setCaretPosition(pos);
		app.functionEditor.editorPane.select(pos, pos + tokenText.length());
		app.functionEditor.editorPane.requestFocus();
		}

	/**
	 * The limit checked in emitByte and emitWord is 64000 one-byte elements, reported as 32000
	 * two-byte words.
	 */
	private void showOutOfMemory()
		{
		MessageDialog2 dialog = new MessageDialog2(
			app,
			"Out of Memory",
			"Compiler Exceeds Maximum Program Size of " + 32000 + " Words",
			""
			);
		dialog.setVisible(true);
		}

	/**
	 * Appends one byte at codeBase + codeLen. The byte is still written when the total reaches
	 * 63998; full is then set, the out-of-memory dialog shows once, and every later emit is
	 * refused until the next compileAll.
	 */
	private boolean emitByte(int i) //raw compiled code byte
		{
		if (full)
			return false;
		code[codeBase + codeLen++] = (byte) i;
		if (codeLen + codeBase >= 64000 - 2)
			{
			full = true;
			showOutOfMemory();
			return false;
			}
		return true;
		}

	/**
	 * Appends a 16-bit value high byte first, so -1 gives 0xFF 0xFF and 300 gives 0x01 0x2C; here
	 * the limit triggers at 63996.
	 */
	private boolean emitWord(int i) //16-bit integer (e.g. 16-bit jump)
		{
		if (full)
			return false;
		code[codeBase + codeLen++] = (byte) (i >> 8 & 0xff);
		code[codeBase + codeLen++] = (byte) (i & 0xff);
		if (codeLen + codeBase >= 64000 - 4)
			{
			full = true;
			showOutOfMemory();
			return false;
			}
		return true;
		}

	/**
	 * Marks function index i, 0 to 255, in pending for a later round of compileAll; callers pass
	 * the 1-based number minus 1.
	 */
	private void queueFunction(int i)
		{
		pending[i / 8] |= bits.bitMask[i % 8];
		}

	/**
	 * Compiles variable, expression, then op for setbit, clrbit, rshift and lshift; the first
	 * operand must be a variable of kind 1 to 3 and is pushed by parseValue.
	 */
	private boolean compileTwoArgOp(int op)
		{
		if (classifyToken() < 1 || classifyToken() > 3)
			{
			syntaxError(19);
			return false;
			}
		if (parseValue() == 0)
			{
			syntaxError(18);
			return false;
			}
		if (!expect(','))
			return false;
		if (!parseLogicalExpr())
			return false;
		emitByte(op);
		return true;
		}

	/**
	 * Compiles (expression) then op, for integer functions taking one numeric argument.
	 */
	private boolean compileUnaryFunc(int op)
		{
		if (!expect('('))
			return false;
		if (!parseLogicalExpr())
			return false;
		if (!expect(')'))
			return false;
		emitByte(op);
		return true;
		}

	/**
	 * Like compileUnaryFunc, but a missing ')' fails silently, leaving the argument emitted and
	 * pos at what follows, so str$ and hex$ can continue with compileCommaExpr.
	 */
	private boolean compileParenExpr(int op)
		{
  		if (!expect('('))
			return false;
		if (!parseLogicalExpr())
			return false;
		skipWhitespace();
		if (!accept(')'))
			return false;
		emitByte(op);
		return true;
		}

	/**
	 * Finishes a two-argument str$ or hex$ after its first argument: a comma, an expression, ')',
	 * then 230 and subOp. The ')' here balances the '(' counted in compileParenExpr.
	 */
	private boolean compileCommaExpr(int subOp)
		{
		if (!expect(','))
			return false;
		if (!parseLogicalExpr())
			return false;
		if (!expect(')'))
			return false;
		emitByte(230);
		emitByte(subOp);
		return true;
		}

	/**
	 * Three expressions then 235, shared by both stepmoveabs entries of the keyword table.
	 */
	private boolean compileStepMoveAbs()
		{
		if (!parseLogicalExpr())
			return false;
		if (!expect(','))
			return false;
		if (!parseLogicalExpr())
			return false;
		if (!expect(','))
			return false;
		if (!parseLogicalExpr())
			return false;
		emitByte(235);
		return true;
		}

	/**
	 * Pushes the address of an optional I/O name, then emits 231 to 234 for op 1 to 4. The pushed
	 * word is addressOf(index, kind) plus index % 8 in the high byte, so index 13 at address 40
	 * gives 40 + (5 << 8) = 1320; an unknown name gives error 27.
	 */
	private boolean compileIoOp(int op)
		{
		IntHolder intbox = new IntHolder();
		String s;
		if (readName())
			{
			s = String.valueOf(nameBuf, 0, nameLen);
			int i = app.compiler.lookupOperand(s, intbox);
			if (i == -1)
				{
				showError(27, s);
				return false;
				}
			int j = app.compiler.addressOf(i, (char) intbox.value);
			j += (i % 8) << 8;
			emitByte(1);
			if (!emitWord(j))
				return false;
			}
		switch (op)
			{
			case 1:
				{
				emitByte(231);
				break;
				}
			case 2:
				{
				emitByte(232);
				break;
				}
			case 3:
				{
				emitByte(233);
				break;
				}
			case 4:
				{
				emitByte(234);
				break;
				}
			default:
				break;
			}
		return true;
		}

	/**
	 * readmb2 (op 0) and writemb2 (op 1) take an expression that must start with a literal number,
	 * two more expressions, a variable pushed by parseValue, and a final expression.
	 */
	private boolean compileModbus2 (int op)
		{
		IntHolder intbox = new IntHolder();

		int revision;

		// readmb2 and writemb2 need firmware revision 43 or later. They emit 230 12 and 230 13.
		if ((revision = TL50.plcState.firmwareRevision) < 43)
			{
			reportNotAvailable (revision);
			return false;
			}

		if (peekOperandType() != 6)
			{
			syntaxError (20);
			return false;
			}

		peekNumber (intbox);

		if (!parseLogicalExpr())
			return false;

		if (!expect (','))
			return false;

		skipWhitespace();

		if (!parseLogicalExpr())
			return false;

		if (!expect (','))
			return false;

		skipWhitespace();

		if (!parseLogicalExpr())
			return false;

		if (!expect (','))
			return false;

		// must be a variable
		if (classifyToken() < 1
		 || classifyToken() > 3)
			{
			syntaxError (19);
			return false;
			}

		if (parseValue() == 0)
			{
			syntaxError (18);
			return false;
			}

		if (!expect (','))
			return false;

		if (!parseLogicalExpr())
			return false;

		emitByte (230);

		if (op == 0)
			emitByte (12);
		else
			emitByte (13);

		return true;
		}

	/**
	 * Moves pos back over the name just read (letters, '_' and '$') so the selection covers the
	 * rejected keyword, then shows error 30 with the revision, such as r42. If the three
	 * characters before pos are name characters and the fourth is not, l stops at 4 and pos moves
	 * back 3.
	 */
	private void reportNotAvailable (int revision)
		{
		int l;

		for (l = 1; pos - l >= 0; l++)
			{
			char ch;

			if ((!isLetter (ch = src[pos - l])) &&
				ch != '_' &&
				ch != '$')
				break;
			}

		pos -= (l - 1);
		showError (30, "r" + String.valueOf (revision));
		}


	}
