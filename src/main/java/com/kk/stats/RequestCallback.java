/*
 * Marker interface for request callbacks; it declares no methods.
 */
package com.kk.stats;

public abstract interface RequestCallback
{
}
