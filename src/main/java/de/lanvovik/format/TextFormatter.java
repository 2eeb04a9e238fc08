/*
 * Formats a printf-style template with the default locale into a pre-sized StringBuilder.
 */
package de.lanvovik.format;

import java.util.Formatter;

import java.util.Locale;

public final class TextFormatter {

  public static String format(String template, Object... args) {
    Locale locale = Locale.getDefault();
    if (template == null)
      throw new NullPointerException("null format argument");
    int len = template.length();
    // The capacity guess is the template length plus ten characters per argument, e.g. a
    // 20-character template with 3 args reserves 50.
    int params = (args == null) ? 0 : args.length * 10;
    StringBuilder builder = new StringBuilder(len + params);
    return new Formatter(builder, locale).format(template, args).toString();
  }

}
