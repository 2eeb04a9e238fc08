/*
 * Declares an empty final class with no members.
 */
package com.markupartist.android.widget.util;

public final class WidgetUtils {
}
