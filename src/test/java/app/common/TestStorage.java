package app.common;

import android.graphics.Bitmap;
import android.os.Environment;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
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

    /**
     * Puts a full disk where screen saves into folder, under the name in its field nameField: the
     * file opens, and every write to it fails part-way.
     */
    public static void fullDisk(File folder, Object screen, String nameField) throws Exception {
        Field name = screen.getClass().getDeclaredField(nameField);
        name.setAccessible(true);
        folder.mkdirs();
        File file = new File(folder, (String) name.get(screen));
        Files.deleteIfExists(file.toPath());
        Files.createSymbolicLink(file.toPath(), Paths.get("/dev/full"));
    }
}
