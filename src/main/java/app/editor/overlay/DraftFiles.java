package app.editor.overlay;

import android.content.Context;
import android.net.Uri;

import app.core.BaseApplication;
import app.font.FontItem;
import app.overlay.text.FontRange;
import app.overlay.text.Sticker;
import app.overlay.text.TextOverlay;
import app.overlay.text.TextOverlayStyle;
import app.storage.StoragePaths;
import app.util.FileUtils;
import app.util.ObjectUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Draft Files Utilities
 * - Paths of draft files (fonts, textures, backups)
 * - Copies draft media into the draft folder or .tmp
 */
public class DraftFiles {

    /**
     * @param bgPath folder to put the backup in
     * @return timestamped .rsbo path
     */
    public static String backupPath(String bgPath) {
        // The millisecond timestamp gives each call a new folder. Two calls in the same
        // millisecond get the same path.
        return StoragePaths
                .resolveInBase(bgPath + "/.rsbo/" + System.currentTimeMillis());
    }

    /**
     * Timestamped .rstm path under the given folder
     */
    public static String mediaBackupPath(String bgPath) {
        return StoragePaths
                .resolveInBase(bgPath + "/.rstm/" + System.currentTimeMillis());
    }

    /**
     * TextTexture Backup Path in FileName
     * @param draftName draft folder name
     * @param fileName texture file name
     * @return .drafts/draftName/.rstt/fileName path
     */
    public static String textTexturePath(String draftName,
                                         String fileName) {
        // fileName is appended after resolving, so it does not pass through resolveInBase.
        return StoragePaths
                .resolveInBase(".drafts/" + draftName + "/.rstt/")
                + fileName;
    }

    /**
     * Draft path of a font file, by font kind
     * - `.drafts/draftUID/.rsfu|.rsfe|.rsfg/fontName`
     * @param draftUID : Draft UID
     * @param fontName : Font File Name
     * @return: Font File Path, null for other font kinds
     */
    public static String resolveDraftPath(String draftUID,
                                          String fontName,
                                          FontItem font) {
        // The font kind picks the subfolder. Asset fonts and any other kind get null, and
        // copyMediaFiles skips asset fonts before calling copyIntoDraft.
        if(font.isUser()) {
            return StoragePaths
                    .getFilePath(".drafts/" + draftUID + "/.rsfu/" + fontName);
        } else if(font.isExtra()) {
            return StoragePaths
                    .getFilePath(".drafts/" + draftUID + "/.rsfe/" + fontName);
        } else if(font.isGoogle()) {
            // Google fonts share the .rsfg layout with graphicDraftPath.
            return graphicDraftPath(draftUID,fontName);
        }
        return null;
    }

    public static String graphicDraftPath(String draftUID,
                                          String fontName) {
        return StoragePaths.getFilePath(".drafts/" + draftUID + "/.rsfg/" + fontName);
    }
    /**
     * Import File Paths during Restore Draft
     * - Empty and absolute paths are returned as they are
     * - isExCore == false: path under .drafts/
     * - isExCore == true: path under .system3/
     * @param fontPath folder name under .drafts/ or .system3/
     * @param draftPath stored relative path
     * @return resolved path
     */
    public static String resolveFilePath(String fontPath, String draftPath, boolean isExCore) {
        if (ObjectUtils.isEmpty(draftPath)) {
            return draftPath;
        }
        if (draftPath.startsWith("/")) {
            return draftPath;
        }
        if (!isExCore) {
            return StoragePaths.getExistingFilePath(".drafts/" + fontPath + "/" + draftPath);
        }
        return StoragePaths.getExistingFilePath(".system3/" + fontPath + "/" + draftPath);
    }

    /**
     * Copies a font file into the draft
     * - copies only when the target is missing or differs in size
     * - the font's path is set to its draft path
     * @param draftUID draft folder name
     * @param backUpController true: copy into the draft, false: copy into .tmp
     */
    public static void copyIntoDraft(String draftUID, boolean backUpController, FontItem font) {
        // font.filePath must be set. Only its file name is kept for the draft copy.
        File f = new File(font.filePath);
        String fileName = f.getName();

        // Draft path of the font file
        String ulfPath =
                resolveDraftPath(draftUID,fileName,font);

        // File copy to
        String copyTo = backUpController
                ? ulfPath : resolveDraftPath(".tmp",fileName,font);

        File cp = new File(copyTo);

        // Size is the only check, so a different file of equal size is not recopied.
        if (!cp.exists() || cp.length() != f.length()) {
            //noinspection ResultOfMethodCallIgnored
            cp.getParentFile().mkdirs();
            FileUtils.copyFile(f, cp);
        }
        // This is set even when no copy was needed, so the font always ends up pointing at its
        // draft path.
        font.filePath = ulfPath;
    }

