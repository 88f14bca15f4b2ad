/*
 * Turns local syntax text into a CommandSequence in two passes: tokenize scans the whole text into
 * a list of Tokens that always ends with one EOF token, then recursive-descent methods walk that
 * list through _index. The grammar methods build sequences, streams, groups and units; the where
 * and expression methods build arguments and expression trees. Along the way the parser records
 * each command it names as a CommandReference and each repeated where-argument as a
 * MocaSyntaxWarning. parse clears both lists before it starts, so read them through the getters
 * after a parse and before the next one. Lexing errors are thrown as MocaLexException and grammar
 * errors as MocaParseException, both carrying the 1-based line and column.
 */
package com.belberen.moca.server.parse;

import com.belberen.moca.MocaOperator;
import com.belberen.moca.server.exec.CommandGroup;
import com.belberen.moca.server.exec.CommandSequence;
import com.belberen.moca.server.exec.CommandStream;
import com.belberen.moca.server.exec.ExecutableComponent;
import com.belberen.moca.server.exec.IfUnit;
import com.belberen.moca.server.exec.MocaCommandUnit;
import com.belberen.moca.server.exec.MocaExpression;
import com.belberen.moca.server.exec.SQLUnit;
import com.belberen.moca.server.exec.ScriptUnit;
import com.belberen.moca.server.exec.WhereArgument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Parses local syntax into a {@link CommandSequence}:
 * <pre>
 * sequence := stream (';' stream)* [';']
 * stream   := group ('|' group)*
 * group    := unit ['catch' '(' code (',' code)* ')']
 * unit     := '{' sequence '}' | 'if' '(' expr ')' unit ['else' unit]
 *           | '[' sql ']' [where] | '[[' groovy ']]' [where] | ['^'] word+ [where]
 * where    := 'where' arg ('and' arg)*
 * arg      := '@+' name | name oper value | name 'is' ['not'] 'null'
 * </pre>
 * Expressions: `or`, `and`, `not`, comparisons (`= != <> < > <= >= like`, `not like`,
 * `is [not] null`), `|| + -`, `* /`, unary `-`, literals, `@name`, `@?`, bare names and
 * functions. Comments are `/* ... *&#47;`. Positions are 1-based.
 */
public class MocaParser {

    public MocaParser(String text) {
        // Null text is treated as empty: the token list is then just EOF, and parseUnit fails with
        // "Expected a command".
        _text = text == null ? "" : text;
    }

    public CommandSequence parse() throws MocaParseException {
        // The whole text is tokenized before any grammar rule runs, so a lexing error anywhere is
        // reported ahead of any syntax error. Resetting _index and clearing both lists lets the
        // same parser run parse again.
        _tokens = tokenize();
        _index = 0;
        _references.clear();
        _warnings.clear();
        CommandSequence seq = parseSequence();
        // parseSequence stops at the first token it cannot continue with. This check turns
        // leftover tokens into an error instead of dropping them. For example, "a b }" parses the
        // command "a b", then stops at '}', which is reported as "Unexpected '}'".
        if (peek().kind != Kind.EOF) {
            throw error(peek(), "Unexpected '" + peek().text + "'");
        }
        return seq;
    }

    /**
     * Returns the live list, which the next parse call clears.
     */
    public List<CommandReference> getCommandReferences() {
        return _references;
    }

    public List<MocaSyntaxWarning> getWarnings() {
        return _warnings;
    }

    // ---- grammar ----

    private CommandSequence parseSequence() throws MocaParseException {
        // A single trailing ';' is allowed. "a; b;" gives two streams, but in "a;;" the second ';'
        // reaches parseUnit and fails with "Expected a command at ';'".
        CommandSequence seq = new CommandSequence();
        seq.addStream(parseStream());
        while (acceptOp(";")) {
            // The '}' check lets a trailing ';' end a block, as in "{ a; }". The brace is left
            // unconsumed because parseUnit expects it.
            if (peek().kind == Kind.EOF || isOp(peek(), "}")) {
                break;
            }
            seq.addStream(parseStream());
        }
        return seq;
    }

    private CommandStream parseStream() throws MocaParseException {
        CommandStream stream = new CommandStream();
        stream.addGroup(parseGroup());
        // Pipes bind tighter than ';' because streams sit inside sequences. "||" is lexed as a
        // single token, so "a || b" is not a pipe and ends as "Unexpected '||'".
        while (acceptOp("|")) {
            stream.addGroup(parseGroup());
        }
        return stream;
    }

