// Stand-in for the stream SDK's NewAllStreamParser (com.stream), which no registry serves: not
// library code. Only the flag the app sets at start.
package com.stream;

public class NewAllStreamParser {

	public static boolean isMD5;
}
