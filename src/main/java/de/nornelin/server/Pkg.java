package de.nornelin.server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Message texts: f fills the slots \u00a71..\u00a7n of a template with its arguments.
 */
public class Pkg {
	public static final Pkg GAMES = new Pkg();

	/**
	 * A slot is \u00a7 and its number; a stray \u00c2 in front (the UTF-8 bytes of \u00a7 read as Latin-1) is
	 * part of the slot.
	 */
	private static final Pattern SLOT = Pattern.compile("\u00c2?\u00a7(\\d+)");

	/**
	 * Example: f("\u00a71 has place \u00a72", "Ann", 1) gives "Ann has place 1". A slot without an
	 * argument stays as it is.
	 */
	public String f(String template, Object... args) {
		Matcher m = SLOT.matcher(template);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int i = Integer.parseInt(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(i >= 1 && i <= args.length ? String.valueOf(args[i - 1]) : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