    private CommandGroup parseGroup() throws MocaParseException {
        ExecutableComponent unit = parseUnit();
        int[] codes = null;
        // Without a catch clause, codes stays null. With one, each code is an optional '-' token
        // followed by a whole NUMBER, so "catch(-1403, 510)" gives {-1403, 510}.
        if (acceptWord("catch")) {
            expectOp("(");
            List<Integer> list = new ArrayList<Integer>();
            do {
                // The lexer never folds a sign into a number, so the minus arrives here as a
                // separate OP token.
                boolean negative = acceptOp("-");
                Token t = next();
                if (t.kind != Kind.NUMBER || t.text.indexOf('.') >= 0) {
                    throw error(t, "Expected an error code");
                }
                list.add(negative ? -Integer.parseInt(t.text) : Integer.parseInt(t.text));
            } while (acceptOp(","));
            expectOp(")");
            codes = new int[list.size()];
            for (int i = 0; i < codes.length; i++) {
                codes[i] = list.get(i);
            }
        }
        return new CommandGroup(unit, codes);
    }

    private ExecutableComponent parseUnit() throws MocaParseException {
        // t is captured before anything is consumed. A command reference therefore points at the
        // unit's first token, which is the '^' for an override.
        Token t = peek();
        if (acceptOp("{")) {
            CommandSequence seq = parseSequence();
            expectOp("}");
            return seq;
        }
        // "if" is a keyword only when '(' follows it. Otherwise it falls through and becomes a
        // word of a command name, so "if exists" names a command.
        if (t.kind == Kind.WORD && t.text.equalsIgnoreCase("if") && isOp(peek(1), "(")) {
            next();
            next();
            MocaExpression condition = parseExpression();
            expectOp(")");
            ExecutableComponent ifTrue = parseUnit();
            // The inner parseUnit consumes an else first, so a dangling else binds to the nearest
            // if. In "if (a) if (b) x else y", y belongs to the inner if.
            ExecutableComponent ifFalse = acceptWord("else") ? parseUnit() : null;
            return new IfUnit(condition, ifTrue, ifFalse);
        }
        // The lexer has already cut out and trimmed the SQL or script body. Only an optional where
        // clause can follow it.
        if (t.kind == Kind.SQL) {
            next();
            return new SQLUnit(t.text, parseWhere());
        }
        if (t.kind == Kind.SCRIPT) {
            next();
            return new ScriptUnit(t.text, parseWhere());
        }
        boolean override = acceptOp("^");
        StringBuilder verbNoun = new StringBuilder();
        // Consecutive WORD tokens are joined by single spaces. Only where, catch and else end a
        // name, so a word such as "and" placed before them becomes part of the name.
        while (peek().kind == Kind.WORD && !isStopWord(peek().text)) {
            verbNoun.append(verbNoun.length() > 0 ? " " : "").append(next().text);
        }
        if (verbNoun.length() == 0) {
            throw error(peek(), peek().kind == Kind.EOF ? "Expected a command" : "Expected a command at '" + peek().text + "'");
        }
        String name = verbNoun.toString();
        // A name equal, ignoring case, to MocaCommandUnit.PUBLISH_DATA is recorded as a reference
        // only in its '^' form.
        if (override || !name.equalsIgnoreCase(MocaCommandUnit.PUBLISH_DATA)) {
            _references.add(new CommandReference(t.line, t.col, name, override));
        }
        return new MocaCommandUnit(name, override, parseWhere());
    }

