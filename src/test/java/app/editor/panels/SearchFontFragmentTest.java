/*
 * Checks the device-font scan and import using Robolectric. The test puts two font files and a
 * text file in a folder under external storage, then opens the scan fragment in a bare activity.
 * It selects every entry found and confirms, then checks that the files were copied into the app's
 * fonts folder and listed under the custom category. open() is the shared entry point: it adds the
 * fragment and waits until its loading view is hidden, so callers can read the adapter. A second
 * scan must find nothing new.
 */
package app.editor.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.velvavo.videoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.fontpicker.FontCategory;
import app.storage.StoragePaths;
import app.font.FontItem;
import app.font.FontUtils;
import testing.AppTest;
import testing.Device;
import testing.WebFonts;

/** Device fonts import: scan the storage for font files, import the chosen ones. */
@RunWith(RobolectricTestRunner.class)
public class SearchFontFragmentTest extends AppTest {

    /**
     * Resets the shared font state before each test, so custom fonts imported by another test
     * don't change the counts checked here.
     */
    @Before
    public void freshFontState() {
        WebFonts.resetAppState();
    }

    /**
     * Adds the fragment under SearchFontFragment.TAG; the test later looks it up by that tag to
     * see when it has closed.
     */
    static SearchFontFragment open() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SearchFontFragment fragment = new SearchFontFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, SearchFontFragment.TAG).addToBackStack(null).commit();
        // The null check comes first because loadingView is not set yet when polling may start; a
        // GONE loading view is taken as the scan having finished.
        Device.waitFor(() -> fragment.loadingView != null && fragment.loadingView.getVisibility() == View.GONE);
        return fragment;
    }

    @Test
    public void importingTwoFontFilesFromAFolderAddsThemToTheCustomFonts() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/My fonts");
        folder.mkdirs();
        // The two fonts get extensions in different cases (.ttf and .OTF), and the third file is
        // plain text. An expected count of 2 means the scan takes both cases and skips the text
        // file.
        Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(), new File(folder, "Sans.ttf").toPath());
        Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf").toPath(), new File(folder, "Serif.OTF").toPath());
        Files.write(new File(folder, "readme.txt").toPath(), "not a font".getBytes());

        SearchFontFragment fragment = open();
        Device.waitFor(() -> fragment.adapter.getItemCount() == 2);
        fragment.getView().findViewById(R.id.check_all).performClick();
        Button done = fragment.getView().findViewById(R.id.done_btn);
        assertEquals(getDoneLabel(fragment, 2), done.getText().toString());
        // The activity is captured before Done is pressed, because a fragment that has been
        // removed returns null from getActivity().
        AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
        done.performClick();
        // The fragment's removal from the manager is the point where the import is treated as
        // done, before the files are checked.
        Device.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(SearchFontFragment.TAG) == null);

        assertTrue(new File(StoragePaths.getFontsDir(), "Sans.ttf").exists());
        assertTrue(new File(StoragePaths.getFontsDir(), "Serif.OTF").exists());
        List<FontItem> custom = FontUtils.getFontsForCategory(FontCategory.CUSTOM);
        assertEquals(2, custom.size());
        // Both imported entries must be marked as user fonts, not asset or web fonts.
        assertTrue(custom.get(0).isUser() && custom.get(1).isUser());

        // A second scan leaves out the fonts already imported.
        SearchFontFragment again = open();
        // Fonts that are already imported are left out, so the list is empty and the empty view
        // shows instead.
        assertEquals(0, again.adapter.getItemCount());
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.empty_view).getVisibility());
    }

    /**
     * Builds the button text as the gen_done string, a space and the count, for example
     * "<gen_done> 2".
     */
    static String getDoneLabel(SearchFontFragment fragment, int count) {
        return fragment.getString(R.string.gen_done) + " " + count;
    }
}
