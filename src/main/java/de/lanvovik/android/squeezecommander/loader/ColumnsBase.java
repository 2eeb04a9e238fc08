package de.lanvovik.android.squeezecommander.loader;

/** Base of the column layouts of loader rows; each subclass names its own columns. */
public class ColumnsBase {
}