    private List<WhereArgument> parseWhere() throws MocaParseException {
        List<WhereArgument> args = new ArrayList<WhereArgument>();
        // A unit without a where clause gets an empty list, never null.
        if (!acceptWord("where")) {
            return args;
        }
        // Names are compared in lower case. "where a = 1 and A = 2" keeps both arguments and adds
        // a warning at the second A.
        Set<String> names = new HashSet<String>();
        do {
            Token t = next();
            WhereArgument arg;
            if (t.kind == Kind.PLUSVAR) {
                arg = new WhereArgument(t.text);
            }
            else if (t.kind == Kind.WORD) {
                MocaOperator oper = parseOperator();
                // "is [not] null" takes no value, so a null literal fills that slot. Other values
                // are parsed with parseAdditive, not parseExpression, so a following "and" starts
                // the next argument rather than forming a boolean and.
                MocaExpression value = oper == MocaOperator.ISNULL || oper == MocaOperator.NOTNULL
                    ? MocaExpression.literal(null) : parseAdditive();
                arg = new WhereArgument(t.text, oper, value);
            }
            else {
                throw error(t, "Expected an argument name");
            }
            if (!names.add(arg.getName().toLowerCase())) {
                _warnings.add(new MocaSyntaxWarning(t.line, t.col, "Argument " + arg.getName() + " is given more than once"));
            }
            args.add(arg);
        } while (acceptWord("and"));
        return args;
    }

    private MocaOperator parseOperator() throws MocaParseException {
        // An OP token outside the comparison set, such as '+', falls out of the switch and reaches
        // the error below.
        Token t = next();
        if (t.kind == Kind.OP) {
            switch (t.text) {
            case "=": return MocaOperator.EQ;
            case "!=":
            case "<>": return MocaOperator.NE;
            case "<": return MocaOperator.LT;
            case ">": return MocaOperator.GT;
            case "<=": return MocaOperator.LE;
            case ">=": return MocaOperator.GE;
            default: break;
            }
        }
        else if (isWord(t, "like")) {
            return MocaOperator.LIKE;
        }
        else if (isWord(t, "not")) {
            // Within an argument, "not" is legal only as the start of "not like".
            expectWord("like");
            return MocaOperator.NOTLIKE;
        }
        else if (isWord(t, "is")) {
            boolean not = acceptWord("not");
            expectWord("null");
            return not ? MocaOperator.NOTNULL : MocaOperator.ISNULL;
        }
        throw error(t, "Expected an operator");
    }

    private MocaExpression parseExpression() throws MocaParseException {
        // Precedence rises from or, through and, not and a single comparison, to additive,
        // multiplicative and factor. Every binary loop builds left-associatively: "1 - 2 - 3"
        // becomes (1 - 2) - 3.
        MocaExpression left = parseAnd();
        while (acceptWord("or")) {
            left = MocaExpression.binary("or", left, parseAnd());
        }
        return left;
    }

    private MocaExpression parseAnd() throws MocaParseException {
        MocaExpression left = parseNot();
        while (acceptWord("and")) {
            left = MocaExpression.binary("and", left, parseNot());
        }
        return left;
    }

    private MocaExpression parseNot() throws MocaParseException {
        if (acceptWord("not")) {
            // not covers a whole comparison, so "not a = 1" means not (a = 1). Because it
            // recurses, "not not x" nests.
            return MocaExpression.unary("not", parseNot());
        }
        MocaExpression left = parseAdditive();
        Token t = peek();
        // At most one comparison is taken. In "if (a = b = c)" the second '=' is left over, and
        // expectOp(")") fails with "Expected ')'".
        if (t.kind == Kind.OP && COMPARISONS.contains(t.text)) {
            next();
            return MocaExpression.binary(t.text, left, parseAdditive());
        }
        // The lookahead keeps a "not" that is not followed by "like" unconsumed, so it stays for
        // the caller.
        if (isWord(t, "like") || (isWord(t, "not") && isWord(peek(1), "like"))) {
            String op = next().text.equalsIgnoreCase("not") ? "not like" : "like";
            if (op.equals("not like")) {
                next();
            }
            return MocaExpression.binary(op, left, parseAdditive());
        }
        if (acceptWord("is")) {
            boolean not = acceptWord("not");
            expectWord("null");
            return MocaExpression.unary(not ? "is not null" : "is null", left);
        }
        return left;
    }

    private MocaExpression parseAdditive() throws MocaParseException {
        MocaExpression left = parseMultiplicative();
        // "||" shares its precedence with + and -, so "a || b + c" groups as (a || b) + c.
        while (isOp(peek(), "||") || isOp(peek(), "+") || isOp(peek(), "-")) {
            left = MocaExpression.binary(next().text, left, parseMultiplicative());
        }
        return left;
    }

    private MocaExpression parseMultiplicative() throws MocaParseException {
        MocaExpression left = parseFactor();
        while (isOp(peek(), "*") || isOp(peek(), "/")) {
            left = MocaExpression.binary(next().text, left, parseFactor());
        }
        return left;
    }

