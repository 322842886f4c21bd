package app.common;

import android.graphics.Bitmap;
import android.os.Environment;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Test storage laid out as on a device: one external root holding Download/MenPhotoEditor. */
public final class TestStorage {

    /** Points EditorAssets and FileProvider at this test's storage; returns the empty Creations folder. */
    public static File creationsFolder() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        // both statics keep the first test's folders otherwise
        EditorAssets.saveDirectory = new File(downloads, "MenPhotoEditor");
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        File folder = new File(EditorAssets.saveDirectory, "Creations");
        folder.mkdirs();
        return folder;
    }

    /** Writes a small JPEG with the given last-modified time. */
    public static File jpeg(File folder, String name, long modified) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(modified);
        return file;
    }
}
