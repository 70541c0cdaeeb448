import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class Tokenizer implements Enumeration {
	private int position = 0;
	private int ns = -1;
	private String s;
	private int len;

	private String delimiters;

	private boolean retDelims;
	private boolean eS = false;
	private char maxDelimChar;

	private void eC() {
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

	public Tokenizer(String s, String eD, boolean rD) {
		this.s = s;
		this.len = s.length();
		this.delimiters = eD;
		this.retDelims = rD;
		eC();
	}

	public Tokenizer(String s, String eD) {
		this(s, eD, false);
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
		if (this.retDelims && (now == po) && (((c = this.s.charAt(po)) <= this.maxDelimChar) && (this.delimiters.indexOf(c) >= 0))) {
			po++;
		}
		return po;
	}

	public final boolean hasMoreTokens() {
		this.ns = skipDelimiters(this.position);
		return this.ns < this.len;
	}

	public final String nextToken() {
		this.position = (this.ns >= 0) && (!this.eS) ? this.ns : skipDelimiters(this.position);
		this.eS = false;

		this.ns = -1;
		if (this.position >= this.len) {
			throw new NoSuchElementException();
		}
		int s = this.position;
		this.position = scanToken(this.position);
		return this.s.substring(s, this.position);
	}

	public final String nextToken(String nD) {
		this.delimiters = nD;
		this.eS = true;
		eC();
		return nextToken();
	}

	public final boolean hasMoreElements() {
		return hasMoreTokens();
	}

	public final Object nextElement() {
		return nextToken();
	}
}
