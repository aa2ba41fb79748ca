/*
 * Empty abstract base type with no members or behavior of its own.
 */
package com.ixvoza.lib.seclibng;

public abstract class SecLibBase {
}
