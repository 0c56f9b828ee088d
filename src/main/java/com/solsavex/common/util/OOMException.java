/*
 * Checked exception that adds no fields or constructors to Exception.
 */
package com.solsavex.common.util;

public class OOMException extends Exception {
}
