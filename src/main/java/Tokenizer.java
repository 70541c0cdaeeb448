/*
 * String tokenizer in the style of StringTokenizer that also works as an Enumeration. Tokens are
 * maximal runs of non-delimiter characters; with returnDelims, each delimiter comes back as a
 * token of its own. nextToken(String) swaps the delimiter set for the rest of the scan, which
 * FileListParser uses to take the remainder of a line.
 */
import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class Tokenizer implements Enumeration {
	private int position = 0;
	private int newPosition = -1;
	private String s;
	private int len;

	private String delimiters;

	private boolean retDelims;
	private boolean delimsChanged = false;
	private char maxDelimChar;

	/**
	 * Characters above the largest delimiter cannot be delimiters, so the scans skip indexOf for
	 * them.
	 */
	private void setMaxDelimChar() {
		if (this.delimiters == null) {
			this.maxDelimChar = '\000';
			return;
		}
		char c = '\000';
		for (int i = 0; i < this.delimiters.length(); i++) {
			char c2 = this.delimiters.charAt(i);
			if (c < c2) {
				c = c2;
			}
		}
		this.maxDelimChar = c;
	}

	public Tokenizer(String s, String delim, boolean returnDelims) {
		this.s = s;
		this.len = s.length();
		this.delimiters = delim;
		this.retDelims = returnDelims;
		setMaxDelimChar();
	}

	public Tokenizer(String s, String delim) {
		this(s, delim, false);
	}

	private int skipDelimiters(int i) {
		if (this.delimiters == null) {
			throw new NullPointerException();
		}
		int po = i;

		char c;

		while ((!this.retDelims && po < this.len) &&
				(((c = this.s.charAt(po)) <= this.maxDelimChar) && (this.delimiters.indexOf(c) >= 0))) {
			po++;
		}
		return po;
	}

	private int scanToken(int now) {
		int po = now;

		char c;
		while ((po < this.len) &&
				(((c = this.s.charAt(po)) > this.maxDelimChar) || (this.delimiters.indexOf(c) < 0))) {
			po++;
		}
		// With returnDelims, a scan that stops on a delimiter straight away takes that single
		// character as the token.
		if (this.retDelims && (now == po) && (((c = this.s.charAt(po)) <= this.maxDelimChar) && (this.delimiters.indexOf(c) >= 0))) {
			po++;
		}
		return po;
	}

	public final boolean hasMoreTokens() {
		this.newPosition = skipDelimiters(this.position);
		return this.newPosition < this.len;
	}

	public final String nextToken() {
		// Reuses the position found by hasMoreTokens unless the delimiters changed since then; in
		// that case delimiters are skipped again with the new set.
		this.position = (this.newPosition >= 0) && (!this.delimsChanged) ? this.newPosition : skipDelimiters(this.position);
		this.delimsChanged = false;

		this.newPosition = -1;
		if (this.position >= this.len) {
			// Thrown when only delimiters remain, as on the third call for 'a b'.
			throw new NoSuchElementException();
		}
		int start = this.position;
		this.position = scanToken(this.position);
		return this.s.substring(start, this.position);
	}

	public final String nextToken(String delim) {
		this.delimiters = delim;
		this.delimsChanged = true;
		setMaxDelimChar();
		return nextToken();
	}

	public final boolean hasMoreElements() {
		return hasMoreTokens();
	}

	public final Object nextElement() {
		return nextToken();
	}
}
