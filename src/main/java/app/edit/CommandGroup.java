/*
 * Composite action that pops and applies its children, last pushed first, and empties its stack as
 * it goes, so a group takes effect only once. Only the final child receives a true flag, so it
 * alone can notify listeners; applyChecked also requires the caller's flag. With the varargs
 * constructor, the last argument runs first.
 */
package app.edit;

import java.util.Arrays;
import java.util.Stack;

public class CommandGroup extends EditAction {

    public CommandGroup(Stack<EditAction> commands) {
        this.commands = commands;
    }

    public CommandGroup(EditAction... commands) {
        this.commands=new Stack<>();
        this.commands.addAll(Arrays.asList(commands));
    }

    public Stack<EditAction> commands;

    @Override
    public void apply(ProjectEditor editor) {
        while (!commands.isEmpty()){
            commands.pop().applyChecked(editor, commands.size() == 0);
        }
    }

    @Override
    public void applyChecked(ProjectEditor editor, boolean flag) {
        while (!commands.isEmpty()) {
            commands.pop().applyChecked(editor, commands.size() == 0 && flag);
        }
    }
}
