/*
 * Robolectric tests of ProjectsActivity over three draft folders that the @Before writes under
 * files/.drafts before building the activity: each holds a project.json of a given size, with the
 * folder's modification time set some minutes back. shown() reads the names in adapter order,
 * row() lays out the list so a holder exists for a name, and menu() and renameTo() drive the row's
 * popup and the rename dialog. Changes finish after the click, so tests wait on the adapter or on
 * shown() before asserting.
 */
package com.velvavo.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.AppTest;
import testing.Device;

@RunWith(RobolectricTestRunner.class)
public class ProjectsActivityTest extends AppTest {

    /**
     * The .drafts folder under the app's files dir, where each project is a subfolder.
     */
    File drafts;
    ProjectsActivity activity;

    /** A saved project: its draft folder holding one file of the given size, last changed minutesAgo. */
    File project(String name, int kb, int minutesAgo) throws IOException {
        File dir = new File(drafts, name);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "project.json"))) {
            // The file's length is kb times 1,024, e.g. 300 gives 307,200 bytes.
            out.write(new byte[kb * 1024]);
        }
        // The long literal keeps the product in long arithmetic; alpha is newest at one minute
        // back, Gamma ten, Beta thirty.
        dir.setLastModified(System.currentTimeMillis() - minutesAgo * 60_000L);
        return dir;
    }

    @Before
    public void threeProjects() throws IOException {
        drafts = new File(Device.app().getFilesDir(), ".drafts");
        project("alpha", 100, 1);
        project("Beta", 300, 30);
        project("Gamma", 200, 10);
        activity = Robolectric.buildActivity(ProjectsActivity.class).setup().get();
        // The list loads after setup, so the test waits for all three rows.
        Device.waitFor(() -> activity.adapter.getItemCount() == 3);
    }

    List<String> shown() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.adapter.getItemCount(); i++) {
            names.add(activity.adapter.getProject(i).dir.getName());
        }
        return names;
    }

    RecyclerView.ViewHolder row(String name) {
        RecyclerView rv = activity.projectsView;
        // Plain ints passed as MeasureSpecs carry no mode bits, so they measure as UNSPECIFIED;
        // layout then binds the visible rows.
        rv.measure(1080, 1920);
        rv.layout(0, 0, 1080, 1920);
        // A name not shown gives -1, and the lookup then returns null.
        int pos = shown().indexOf(name);
        return rv.findViewHolderForAdapterPosition(pos);
    }

    /** Opens the row's option menu and picks an entry: 0 delete, 1 copy, 2 rename. */
    void menu(String name, int entry) {
        row(name).itemView.findViewById(R.id.option_btn).performClick();
        // Clicks the entry in the popup the option button just opened.
        shadowOf(Device.app()).getLatestListPopupWindow().performItemClick(entry);
    }

    AlertDialog renameTo(String project, String newName) {
        // Clicking the name opens the rename dialog.
        row(project).itemView.findViewById(R.id.name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(newName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, so the toast and list checks that follow see
        // its outcome.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void listsTheProjectsWithTheirTotalSizeAndSortsByEachOrder() {
        // The first order is newest first: alpha, then Gamma, then Beta.
        assertEquals(Arrays.asList("alpha", "Gamma", "Beta"), shown());
        // The total is the files' sum: 100 + 300 + 200 = 600 kb.
        assertEquals("600 kb", ((TextView) activity.findViewById(R.id.all_size_view)).getText().toString());

        // Each click moves to the next order: oldest first, then by name ignoring case, with
        // "alpha" ahead of "Beta", then back to newest first.
        activity.findViewById(R.id.action_sort).performClick();
        assertEquals(Arrays.asList("Beta", "Gamma", "alpha"), shown());
        activity.findViewById(R.id.action_sort).performClick();
        assertEquals(Arrays.asList("alpha", "Beta", "Gamma"), shown());
        activity.findViewById(R.id.action_sort).performClick();
        assertEquals(Arrays.asList("alpha", "Gamma", "Beta"), shown());
    }

    @Test
    public void opensAProjectInTheEditor() {
        // Tapping the thumbnail opens the editor with the folder's name and closes this screen.
        row("Gamma").itemView.findViewById(R.id.thumb).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Gamma", editor.getStringExtra("project_name"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void copyAddsANumberedCopyWithTheSameFiles() {
        menu("Beta", 1);
        Device.waitFor(() -> activity.adapter.getItemCount() == 4);
        // The copy is named with a number, "Beta (1)", and is listed first.
        assertEquals("Beta (1)", shown().get(0));
        // The copy holds a file as long as the original's 307,200 bytes, and the original stays.
        assertEquals(300 * 1024, new File(drafts, "Beta (1)/project.json").length());
        assertTrue(new File(drafts, "Beta/project.json").exists());
    }

    @Test
    public void renameShowsTheNewName() {
        renameTo("Gamma", "Holiday");
        Device.waitFor(() -> shown().contains("Holiday"));
        assertFalse(shown().contains("Gamma"));
        assertTrue(new File(drafts, "Holiday/project.json").exists());
    }

    @Test
    public void renameToAnEmptyOrTakenNameIsRefused() {
        // An empty name is refused with no toast at all.
        renameTo("Gamma", "");
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // A name already used by another project brings the project-exists toast.
        renameTo("Gamma", "Beta");
        assertEquals(Device.app().getString(R.string.project_exists), ShadowToast.getTextOfLatestToast());
        Device.waitFor(() -> true);
        assertEquals(Arrays.asList("alpha", "Gamma", "Beta"), shown());
        assertTrue(new File(drafts, "Gamma/project.json").exists());
        // The refused rename left Beta's file at its full 307,200 bytes.
        assertEquals(300 * 1024, new File(drafts, "Beta/project.json").length());
    }

    @Test
    public void aRenameThatCannotMoveTheMediaFolderIsReportedAsFailed() {
        File files = Device.app().getFilesDir();
        // A media folder named after the project sits in files, next to the draft folder.
        new File(files, "Gamma").mkdirs();
        // a folder of that name is left over in files, so the media folder cannot take its name
        new File(files, "Holiday/clip.mp4").mkdirs();
        renameTo("Gamma", "Holiday");
        // The draft folder is still renamed; only the failure toast tells that moving the media
        // folder failed.
        Device.waitFor(() -> shown().contains("Holiday"));
        assertEquals(Device.app().getString(R.string.gen_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksFirstAndRemovesOnlyWhenConfirmed() {
        menu("alpha", 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Cancelling the confirmation must leave the draft folder in place.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(new File(drafts, "alpha").exists());

        menu("alpha", 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> activity.adapter.getItemCount() == 2);
        assertFalse(new File(drafts, "alpha").exists());
        assertEquals(Arrays.asList("Gamma", "Beta"), shown());
    }
}
