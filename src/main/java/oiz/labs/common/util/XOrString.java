/*
 * XORs each char with ord; running it again with the same ord restores the input.
 */
package oiz.labs.common.util;

public class XOrString {

	private XOrString() {

	}

	public static String transform(String message, int ord) {
		char[] chars = message.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ ord);
		}
		return String.valueOf(chars);
	}

}
