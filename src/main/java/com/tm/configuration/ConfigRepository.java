/*
 * Declares one lookup that returns the raw configuration bytes stored under a numeric id.
 */
package com.tm.configuration;

public interface ConfigRepository
{
	public byte[] loadBytes(long id);

}