    private MocaExpression parseFactor() throws MocaParseException {
        Token t = next();
        switch (t.kind) {
        case STRING:
            return MocaExpression.literal(t.text);
        case NUMBER:
            // A number containing '.' becomes a Double. Otherwise it is parsed as a long and kept
            // as an Integer unless it exceeds Integer.MAX_VALUE: "12" gives 12, and "3000000000"
            // gives 3.0E9 as a double.
            if (t.text.indexOf('.') >= 0) {
                return MocaExpression.literal(Double.valueOf(t.text));
            }
            long l = Long.parseLong(t.text);
            return MocaExpression.literal(l > Integer.MAX_VALUE ? (Object) (double) l : (Object) (int) l);
        // The text here is either a name or "?" from "@?".
        case VAR:
            return MocaExpression.variable(t.text, false);
        case WORD:
            // "null" in any case is the null literal and never a variable.
            if (t.text.equalsIgnoreCase("null")) {
                return MocaExpression.literal(null);
            }
            // A word directly followed by '(' is a function call. An unknown name is reported at
            // the name token, and the name is stored in lower case. "f()" gives an empty argument
            // list, and each argument is a full expression.
            if (acceptOp("(")) {
                if (!MocaExpression.isFunction(t.text)) {
                    throw error(t, "Unknown function " + t.text);
                }
                List<MocaExpression> args = new ArrayList<MocaExpression>();
                if (!acceptOp(")")) {
                    do {
                        args.add(parseExpression());
                    } while (acceptOp(","));
                    expectOp(")");
                }
                return MocaExpression.function(t.text.toLowerCase(), args);
            }
            // A bare word is a variable marked with true, while @name variables pass false.
            return MocaExpression.variable(t.text, true);
        case OP:
            // Unary minus applies to a single factor, so "-2 * 3" is (-2) * 3. Because it
            // recurses, "--x" is accepted.
            if (t.text.equals("-")) {
                return MocaExpression.unary("-", parseFactor());
            }
            // Parentheses restart at the lowest precedence, so "(a or b) and c" groups as written.
            if (t.text.equals("(")) {
                MocaExpression e = parseExpression();
                expectOp(")");
                return e;
            }
            break;
        default:
            break;
        }
        throw error(t, t.kind == Kind.EOF ? "Unexpected end of command" : "Unexpected '" + t.text + "'");
    }

    // ---- token helpers ----

    private Token peek() {
        return peek(0);
    }

    private Token peek(int ahead) {
        // Reads past the end are clamped to the final EOF token, so lookahead never goes out of
        // range.
        return _tokens.get(Math.min(_index + ahead, _tokens.size() - 1));
    }

    private Token next() {
        Token t = peek();
        // next never moves past EOF, so a loop that reads at the end keeps getting EOF and fails
        // with a parse error instead of running off the list.
        if (_index < _tokens.size() - 1) {
            _index++;
        }
        return t;
    }

    private static boolean isOp(Token t, String op) {
        return t.kind == Kind.OP && t.text.equals(op);
    }

    private static boolean isWord(Token t, String word) {
        // Keywords match ignoring case; operators in isOp must match exactly.
        return t.kind == Kind.WORD && t.text.equalsIgnoreCase(word);
    }

    /**
     * These are the only words that end a command name (see parseUnit).
     */
    private static boolean isStopWord(String word) {
        return word.equalsIgnoreCase("where") || word.equalsIgnoreCase("catch") || word.equalsIgnoreCase("else");
    }

    private boolean acceptOp(String op) {
        if (isOp(peek(), op)) {
            next();
            return true;
        }
        return false;
    }

    private boolean acceptWord(String word) {
        if (isWord(peek(), word)) {
            next();
            return true;
        }
        return false;
    }

    private void expectOp(String op) throws MocaParseException {
        if (!acceptOp(op)) {
            // The error points at the token actually found, not at the token expected.
            throw error(peek(), "Expected '" + op + "'");
        }
    }

    private void expectWord(String word) throws MocaParseException {
        if (!acceptWord(word)) {
            throw error(peek(), "Expected '" + word + "'");
        }
    }

    private static MocaParseException error(Token t, String message) {
        return new MocaParseException(t.line, t.col, message);
    }

