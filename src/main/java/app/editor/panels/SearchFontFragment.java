/*
 * Lets the user pick font files found on the device and import them. When the view is created a
 * FontFileScanner runs on the shared executor and FontLoadCallback hands its file list to
 * updateFontList, which clears the adapter and decodes each file into a Typeface on the same
 * executor. Row taps, checkboxes or the check-all box drive the Done button, and Done runs
 * FontLoadTask over the selected positions before FragmentTaskCallback continues on the main
 * thread. detachCallback, if set, runs when the fragment detaches.
 */
package app.editor.panels;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.velvavo.videoeditor.R;
import app.util.ObjectUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchFontFragment extends Fragment {
    public Runnable detachCallback;
    public FontAdapter adapter;
    public View addFontsTitle;
    public View loadingView;

    public final static String TAG = SearchFontFragment.class.getName();
    /**
     * Static and single-threaded, so scans, decodes and imports from every instance run one at a
     * time in submission order.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();


    /**
     * Null and empty lists show the empty view, and a fragment whose view is already gone is left
     * alone.
     */
    public static void updateFontList(SearchFontFragment fragment, List<File> list) {
        if (fragment.getView() == null) {
            return;
        }
        FontAdapter adapter = fragment.adapter;
        // Old items are removed first and the list is redrawn empty.
        adapter.items.clear();
        adapter.notifyDataSetChanged();
        if (ObjectUtils.isEmpty(list)) {
            fragment.getView().findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            fragment.addFontsTitle.setVisibility(View.VISIBLE);
            fragment.getView().findViewById(R.id.check_all).setVisibility(View.VISIBLE);
            if(!list.isEmpty()) {
                for (File f : list) {
                    // Scheduling stops as soon as the activity is gone or finishing; files already
                    // queued still decode.
                    if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                        return;
                    }
                    // Each file is decoded on the executor, and FontFileLoadCallback receives the
                    // file paired with its typeface.
                    Tasks.call(executor, () ->   {
                        Typeface typeface = Typeface.createFromFile(f);
                        return new Pair<>(f, typeface);
                    }).addOnCompleteListener(new FontFileLoadCallback(fragment));
                }
            }
        }
    }

    /**
     * Shown only while something is selected, labelled with the done string, a space and the
     * count, e.g. 3 selected fonts give the done string followed by " 3".
     */
    public final void updateDoneButton(Button button) {
        int count = adapter.getSelectedCount();
        if (count > 0) {
            String title = String.format("%s %d", getResources().getString(R.string.gen_done), count);
            button.setVisibility(View.VISIBLE);
            button.setText(title);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, 
                             @Nullable ViewGroup container, 
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_custom_font, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (detachCallback != null) {
            detachCallback.run();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView fontList = view.findViewById(R.id.fonts_file_list);
        fontList.setLayoutManager(new LinearLayoutManager(getActivity()));
        fontList.addItemDecoration(new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL));
        // The adapter is recreated with each view, and every preview draws the sample "Efg".
        fontList.setAdapter(adapter = new FontAdapter("Efg"));
        addFontsTitle = view.findViewById(R.id.add_fonts_title);
        Button doneButton = view.findViewById(R.id.done_btn);
        // Positions are read when Done is tapped; the load runs on the executor and its
        // continuation on the main thread, where FragmentTaskCallback receives the result.
        doneButton.setOnClickListener((v)-> {
            loadingView.setVisibility(View.VISIBLE);
            int[] pos = adapter.getSelectedPositions();
            Tasks.call(executor,  new FontLoadTask(this, pos))
                    .continueWith(TaskExecutors.MAIN_THREAD,new FragmentTaskCallback(this))
            ;
        });
        loadingView = view.findViewById(R.id.loading_view);
        CheckBox checkBox = view.findViewById(R.id.check_all);
        // Checking marks every current position selected and redraws; unchecking clears the
        // selection; either way the Done button is refreshed here.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    addFontsTitle.setVisibility(View.GONE);
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        adapter.selectedPositions.put(i, true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.clearSelection();
                }
                updateDoneButton(doneButton);
            }
        });

        // Called by the adapter on selection changes; hides the title and refreshes the Done
        // button.
        adapter.selectionListener = i -> {
            addFontsTitle.setVisibility(View.GONE);
            updateDoneButton(doneButton);
        };

        // The scan starts only after every view field is set, so FontLoadCallback can use
        // loadingView and the adapter.
        loadingView.setVisibility(View.VISIBLE);
        Tasks.call(executor, new FontFileScanner(this))
                .addOnCompleteListener(new FontLoadCallback(this));
    }
}
