// Stand-in for the javabase64 library (it.sauronsoftware.base64), which no registry serves: the one
// call the chat layer makes, Base64 of a string's UTF-8 bytes, done with java.util.Base64.
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {

	public static String encode(String text) {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
