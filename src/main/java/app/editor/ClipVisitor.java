/*
 * Callback that receives a stack of edit actions to visit.
 */
package app.editor;

import app.edit.EditAction;

import java.util.Stack;

public interface ClipVisitor {
	void visit(Stack<EditAction> undoActions);
}
