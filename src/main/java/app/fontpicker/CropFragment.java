/*
 * Shows a free-form crop view for one bitmap overlay of the project editor and passes the cropped
 * bitmap to a listener when the user confirms. The caller sets the public editorHost field, and
 * usually cropListener, before the view is created, and the arguments pick the overlay by index.
 * Done and cancel share one click handler, and both end by popping this fragment off the back
 * stack.
 */
package app.fontpicker;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;

import com.isseiaoki.simplecropview.CropImageView;

import app.galtatec.FileBackedBitmap;
import com.velvavo.videoeditor.R;
import app.crop.CropListener;
import app.editor.ProjectEditor;
import app.editor.overlay.EditorHost;
import app.editor.overlay.OverlayManager;
import app.overlay.text.BitmapLayer;

public class CropFragment extends Fragment {
    public CropImageView cropImageView;
    public CropListener cropListener;
    public EditorHost editorHost;
    /**
     * Dispatches on the clicked view id, so only the two crop buttons have any effect.
     */
    public final View.OnClickListener clickListener = view -> {
        int id = view.getId();

        if (id == R.id.btn_cancel_crop) {
            closeCropper();
        } else if (id == R.id.btn_done_crop) {
            // If the shown bitmap was recycled while the cropper was open, the overlay's
            // file-backed bitmap is reloaded and shown again, so getCroppedBitmap works on live
            // pixels.
            if (cropImageView.getImageBitmap() != null && cropImageView.getImageBitmap().isRecycled()) {
                int index = getArguments().getInt("selectedBitmapOverlayIndex");
                BitmapLayer sticker = (BitmapLayer) ((ProjectEditor) this.editorHost).editorModel.overlays.get(index);
                FileBackedBitmap bitmapFile = sticker.bitmapHolder;
                bitmapFile.ensureLoaded();
                cropImageView.setImageBitmap(bitmapFile.bitmap);
            }

            Bitmap cropped = cropImageView.getCroppedBitmap();
            if (cropListener != null) cropListener.onCropped(cropped);
            closeCropper();
        }
    };

    public final void closeCropper() {
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        // Popping the back stack after the activity has saved its state throws, so in that case
        // the fragment stays open.
        if (manager.isStateSaved()) return;
        manager.popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tool_crop_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These references are not restored, so a recreated fragment finds editorHost null and
        // closes itself in onViewCreated.
        this.editorHost = null;
        this.cropListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (this.editorHost == null) {
            closeCropper();
            return;
        }

        cropImageView = view.findViewById(R.id.cropImageView);
        cropImageView.setCropMode(CropImageView.CropMode.FREE);

        view.findViewById(R.id.btn_done_crop).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_cancel_crop).setOnClickListener(clickListener);

        OverlayManager model = ((ProjectEditor) editorHost).editorModel;

        // Without arguments, or with forSelectedBitmapOverlay false, no image is set and the crop
        // view stays empty.
        boolean cropSelectedOverlay = false;
        if (getArguments() != null) {
            cropSelectedOverlay = getArguments().getBoolean("forSelectedBitmapOverlay");
        }

        if (cropSelectedOverlay && getArguments() != null) {
            int index = getArguments().getInt("selectedBitmapOverlayIndex");
            BitmapLayer sticker = (BitmapLayer) model.overlays.get(index);
            FileBackedBitmap bitmapFile = sticker.bitmapHolder;
            Bitmap bitmap;
            // An overlay with no file-backed bitmap leaves the crop view with a null image.
            if (bitmapFile != null) {
                bitmapFile.ensureLoaded();
                bitmap = bitmapFile.bitmap;
            } else {
                bitmap = null;
            }
            cropImageView.setImageBitmap(bitmap);
        }
    }
}
