/*
 * Lists font files found by a background scan, lets the user tick them, and shows a done button
 * that carries the tick count. onViewCreated sets up the list, the check-all box and the loading
 * view, then hands a FontScanTask to the shared executor. showFontFiles takes a list of files,
 * resets the adapter, and either shows the empty view or hands one FontLoadTask per file to the
 * same executor. updateDoneButton reads the adapter's checked map, and both the check-all box and
 * the adapter's CheckedListener lead back to it.
 */
package com.solsavex.addtext.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.i;

import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ActionClickListener;
import unnamed.CheckedListener;
import unnamed.CollectionUtils;
import unnamed.DetachCallback;
import unnamed.FontFileAdapter;
import unnamed.FontLoadTask;
import unnamed.FontScanTask;
import unnamed.FontTaskCallback;
import unnamed.R;

public class ChooseCustomFontsFragment extends Fragment 
{
	/**
	 * Static, so every instance of this fragment shares it. A single-thread executor runs its
	 * tasks one at a time, in the order they were submitted.
	 */
	public static final ExecutorService executor = Executors.newSingleThreadExecutor();
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.search_custom_font, container, false);
	}
	
	@Override
	public final void onDetach()
	{
		super.onDetach();
		// The detach callback is optional; when it is null nothing extra runs on detach.
		if (detachCallback != null)
			detachCallback.run();
	}
	
	public FontFileAdapter adapter;
	public View loadingView;
	public View addFontsTitle;
	public DetachCallback detachCallback;

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		RecyclerView recyclerView = view.findViewById(R.id.fonts_file_list);
		getActivity();
		recyclerView.setLayoutManager(new LinearLayoutManager(1));
		recyclerView.addItemDecoration(new i(getActivity()));
		FontFileAdapter fontAdapter = new FontFileAdapter();
		fontAdapter.text = "Efg";
		adapter = fontAdapter;
		recyclerView.setAdapter(fontAdapter);

		addFontsTitle = view.findViewById(R.id.add_fonts_title);
		final Button doneBtn = view.findViewById(R.id.done_btn);
		doneBtn.setOnClickListener(new ActionClickListener(3, this));
		loadingView = view.findViewById(R.id.loading_view);

		CheckBox checkAll = view.findViewById(R.id.check_all);
		checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Checking the box puts true for every index from 0 to size−1 and hides the
					// title. Unchecking hands the work to uncheckAll. Both branches then update
					// the done button.
					if (isChecked)
					{
						addFontsTitle.setVisibility(View.GONE);
						for (int i = 0; i < adapter.items.size(); i++)
						{
							adapter.checked.put(i, true);
						}
						adapter.refresh();
					}
					else
					{
						adapter.uncheckAll();
					}
					updateDoneButton(doneBtn);
				}
			});

		// The listener receives the same done button that the check-all box updates.
		adapter.checkedListener = new CheckedListener(0, this, doneBtn);

		// The loading view is made visible before the scan task is handed off.
		loadingView.setVisibility(View.VISIBLE);
		Tasks.c(new FontScanTask(0, this), executor)
			.o(new FontTaskCallback(this, 0));
	}

	/**
	 * Returns at once if the fragment has no view. Otherwise the adapter is cleared and refreshed
	 * first, so a later list replaces the old rows instead of adding to them.
	 */
	public static void showFontFiles(ChooseCustomFontsFragment fragment, final List<File> fontsFiles)
	{
		if (fragment.getView() == null)
		{
			return;
		}

		fragment.adapter.items.clear();
		fragment.adapter.refresh();

		// When the list is empty, only the empty view is shown; the title and the check-all box
		// keep their current visibility.
		if (CollectionUtils.isEmpty(fontsFiles))
		{
			fragment.getView().findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
			return;
		}

		fragment.addFontsTitle.setVisibility(View.VISIBLE);
		fragment.getView().findViewById(R.id.check_all).setVisibility(View.VISIBLE);

		if (!fontsFiles.isEmpty())
		{
			for (File f : fontsFiles)
			{
				// The loop stops once the activity is null or finishing. Files already handed off
				// stay queued; the files after that point are skipped.
				if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
				{
					return;
				}

				Tasks.c(new FontLoadTask(f, 0), executor)
					.o(new FontTaskCallback(fragment, 1));
			}
		}
	}

	public final void updateDoneButton(Button doneBtn)
	{
		// Example: with 3 entries in the checked map, the button shows the gen_done string
		// followed by " 3". With no entries, the button is hidden.
		if (adapter.checked.size() > 0)
		{
			String doneStr = String.format("%s %d", getResources().getString(R.string.gen_done), adapter.checked.size());
			doneBtn.setVisibility(View.VISIBLE);
			doneBtn.setText(doneStr);
		}
		else
		{
			doneBtn.setVisibility(View.GONE);
		}
	}
}
