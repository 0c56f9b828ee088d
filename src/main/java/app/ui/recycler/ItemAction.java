package app.ui.recycler;

/**
 * What a tap on a list row asks for, reported to {@link ItemListener#onItemAction}.
 */
public enum ItemAction {
    /** The row's item itself was chosen. */
    ITEM,
    /** The row that adds a new entry was tapped. */
    ADD,
    /** The delete control of a row was tapped. */
    DELETE,
    /** An image (icon) row was tapped; the extra argument says which one. */
    IMAGE
}
