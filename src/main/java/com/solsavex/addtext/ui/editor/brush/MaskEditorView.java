/*
 * A view that draws the mask editor's active tool and forwards touches to the editor. A touch goes
 * to the action stack first, then to the editor view; the event is reported unhandled when no
 * state is set or the host's projectDir is null.
 */
package com.solsavex.addtext.ui.editor.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.editor.ProjectEditor;
import app.crop.overlay.MaskEditorState;

public class MaskEditorView extends View
{
	public MaskEditorState maskEditor;
	
	public MaskEditorView(Context context)
	{
		this(context, null);
	}

	public MaskEditorView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MaskEditorView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	
	public void setMaskEditor(MaskEditorState maskEditor)
	{
		this.maskEditor = maskEditor;
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(maskEditor == null)
		{
			return;
		}
		if(maskEditor.activeTool != null)
		{
			maskEditor.activeTool.draw(canvas);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(maskEditor == null)
			return false;
		
		// editorHost must be a ProjectEditor, or this cast throws; with a null projectDir every
		// touch is declined.
		if(((ProjectEditor)maskEditor.editorHost).editorModel.projectDir == null)
		{
			return false;
		}
		if(maskEditor.actionStack != null)
		{
			if(maskEditor.actionStack.dispatch(event))
			{
				return true;
			}
		}
		if(maskEditor.getEditorView() != null)
		{
			if(maskEditor.getEditorView().dispatchTouchEvent(event))
			{
				return true;
			}
		}
		return false;
	}
}
