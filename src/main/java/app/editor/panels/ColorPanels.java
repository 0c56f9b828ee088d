/*
 * Builds a color family panel for one base color: 20 tints, 20 shades and 15 tones from
 * ColorGenerator, each row in its own RecyclerView. A tap on any swatch records the pair of swatch
 * and base color in the static colorFamilies map. It then reports the swatch color to the caller's
 * listener and clears the selection in the other rows. The returned view is full width, as tall as
 * its content, and sits at the bottom of its parent.
 */
package app.editor.panels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.videoeditor.R;
import app.palette.ColorGenerator;
import app.ui.recycler.SelectableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class ColorPanels
{
  /**
   * Shared by every panel and never cleared here; a swatch color reached from two base colors
   * keeps whichever was picked last.
   */
  public static Map<Integer, Integer> colorFamilies = new HashMap();
  
  static
  {
    new HashMap();
  }
  
  public static View createColorPanel(int paramInt, Context paramContext, SelectableListAdapter.SelectionListener paramSelectionListener)
  {
    ColorGenerator localColorGenerator = new ColorGenerator(paramInt);
    View localView = LayoutInflater.from(paramContext).inflate(R.layout.color_family_view, null);
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; gravity 80 is Gravity.BOTTOM.
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(-1, -2);
    localLayoutParams.gravity = 80;
    localView.setLayoutParams(localLayoutParams);
    ArrayList<ColorAdapter> localArrayList = new ArrayList();
    RecyclerView localRecyclerView = (RecyclerView)localView.findViewById(R.id.c_tt);
    int[] arrayOfInt = new int[20];
    int i = 0;
    int j = 0;
    while (j < 20)
    {
      // tint is called with step j out of 20, so the row holds steps 0 through 19 in order.
      arrayOfInt[j] = localColorGenerator.tint(j, 20);
      j += 1;
    }
    localArrayList.add(createColorList(localRecyclerView, arrayOfInt));
    localRecyclerView = (RecyclerView)localView.findViewById(R.id.c_ss);
    arrayOfInt = new int[20];
    j = 0;
    while (j < 20)
    {
      arrayOfInt[j] = localColorGenerator.shade(j, 20);
      j += 1;
    }
    localArrayList.add(createColorList(localRecyclerView, arrayOfInt));
    localRecyclerView = (RecyclerView)localView.findViewById(R.id.c_tone);
    arrayOfInt = new int[15];
    j = i;
    while (j < 15)
    {
      arrayOfInt[j] = localColorGenerator.tone(j, 15);
      j += 1;
    }
    localArrayList.add(createColorList(localRecyclerView, arrayOfInt));
    for (ColorAdapter localColorAdapter : localArrayList)
    {
      // Each lambda captures its own adapter, so the handler knows which row was tapped and which
      // rows to clear.
      localColorAdapter.selectionListener = paramAnonymousInt -> {
        Integer localInteger = (Integer)localColorAdapter.getItem(paramAnonymousInt);
        // With no item at that position the handler ends before anything is stored or reported.
        if (localInteger == null) {
          return;
        }
        colorFamilies.put(localInteger, Integer.valueOf(paramInt));
        String.format("%06X", new Object[] { Integer.valueOf(localInteger.intValue() & 0xFFFFFF) }).toUpperCase(Locale.ENGLISH);
        paramSelectionListener.onSelectionChanged(localInteger.intValue());
        Iterator localIterator = localArrayList.iterator();
        while (localIterator.hasNext())
        {
          SelectableListAdapter localAdapter = (ColorAdapter)localIterator.next();
          // Only one color row keeps a selection.
          if (localAdapter != localColorAdapter) {
            localAdapter.clearSelection();
          }
        }
      };
    }
    return localView;
  }
  
  public static ColorAdapter createColorList(RecyclerView paramRecyclerView, int[] paramArrayOfInt)
  {
    // With no item animator, selection changes redraw in place without the default change
    // animation.
    paramRecyclerView.setItemAnimator(null);
    int i = R.layout.color_rect;
    ColorAdapter localColorAdapter = new ColorAdapter(paramArrayOfInt, i);
    paramRecyclerView.setAdapter(localColorAdapter);
    paramRecyclerView.setLayoutManager(new LinearLayoutManager(paramRecyclerView.getContext(), 0, false));
    return localColorAdapter;
  }
}