    // ---- lexer ----

    private enum Kind { WORD, NUMBER, STRING, VAR, PLUSVAR, SQL, SCRIPT, OP, EOF }

    /**
     * line and col locate the token's first character, both 1-based. For SQL and script blocks
     * that character is the opening bracket.
     */
    private static class Token {
        Token(Kind kind, String text, int line, int col) {
            this.kind = kind;
            this.text = text;
            this.line = line;
            this.col = col;
        }

        final Kind kind;
        final String text;
        final int line;
        final int col;
    }

    private List<Token> tokenize() throws MocaLexException {
        List<Token> tokens = new ArrayList<Token>();
        int len = _text.length();
        // Lexer position state is reset on each call. Every move goes through advance, so line
        // numbers stay right across newlines inside strings, comments and blocks.
        _pos = 0;
        _line = 1;
        _lineStart = 0;
        while (true) {
            while (_pos < len && Character.isWhitespace(_text.charAt(_pos))) {
                advance(1);
            }
            int line = _line;
            int col = _pos - _lineStart + 1;
            if (_pos >= len) {
                tokens.add(new Token(Kind.EOF, "", line, col));
                return tokens;
            }
            char c = _text.charAt(_pos);
            int start = _pos;
            if (_text.startsWith("/*", _pos)) {
                advanceTo(_text.indexOf("*/", _pos + 2), 2, line, col, "Unterminated comment");
            }
            else if (_text.startsWith("[[", _pos)) {
                int end = scriptEnd(_pos + 2);
                advanceTo(end, 2, line, col, "Unterminated script block");
                tokens.add(new Token(Kind.SCRIPT, _text.substring(start + 2, end).trim(), line, col));
            }
            else if (c == '[') {
                int end = sqlEnd(_pos + 1);
                advanceTo(end, 1, line, col, "Unterminated SQL block");
                tokens.add(new Token(Kind.SQL, _text.substring(start + 1, end).trim(), line, col));
            }
            else if (c == '\'' || c == '"') {
                // Either quote character may delimit a string. Inside, a doubled quote stands for
                // one literal quote, so 'it''s' gives it's. Backslashes are not escapes here.
                StringBuilder value = new StringBuilder();
                advance(1);
                while (true) {
                    if (_pos >= len) {
                        throw new MocaLexException(line, col, "Unterminated string");
                    }
                    char d = _text.charAt(_pos);
                    advance(1);
                    if (d == c) {
                        if (_pos < len && _text.charAt(_pos) == c) {
                            advance(1);
                        }
                        else {
                            break;
                        }
                    }
                    value.append(d);
                }
                tokens.add(new Token(Kind.STRING, value.toString(), line, col));
            }
            else if (c == '@') {
                advance(1);
                // "@?" becomes VAR "?", "@+name" becomes PLUSVAR, and "@name" becomes VAR. A bare
                // "@" or "@+" with no name is an error.
                if (_pos < len && _text.charAt(_pos) == '?') {
                    advance(1);
                    tokens.add(new Token(Kind.VAR, "?", line, col));
                    continue;
                }
                boolean plus = _pos < len && _text.charAt(_pos) == '+';
                if (plus) {
                    advance(1);
                }
                String name = readName();
                if (name.isEmpty()) {
                    throw new MocaLexException(line, col, "Expected a variable name after '@'");
                }
                tokens.add(new Token(plus ? Kind.PLUSVAR : Kind.VAR, name, line, col));
            }
            else if (Character.isLetter(c) || c == '_') {
                // Words start with a letter or '_'; readName then takes letters, digits and '_'.
                tokens.add(new Token(Kind.WORD, readName(), line, col));
            }
            else if (Character.isDigit(c)) {
                // Digits and dots are read greedily, so "1.5" is one token. The lexer does not
                // check how many dots appear.
                while (_pos < len && (Character.isDigit(_text.charAt(_pos)) || _text.charAt(_pos) == '.')) {
                    advance(1);
                }
                tokens.add(new Token(Kind.NUMBER, _text.substring(start, _pos), line, col));
            }
            else {
                String op = null;
                // The table lists two-character operators first, so the longest match wins: "<="
                // is one token rather than '<' then '='.
                for (String candidate : OPERATORS) {
                    if (_text.startsWith(candidate, _pos)) {
                        op = candidate;
                        break;
                    }
                }
                if (op == null) {
                    throw new MocaLexException(line, col, "Unexpected character '" + c + "'");
                }
                advance(op.length());
                tokens.add(new Token(Kind.OP, op, line, col));
            }
        }
    }

