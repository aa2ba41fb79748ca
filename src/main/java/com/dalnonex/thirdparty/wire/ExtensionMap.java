package com.dalnonex.thirdparty.wire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Map of extensions to their values, kept sorted by extension.
 * 
 * Performance:
 *   - GET     : O(log n)
 *   - PUT     : O(n)
 *   - CONSTR  : O(n)
 *   - Iterate : Fast
 * 
 * @param <T> Message type.
 */
final class ExtensionMap<T extends ExtendableMessage<?>> {

  /** Initial number of entries. */
  private static final int INITIAL_SIZE = 1;

  /** Allocated data array. First 'size' elements are the extensions, the next 'size' the values. */
  private Object[] data;

  /** Actual array size. */
  private int size;

  /**
   * Constructs a new extension map with one extension.
   * 
   * @param ext Extension to add.
   * @param value Value for the extension.
   */
  public <E> ExtensionMap(final Extension<T, E> ext, final E value) {
    // One extension followed by its value, matching the layout of size extensions then size
    // values.
    this.data = new Object[2];
    this.data[0] = ext;
    this.data[1] = value;
    this.size = INITIAL_SIZE;
  }

  /**
   * Copies an existing extension map.
   * 
   * @param map Existing extension map.
   */
  @SuppressWarnings("unchecked")
  public ExtensionMap(final ExtensionMap<T> map) {
    // Clone storage so the copy can be modified independently
    this.data = map.data.clone();
    // The array clone is shallow, so the extension and value objects are shared with the source
    // map.
    this.size = map.size;
  }

  /**
   * @return Size of the extension map.
   */
  public int size() {
    return size;
  }

  /**
   * Returns the extension map element at given index.
   *
   * @param index index to access.
   * @return extension held at position <i>index</i> in the map.
   */
  public Extension<T, ?> getExtension(final int index) {
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException("" + index);
    }
    return (Extension<T, ?>) data[index];
  }

  /**
   * Returns the value stored at given index.
   *
   * @param index index to access.
   * @return value held at position <i>index</i> in the map.
   */
  public Object getExtensionValue(final int index) {
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException("" + index);
    }
    // Values start right after the size extensions, so the value for an extension sits at the same
    // index plus size.
    return data[size + index];
  }

  /**
   * @return Unmodifiable list of extension held.
   */
  @SuppressWarnings("unchecked")
  public List<Extension<T, ?>> getExtensions() {
    final List<Extension<T, ?>> list = new ArrayList<Extension<T, ?>>(size);
    for (int i = 0; i < size; i++) {
      list.add((Extension<T, ?>) data[i]);
    }
    return Collections.unmodifiableList(list);
  }

  /**
   * Gets extension value of given extension.
   * 
   * @param ext Extension to access to.
   * @param <E> Value type of extension.
   * @return Value of extension. null if extension is not set.
   */
  @SuppressWarnings("unchecked")
  public <E> E get(final Extension<T, E> ext) {
    // The search covers only the first size slots, the sorted extensions. A stored null value
    // reads the same as an absent extension.
    final int pos = Arrays.binarySearch(data, 0, size, ext);
    return pos < 0 ? null : (E) data[size + pos];
  }

  /**
   * Puts extension and its value in the map.
   * 
   * @param ext Extension to access to.
   * @param value Value of extension.
   * @param <E> Value type of extension.
   */
  public <E> void put(final Extension<T, E> ext, final E value) {
    final int pos = Arrays.binarySearch(data, 0, size, ext);
    if (pos >= 0) {
      data[size + pos] = value;
    } else {
      // A binarySearch miss returns -(insertionPoint) - 1, so this recovers the slot that keeps
      // the extensions sorted.
      insert(ext, value, -(pos + 1));
    }
  }

  /**
   * Inserts value into the map.
   * 
   * @param ext Extension to access to.
   * @param value Value of extension.
   * @param index index to access.
   * @param <E> Value type of extension.
   */
  private <E> void insert(final Extension<T, E> ext, final E value, final int index) {
    Object[] storage = data;
    // Grows only when the array cannot hold size + 1 pairs. Doubling leaves spare slots past 2 *
    // size, which every other method ignores.
    if (data.length < (size + 1) * 2) {
      storage = new Object[data.length * 2];
      // Extensions before index keep their slots. With no growth they are already in place, so
      // this copy is only needed for the new array.
      System.arraycopy(data, 0, storage, 0, index);
    }

    if (index < size) {
      // Insert in middle, copy everything after
      System.arraycopy(data, size + index, storage, size + index + 2, size - index);
      // Copies extensions index..size-1 and values 0..index-1 one slot right. Example:
      // [e1,e3,v1,v3] plus e2 at index 1 gives [e1,e2,e3,v1,v2,v3] in a new array of 8.
      System.arraycopy(data, index, storage, index + 1, size);
    } else {
      // Insert at end
      System.arraycopy(data, size, storage, size + 1, size);
    }

    // Update counter, storage and insert
    size++;
    data = storage;
    data[index] = ext;
    data[size + index] = value;
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof ExtensionMap)) {
      return false;
    }

    final ExtensionMap<?> other = (ExtensionMap<?>) obj;
    if (size != other.size) {
      return false;
    }

    // Check same extensions and values in same order
    for (int i = 0; i < size*2; i++) {
      // Both maps keep extensions sorted, so equal contents line up slot by slot. Spare capacity
      // past 2 * size is never compared.
      if (!data[i].equals(other.data[i])) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    int hash = 0;
    for (int i = 0; i < size*2; i++) {
      // Hashes the same 2 * size slots, in the same order, that equals compares.
      hash = 37 * hash + data[i].hashCode();
    }
    return hash;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    String prefix = "";
    sb.append("{");
    for (int i = 0; i < size; i++) {
      sb.append(prefix);
      // Prints as "{tag=value, ...}", for example "{1=a, 2=b}".
      sb.append(((Extension<?, ?>) data[i]).getTag());
      sb.append("=");
      sb.append(data[size + i]);
      prefix = ", ";
    }
    return sb.append("}")
      .toString();
  }

}
