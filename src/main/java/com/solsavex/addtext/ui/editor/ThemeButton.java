/*
 * A button that tints each compound drawable with a theme color before it is set. tintColor holds
 * a color resource id from EditorUtils.getDefaultThemeColor and is resolved through
 * ContextCompat.getColor; a value of zero or less turns tinting off. Drawables given by resource
 * id are loaded and routed to the Drawable setters so they are tinted too.
 */
package com.solsavex.addtext.ui.editor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.R;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.editor.overlay.EditorUtils;

public class ThemeButton extends AppCompatButton
{
	public int tintColor;
	
	public ThemeButton(Context context)
	{
		this(context, null);
	}

	public ThemeButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, R.attr.buttonStyle);
	}

	public ThemeButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		tintColor = EditorUtils.getDefaultThemeColor(getContext());
	}
	
	public final void applyTint(Drawable d)
	{
		if(d != null && tintColor > 0)
		{
			int c = ContextCompat.getColor(getContext(), tintColor);
			// mutate keeps the tint from spreading to other drawables that share the same loaded
			// state.
			d.mutate();
			DrawableCompat.wrap(d).setTint(c);
		}
	}
	
	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom)
	{
		// May be called from the super constructor before the color is set
		if(tintColor <= 0)
		{
			tintColor = EditorUtils.getDefaultThemeColor(getContext());
		}
		applyTint(left);
		applyTint(top);
		applyTint(right);
		applyTint(bottom);
		
		super.setCompoundDrawables(left, top, right, bottom);
	}
	
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom)
	{
		// An id of 0 means no drawable on that side.
		Drawable dLeft = null;
		if(left != 0)
			dLeft = AppCompatResources.getDrawable(getContext(), left);
		
		Drawable dTop = null;
		if(top != 0)
			dTop = AppCompatResources.getDrawable(getContext(), top);
		
		Drawable dRight = null;
		if(right != 0)
			dRight = AppCompatResources.getDrawable(getContext(), right);
		
		Drawable dBottom = null;
		if(bottom != 0)
			dBottom = AppCompatResources.getDrawable(getContext(), bottom);
		
		// Hands the loaded drawables to the Drawable overload, which reaches the
		// setCompoundDrawables override above, where they are tinted.
		setCompoundDrawablesWithIntrinsicBounds(dLeft, dTop, dRight, dBottom);
	}
}