    private String readName() {
        int start = _pos;
        while (_pos < _text.length() && (Character.isLetterOrDigit(_text.charAt(_pos)) || _text.charAt(_pos) == '_')) {
            advance(1);
        }
        return _text.substring(start, _pos);
    }

    /**
     * The closing ']' of a SQL block: nested brackets, quotes and comments are skipped.
     */
    private int sqlEnd(int from) {
        // depth counts nested brackets so an inner "]" does not end the block. Quotes jump to the
        // next identical quote; a doubled quote simply closes and reopens the string. A "--"
        // comment runs to the next newline. Any construct left open yields -1.
        int depth = 1;
        for (int i = from; i < _text.length(); i++) {
            char c = _text.charAt(i);
            if (c == '\'' || c == '"') {
                i = _text.indexOf(c, i + 1);
            }
            else if (_text.startsWith("/*", i)) {
                i = _text.indexOf("*/", i + 2);
            }
            else if (_text.startsWith("--", i)) {
                i = _text.indexOf('\n', i);
            }
            else if (c == '[') {
                depth++;
            }
            else if (c == ']' && --depth == 0) {
                return i;
            }
            // indexOf returns -1 when a quote, comment or newline is never closed. Returning -1
            // here makes advanceTo report the block as unterminated.
            if (i < 0) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * The closing "]]" of a script: Groovy strings and comments are skipped.
     */
    private int scriptEnd(int from) {
        // There is no bracket nesting here: the first "]]" outside strings and comments ends the
        // script.
        for (int i = from; i < _text.length(); i++) {
            char c = _text.charAt(i);
            if (c == '\'' || c == '"') {
                int j = i + 1;
                while (j < _text.length() && _text.charAt(j) != c) {
                    // A backslash skips the next character, so \" does not close the string. If
                    // the string never closes, j reaches the end, the loop exits and -1 is
                    // returned.
                    j += _text.charAt(j) == '\\' ? 2 : 1;
                }
                i = j;
            }
            else if (_text.startsWith("//", i)) {
                i = _text.indexOf('\n', i);
            }
            else if (_text.startsWith("/*", i)) {
                i = _text.indexOf("*/", i + 2);
            }
            else if (_text.startsWith("]]", i)) {
                return i;
            }
            if (i < 0) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * end is the index of the closing delimiter, and the scan moves just past it. A -1 end is
     * reported at the position of the opening token.
     */
    private void advanceTo(int end, int closeLength, int line, int col, String message) throws MocaLexException {
        if (end < 0) {
            throw new MocaLexException(line, col, message);
        }
        advance(end + closeLength - _pos);
    }

    /**
     * Characters are walked one at a time so every newline is seen. _lineStart becomes the index
     * just after the last newline passed.
     */
    private void advance(int count) {
        for (int i = 0; i < count; i++, _pos++) {
            if (_text.charAt(_pos) == '\n') {
                _line++;
                _lineStart = _pos + 1;
            }
        }
    }

    /**
     * Order matters: each two-character operator precedes its one-character prefix, for the
     * first-match loop in tokenize.
     */
    private static final String[] OPERATORS = {
        "||", "!=", "<>", "<=", ">=", "=", "<", ">", "|", ";", "{", "}", "(", ")", ",", "^", "+", "-", "*", "/"
    };
    /**
     * Only these operators may form a comparison in an expression; like, "not like" and "is [not]
     * null" are matched as words in parseNot.
     */
    private static final Set<String> COMPARISONS = new HashSet<String>(
        Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">="));

    private final String _text;
    /**
     * These lists are filled during parse and reused across calls.
     */
    private final List<CommandReference> _references = new ArrayList<CommandReference>();
    private final List<MocaSyntaxWarning> _warnings = new ArrayList<MocaSyntaxWarning>();
    /**
     * _tokens and _index are parser state, while _pos, _line and _lineStart belong only to
     * tokenize.
     */
    private List<Token> _tokens;
    private int _index;
    private int _pos;
    private int _line;
    private int _lineStart;
}
