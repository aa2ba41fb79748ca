/*
 * Holds four int counters, of which only value is limited to 16 bits by masking on every read and
 * write, while sequence, offset and count are plain ints. Each next method returns the current
 * number and then steps it by one.
 */
package com.tm.prefs.local;

public final class PackedCounters {

  // keeps value within 16 bits
  private final int mask;
  private int sequence;
  private int offset;
  private int count;
  private int value;

  public PackedCounters(int value, int sequence, int offset, int count) {
    this.sequence = sequence;
    this.offset = offset;
    this.count = count;
    this.mask = 0xffff;
    this.value = value;
  }

  public final int getValue() {
    // Masked on read as well, because the constructor stores value unmasked: new
    // PackedCounters(0x12345, ...) reads back 0x2345.
    return value & this.mask;
  }

  public final void setValue(int value) {
    this.value = value & mask;
  }

  public final int getCount() {
    return count;
  }

  public final void setCount(int value) {
    count = value;
  }

  public final int getOffset() {
    return offset;
  }

  public final void setOffset(int offset) {
    this.offset = offset;
  }

  public final int getSequence() {
    return sequence;
  }

  public final void setSequence(int sequence) {
    this.sequence = sequence;
  }

  public final int nextCount() {
    int tmp = count;
    count++;
    return tmp;
  }

  public final int nextOffset() {
    int tmp = offset;
    offset++;
    return tmp;
  }

  /**
   * Wraps at the 16-bit limit: from 65535 it returns 65535 and leaves 0, since setValue masks
   * 65536 to 0.
   */
  public final int getValueAndIncrement() {
    int tmp = getValue();
    setValue(tmp + 1);
    return tmp;
  }

  public final int nextSequence() {
    int tmp = sequence;
    sequence++;
    return tmp;
  }
}
