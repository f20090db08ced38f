import java.util.Vector;

public class StringSpliter {
// returns every piece of src between separators, in order, with the empty piece after a final separator
	public String[] split(char separator, String src) {
		Vector pieces = new Vector();
		int start = 0;
		int pos;
		while ((pos = src.indexOf(separator, start)) != -1) {
			pieces.addElement(src.substring(start, pos));
			start = pos + 1;
		}
		pieces.addElement(src.substring(start));
		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}
}
