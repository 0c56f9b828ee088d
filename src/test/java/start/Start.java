package start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.videoeditor.MainActivity;
import com.velvavo.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import testing.Device;
import testing.FakeMediaStore;

/**
 * The start command (README, Start): launches the app under Robolectric through the manifest's
 * launcher intent on a device with two videos in its media store and one saved project, brings the
 * home screen to resumed, prints what it lists and saves a picture of it to target/home.png.
 * Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class Start extends testing.AppTest {

    @Test
    public void start() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        Device.addVideo(store, "holiday.mp4", 64_000);
        Device.addVideo(store, "birthday.mp4", 125_000);
        Device.grantStorage();
        new File(Device.app().getFilesDir(), ".drafts/My project").mkdirs();

        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName())).setup().get();
        RecyclerView recents = home.findViewById(R.id.video_recents);
        Device.waitFor(() -> recents.getAdapter() != null && recents.getAdapter().getItemCount() == 2
                && home.projectsAdapter.getItemCount() == 1);

        System.out.println("Home screen (" + home.getClass().getName() + ", resumed)");
        System.out.println("Recent videos:");
        for (int i = 0; i < recents.getChildCount(); i++) {
            View item = recents.getChildAt(i);
            TextView duration = item.findViewById(R.id.v_duration);
            System.out.println("  video " + (i + 1) + (duration != null ? "  " + duration.getText() : ""));
        }
        System.out.println("Projects:");
        for (int i = 0; i < home.projectsAdapter.getItemCount(); i++) {
            System.out.println("  " + home.projectsAdapter.getProject(i).dir.getName());
        }

        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
