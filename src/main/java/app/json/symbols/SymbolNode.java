package app.json.symbols;

/**
 * Node of an immutable linked list used to contain 
 * symbol bucket values.
 */
final class SymbolNode {

	/**
	 * Symbol String contained in this node.
	 */
	private final String symbol;
	
	/**
	 * Next node in the bucket.
	 */
	private final SymbolNode next;
	
	/**
	 * Default constructor.
	 * 
	 * @param symbol The String symbol to store.
	 * @param next The next node of this node.
	 */
	public SymbolNode(final String symbol, final SymbolNode next) {
		this.symbol = symbol;
		this.next = next;
	}

	/**
	 * Gets the stored symbol.
	 * 
	 * @return This nodes symbol.
	 */
	public final String getSymbol() {
		return this.symbol;
	}
	
	/**
	 * Gets the next node.
	 * 
	 * @return This nodes next pointer.
	 */
	public final SymbolNode getNext() {
		return this.next;
	}
	
	/**
	 * Finds the symbol matching the given characters in this node
	 * or the nodes after it, otherwise it returns null.
	 * 
	 * @param buffer The buffer where the bounds reside.
	 * @param start The start array offset.
	 * @param length The length of the string.
	 * @return The matching symbol, or null if there is none.
	 */
	public final String find(final char[] buffer, final int start, final int length) {
		// Walks the chain from this node and returns the stored String instance itself, not a
		// copy; null is returned only once the last node has been checked.
		SymbolNode current = this;
		String symbol = current.symbol;
		while(true){

			// check if the string matches
			if (symbol.length() == length){
				int i = 0;
				// check each char until mismatch; an empty name matches at once
				while (i < length) {
					if (symbol.charAt(i) != buffer[start + i]){
						break;
					}
					++i;
				}
				// i reaches length only when no character mismatched.
				if (i == length){
					// we got all, string contained
					break;
				}
			}
			// if there are no more in the chain, no match
			current = current.next;
			if (current == null){
				symbol = null;
				break;
			}
			// scan the next node
			symbol = current.symbol;
		}
		return symbol;
	}
}
