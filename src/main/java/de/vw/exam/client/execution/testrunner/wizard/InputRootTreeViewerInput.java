package de.vw.exam.client.execution.testrunner.wizard;

/**
 * Provides exactly one {@link Object} as top-level-input for a tree viewer
 * (not counting the hidden root element).
 * 
 */
public class InputRootTreeViewerInput<T> {
	
	private final Object[] children;
	
	/**
	 * @param actualInput must not be {@code null}
	 * @throws NullPointerException if actualInput is {@code null}
	 */
	public InputRootTreeViewerInput(T actualInput) {
		if (actualInput == null) {
			throw new NullPointerException("actualInput must not be null.");
		}
		this.children = new Object[]{actualInput};
	}
	
	/**
	 * Returns the internal array itself, so writing into it replaces the actual input.
	 */
	public Object[] getChildren() {
		return this.children;
	}

	@SuppressWarnings("unchecked")
	public T getActualInput() {
		// Index 0 always holds the constructor argument, a T.
		return (T)this.children[0];
	}
}
