/*
 * A text view used as a TypefaceTarget: a loaded typeface arrives through applyTypeface, which
 * replaces both the text and the typeface. The loading task is held only weakly, so
 * getTypefaceWorkerTask returns null once the task is collected or if none was set.
 */
package com.solsavex.addtext.ui.editor.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.typeface.TypefaceLoadTask;
import app.font.TypefaceTarget;

import java.lang.ref.WeakReference;

public class FontPreviewTextView extends AppCompatTextView implements TypefaceTarget
{
	public WeakReference<TypefaceLoadTask> typefaceTask;
	
	public FontPreviewTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FontPreviewTextView(Context context, AttributeSet attrs, int style)
	{
		super(context, attrs, style);
	}

	@Override
	public void applyTypeface(Typeface typeface, String previewText)
	{
		setText(previewText);
		setTypeface(typeface);
	}

	@Override
	public Typeface getTypeface2()
	{
		return getTypeface();
	}

	@Override
	public TypefaceLoadTask getTypefaceWorkerTask()
	{
		return typefaceTask == null ? null : typefaceTask.get();
	}

	@Override
	public void setTypefaceWorkerTask(TypefaceLoadTask task)
	{
		// Replaces any earlier task reference.
		typefaceTask = new WeakReference<TypefaceLoadTask>(task);
	}
}
