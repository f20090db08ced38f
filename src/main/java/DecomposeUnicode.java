/**
 * Joins each base vowel that is directly followed by one of the five combining tone marks into one
 * precomposed character, and copies everything else unchanged, in a single left-to-right pass. The
 * result is looked up at base * 5 + mark in COMPOSED, where base is the index in BASES and mark is
 * the index in MARKS. For example, "A" (base 1) followed by U+0301 (mark 1) gives
 * COMPOSED.charAt(6). A matched pair uses up both characters, so only the first mark after a base
 * is absorbed. A mark with no base before it stays as it is.
 */
public class DecomposeUnicode {
// the combining tone marks, in the order of each group of five in COMPOSED
	private static final String MARKS = "\u0300\u0301\u0303\u0309\u0323";
	private static final String BASES = "aA\u0103\u0102\u00e2\u00c2eE\u00ea\u00caiIoO\u00f4\u00d4\u01a1\u01a0uU\u01b0\u01afyY";
	private static final String COMPOSED =
		"\u00e0\u00e1\u00e3\u1ea3\u1ea1" + "\u00c0\u00c1\u00c3\u1ea2\u1ea0"
		+ "\u1eb1\u1eaf\u1eb5\u1eb3\u1eb7" + "\u1eb0\u1eae\u1eb4\u1eb2\u1eb6"
		+ "\u1ea7\u1ea5\u1eab\u1ea9\u1ead" + "\u1ea6\u1ea4\u1eaa\u1ea8\u1eac"
		+ "\u00e8\u00e9\u1ebd\u1ebb\u1eb9" + "\u00c8\u00c9\u1ebc\u1eba\u1eb8"
		+ "\u1ec1\u1ebf\u1ec5\u1ec3\u1ec7" + "\u1ec0\u1ebe\u1ec4\u1ec2\u1ec6"
		+ "\u00ec\u00ed\u0129\u1ec9\u1ecb" + "\u00cc\u00cd\u0128\u1ec8\u1eca"
		+ "\u00f2\u00f3\u00f5\u1ecf\u1ecd" + "\u00d2\u00d3\u00d5\u1ece\u1ecc"
		+ "\u1ed3\u1ed1\u1ed7\u1ed5\u1ed9" + "\u1ed2\u1ed0\u1ed6\u1ed4\u1ed8"
		+ "\u1edd\u1edb\u1ee1\u1edf\u1ee3" + "\u1edc\u1eda\u1ee0\u1ede\u1ee2"
		+ "\u00f9\u00fa\u0169\u1ee7\u1ee5" + "\u00d9\u00da\u0168\u1ee6\u1ee4"
		+ "\u1eeb\u1ee9\u1eef\u1eed\u1ef1" + "\u1eea\u1ee8\u1eee\u1eec\u1ef0"
		+ "\u1ef3\u00fd\u1ef9\u1ef7\u1ef5" + "\u1ef2\u00dd\u1ef8\u1ef6\u1ef4";

// a base letter followed by a tone mark becomes the precomposed letter; every other character stays
	public String getUnicodeComposeString(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int base = BASES.indexOf(c);
			int mark = i + 1 < s.length() ? MARKS.indexOf(s.charAt(i + 1)) : -1;
			if (base != -1 && mark != -1) {
				sb.append(COMPOSED.charAt(base * 5 + mark));
				i++;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
