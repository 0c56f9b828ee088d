package app.edit;

/**
 * An edit applied to a project through a {@link ProjectEditor}.
 */
public abstract class EditAction {

    public abstract void apply(ProjectEditor editor);

    /**
     * By default isChecked is ignored and this just calls apply(). Subclasses may override it.
     */
    public void applyChecked(ProjectEditor editor, boolean isChecked) {
        apply(editor);
    }
}
