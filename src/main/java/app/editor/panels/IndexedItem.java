/*
 * Pairs an integer index with a listener object; the nested listener interface declares no
 * methods.
 */
package app.editor.panels;

public class IndexedItem
{
  public int index;
  public ItemListener listener;
  
  public IndexedItem(int paramInt, ItemListener paramItemListener)
  {
    index = paramInt;
    listener = paramItemListener;
  }
  
  public static abstract interface ItemListener {}
}
