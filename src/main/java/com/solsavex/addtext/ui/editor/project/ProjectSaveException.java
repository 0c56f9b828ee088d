/*
 * Checked exception with only the default constructor, so it is thrown without a message of its
 * own.
 */
package com.solsavex.addtext.ui.editor.project;

public class ProjectSaveException extends Exception
{
}
