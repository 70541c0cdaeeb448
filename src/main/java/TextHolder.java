/**
 * Mutable holder for one string, starting empty.
 */
public class TextHolder {
	public String text;
	
	public TextHolder() {
		text = "";
	}
}
