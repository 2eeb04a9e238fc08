/*
 * Collects bytes in an array that grows by doubling, and lets callers read, search, decode and
 * drop them from the front. Content enters only through append and leaves only through
 * discardPrefix and clear. get and copyRange index the raw array, so their bound is the capacity,
 * not size. Strings are encoded and decoded with the platform default charset.
 */
package de.lanvovik.common;

/**
 * Growable byte store. Only the first size bytes are content, and data.length is the current
 * capacity.
 */
public final class ByteBuffer {
	
	/** current number of bytes in the buffer */
	private int size;

	/** internal byte buffer */
	private byte[] data;

	public ByteBuffer(int initialSizeBytes) {
		this.size = 0;
		this.data = new byte[initialSizeBytes];
	}

	/**
	 * Appends the specified data to this buffer, growing it as needed
	 */
	public final void append(byte[] data0) {
		this.append(data0, 0, data0.length);
	} // append

	/**
	 * Appends srcSize bytes of data0 starting at offset, doubling the capacity
	 * until the data fits
	 */
	public final void append(byte[] data0, int offset, int srcSize) {
		int capacity = this.data.length;
		// Capacity doubles until it is strictly greater than the needed size, so a spare byte
		// always remains. For example, capacity 8, size 6 and srcSize 2 grow to 16.
		while (capacity <= this.size + srcSize) {
			capacity *= 2;
		}
		// The array is replaced only when doubling happened, so appends that already fit reuse it.
		if (capacity > this.data.length) {
			byte[] dst = new byte[capacity];
			// Only the first size bytes are content, so the rest of the old array is not copied.
			for (int i = 0; i < this.size; i++)
				dst[i] = this.data[i];
			this.data = dst;
		}
		for (int i = 0; i < srcSize; i++) {
			this.data[this.size + i] = data0[offset + i];
		}
		this.size += srcSize;
	}

	/**
	 * Reads the raw array without checking against size, so start plus length must stay within
	 * size for the result to be content.
	 */
	public final byte[] copyRange(int start, int length) {
		byte[] result = new byte[length];
		for (int i = 0; i < length; i++) {
			result[i] = this.data[start + i];
		}
		return result;
	}

	/**
	 * Returns a byte array with the content of this buffer
	 */
	public final byte[] toArray() {
		// Gives a fresh array of exactly size bytes; an empty buffer gives a zero-length array.
		return copyRange(0, this.size);
	}

	public final byte get(int index) {
		return this.data[index];
	}

	/**
	 * Returns the current number of bytes in this buffer
	 */
	public final int getSize() {
		return this.size;
	} // getSize

	/**
	 * Keeps the array and its capacity. Old bytes stay in storage but lie beyond size.
	 */
	public final void clear() {
		this.size = 0;
	}

	/**
	 * Discards the first numBytes bytes in the buffer
	 */
	public final void discardPrefix(int numBytes) {
		int s = this.size;
		// Copying in ascending order works because each source index is ahead of its target. For
		// example, size 10 with numBytes 4 moves bytes 4..9 to 0..5 and leaves size 6.
		for (int i = numBytes; i < s; i++) {
			this.data[i + 0 - numBytes] = this.data[i];
		} // for i
		this.size -= (numBytes - 0);
	} // discardPrefix

	public final String asString() {
		return decodeRange(0, this.size);
	}

	public final String toString() {
		String str = "ByteBuffer: len=" + size + ", maxLen=" + data.length + ": ";
		// Only the first size bytes are shown, while maxLen reports the capacity.
		str += ByteUtils.toHex(this.data, this.size, " ");
		return str;
	}

	public final String decodeRange(int start, int len) {
		// Decodes with the platform default charset.
		return new String(this.data, start, len);
	}

	public final int indexOf(String str) {
		if (str == null)
			return -1;
		byte[] strData = str.getBytes();
		// The pattern is encoded with the default charset. An empty string matches at 0.
		for (int i = 0; i <= size - strData.length; i++) {
			boolean eq = true;
			for (int j = 0; j < strData.length; j++) {
				// The comparison goes on over all bytes even after a mismatch; eq records whether
				// any byte differed.
				if (this.data[i + j] != strData[j]) {
					eq = false;
				}
			}
			if (eq) {
				return i;
			}
		}
		return -1;
	}

	public final boolean startsWith(String str) {
		if (str == null)
			return false;
		byte[] strData = str.getBytes();
		// A pattern longer than the content never matches, and this check also keeps the loop
		// inside the content.
		if (size < strData.length) {
			return false;
		}
		for (int i = 0; i < strData.length; i++) {
			if (strData[i] != this.data[i]) {
				return false;
			}
		}
		return true;
	}

}