    /**
     * Stickers Texture Files Handler
     * - copies texture files of text overlays into the draft
     * - clears the texture path where there is no texture file
     */
    public static void copyTextureFiles(ArrayList<Sticker> overlays,
                                        String draftUID,
                                        boolean backupController) {
        for(Sticker sticker: overlays) {
            if(!(sticker instanceof TextOverlay)) {
                continue;
            }
            TextOverlay textOverlay = (TextOverlay)sticker;
            TextOverlayStyle options = textOverlay.state;
            // Both the flag and a texture file are required. Otherwise the path is cleared below.
            boolean isTextureFile = options.hasTexture
                    && options.hasTextureFile();

            if (isTextureFile){
                File source = new File(options.textureFilePath);
                String textureName = source.getName();
                //SaveTo .drafts/d_id/.rstt
                String toPath = textTexturePath(draftUID, textureName);
                String copyToPath = backupController
                        ? toPath : textTexturePath(".tmp", textureName);

                File target = new File(copyToPath);

                // The texture already sits at the target path, so copying is skipped and the path
                // is left as it is.
                if(target.getAbsolutePath().equals(source.getAbsolutePath()))
                    continue;

                //noinspection ResultOfMethodCallIgnored
                target.getParentFile().mkdirs();
                FileUtils.copyFile(source, target);
                //Update options save path
                options.textureFilePath = toPath;
            }else {
                // Without a texture file the path is cleared, so the draft keeps no reference to a
                // texture.
                options.textureFilePath = null;
            }
        }
    }

    /**
     * Draft Media Handler
     * - copies the fonts of each text range into the draft
     * - points each font at its draft path
     */
    public static void copyMediaFiles(List<Sticker> overlays, String id, boolean toBackup) {
        for(Sticker sticker: overlays) {
            if(!(sticker instanceof TextOverlay)) {
                continue;
            }

            TextOverlay textOverlay = (TextOverlay)sticker;

            //Media Files Backup
            TextOverlayStyle options = textOverlay.state;

            // The try is inside the loop, so one failing font is reported and the remaining ranges
            // still get copied.
            for (FontRange rangeStyle: options.fontInfo.ranges) {
                try{
                    FontItem font = rangeStyle.fontInfo;
                    // Check order matters: asset first, then user, extra and Google.
                    if(font.isAsset()) {
                        // Asset fonts are not copied
                    } else if(font.isUser()) {
                        copyIntoDraft(id,toBackup,font);
                    } else if(font.isExtra()){
                        copyIntoDraft(id, toBackup, font);
                    } else if(font.isGoogle()) {
                        // Copy Raw Google Files
                        if(ObjectUtils.isEmpty(font.filePath)
                                || !new File(font.filePath).exists()) {

                            String fontName = font.fontName;
                            final String ulfPath =
                                    graphicDraftPath(id,fontName);

                            // File copy to: draft or .tmp path
                            final File cp = new File(toBackup
                                    ? ulfPath : graphicDraftPath(".tmp",fontName));

                            // Only a missing or empty target is filled. An existing non-empty copy
                            // is kept.
                            if (!cp.exists() || cp.length() == 0) {
                                //noinspection ResultOfMethodCallIgnored
                                cp.getParentFile().mkdirs();

                                // The cached font file is preferred over opening the URI through
                                // the content resolver.
                                final File userFont = StoragePaths.getFontCacheFile(font.fontName);
                                if (userFont.exists() && userFont.length() > 0) {
                                    FileUtils.copyFile(userFont, cp);
                                } else {
                                    Uri uri = EditorUtils.getFontUri(font.fontName);
                                    InputStream s = BaseApplication.appContext
                                            .getContentResolver()
                                            .openInputStream(uri);
                                    FileOutputStream o = new FileOutputStream(cp);
                                    FileUtils.copyStream(s,o);
                                }
                            }
                            // This is set whether or not a copy happened, and it points at the
                            // draft path even when writing to .tmp.
                            font.filePath = ulfPath;
                        } else {
                            // A Google font that already has a file is copied like a user font.
                            copyIntoDraft(id, toBackup, font);
                        }
                    }
                }catch (Exception e){
                    OverlayManager.reportError(e);
                }
            }
        }
    }


    /**
     * Cuts an absolute path down to the part starting at host;
     * other paths are returned unchanged.
     */
    public static String toRelativePath(String path,
                                        String host) {
        // Empty input is returned unchanged.
        if(ObjectUtils.isEmpty(path)) {
            return path;
        }
        //Absolute path containing host
        if(path.startsWith("/") && path.contains(host)) {
            // This keeps everything from the last occurrence of host. For example,
            // "/sdcard/App/.drafts/d_5/a.png" with host ".drafts/" gives ".drafts/d_5/a.png".
            return path.substring(path.lastIndexOf(host));
        }
        //Already relative to host
        if(path.startsWith(host)) {
            return path;
        }

        //Font Path
        if(path.startsWith(StoragePaths.getBaseDir() + "Fonts/")){
            return path;
        }

        Context context = BaseApplication.appContext;

        return path;
    }

}
