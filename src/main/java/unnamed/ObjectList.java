package unnamed;

/**
 * A list-like data structure by wrapping an object array.
 */
public final class ObjectList {

	private Object[] items = null;
	private int size = 0;

	/**
	 * Capacity grows by this step whenever the array is full, for example 3, then 6, then 9. It
	 * never shrinks.
	 */
	private int growStep = 3;

	/**
	 * Constructs an empty ObjectList with the default initial capacity.
	 */
	public ObjectList() {
		items = new Object[growStep];
	}

	/**
	 * Gets the item at index or returns null if index is out of range.
	 */
	public final Object getItem(int index) {
		// An index out of range returns null, which cannot be told apart from a stored null.
		if (index >= 0 && index < size) {
			return items[index];
		} else {
			return null;
		}
	}

	/**
	 * @return the number of elements.
	 */
	public final int getSize() {
		return size;
	}

	/**
	 * Appends the specified element to the end of this list.
	 * 
	 * @param item
	 * element to be appended to this list.
	 * @return the number of elements in this list.
	 */
	public final int append(Object item) {
		final int index = size;

		if (index < 0 || index > size) throw new IllegalArgumentException();

		// When full, the items are copied into a new array that is growStep slots longer.
		if (size == items.length) {
			Object[] tmpArr = new Object[size + growStep];

			System.arraycopy(items, 0, tmpArr, 0, size);
			System.arraycopy(items, index, tmpArr, index + 1, size - index);

			items = tmpArr;
		} else {
			System.arraycopy(items, index, items, index + 1, size - index);
		}

		items[index] = item;
		size++;

		return size;
	}

	/**
	 * Removes the first occurrence of the specified element from this list, if
	 * it is present.
	 * 
	 * @param item
	 * element to be removed from this list, if present.
	 * @return the index of the removed item or -1 if item is not in this list.
	 */
	public final int removeItem(Object item) {
		// Finds the first match, using equals, or identity for null, and removes only that one.
		// Later items shift left by one place.
		int index;

		// indexOf
		search: {
			if (item == null) {
				for (int i = 0; i < size; i++) {
					if (items[i] == null) {
						index = i;
						break search;
					}
				}
			} else {
				for (int i = 0; i < size; i++) {
					if (item.equals(items[i])) {
						index = i;
						break search;
					}
				}
			}

			index = -1;
		}

		// remove item from index
		if (index >= 0 && index < size) {
			Object savedItem = items[index];

			System.arraycopy(items, index + 1, items, index, size - index - 1);
			// Clearing the freed last slot stops the array from keeping a reference to the moved
			// item.
			items[--size] = null;
		}

		return index;
	}

}
