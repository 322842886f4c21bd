/*
 * Downloads one image from a URL on the thread that runs it, decodes it into a Bitmap and writes
 * it under the app's private files directory, in a Thumbnails or Frames folder chosen by the
 * thumbnail flag. run calls downloadBitmap, which picks saveThumbnail or saveFrame, then posts
 * messageId to the Handler whenever downloadBitmap returns, including after a caught failure, so
 * the message alone does not show success.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片下载类
 */
public class BitmapDownloadTask implements Runnable {

  private final Handler handler;
  private final String url;
  private final String fileName;
  private final int messageId;
  private final Context context;
  private final String folderName;
  /**
   * Appended to the file name; ".png" selects PNG encoding, and any other value selects JPEG.
   */
  private final String extension;
  /**
   * True stores under Thumbnails, false under Frames.
   */
  private final boolean thumbnail;

  BitmapDownloadTask(int taskId, Context context,
                     String url,
                     String name,
                     Handler handler,
                     String folderName,
                     String extension,
                     boolean justThumbnail) {

    this.messageId = taskId;
    this.handler = handler;
    this.url = url;
    this.fileName = name;
    this.folderName = folderName;
    this.context = context;
    this.extension = extension;
    this.thumbnail = justThumbnail;
  }

  private void saveFrame(String name, Bitmap finalBitmap) {
    // The folder name gets a leading dot, so folderName "x" maps to .../MenPhotoEditor/Frames/.x.
    File path = new File(context.getFilesDir().getAbsolutePath()+File.separator+"MenPhotoEditor"+File.separator+"Frames"+File.separator+"."+folderName);
    // mkdir creates only the last level, so the Frames parent must already exist, or opening the
    // stream throws and the catch below handles it.
    path.mkdir();
    name = name + extension;
    File file = new File(path, name);

    try (FileOutputStream out = new FileOutputStream(file)) {
      boolean written;
      // Quality 90 is ignored by lossless PNG and only affects JPEG.
      if (extension.equals(".png")) {
        written = finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
      } else {
        written = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
      }
      if (!written) {
        throw new IOException("The image could not be written");
      }
      out.flush();
    } catch (Exception e) {
      e.printStackTrace();
      // No empty or partial file is left to be counted as downloaded.
      file.delete();
    }
  }

  private void saveThumbnail(String name, Bitmap finalBitmap) {

    File path = new File(context.getFilesDir().getAbsolutePath()+File.separator+"MenPhotoEditor"+File.separator+"Thumbnails"+File.separator+"."+folderName);
    path.mkdirs();
    name = name + extension;
    File file = new File(path, name);
    // Any earlier thumbnail of the same name is removed before rewriting.
    if (file.exists()) {
      file.delete();
    }
    try (FileOutputStream out = new FileOutputStream(file)) {
      boolean written;
      if (extension.equals(".png")) {
        written = finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
      } else {
        written = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
      }
      if (!written) {
        throw new IOException("The image could not be written");
      }
      out.flush();
    } catch (Exception e) {
      e.printStackTrace();
      file.delete();
    }
  }

  private Bitmap downloadBitmap(String url, String name) {
    Bitmap bitmap = null;
    try (InputStream in = new URL(url).openStream()) {
      // decodeStream returns null for undecodable data; compress then throws inside the save
      // method, whose catch deletes the file.
      bitmap = BitmapFactory.decodeStream(in);
      if(thumbnail) {
        saveThumbnail(name, bitmap);
      } else {
        saveFrame(name, bitmap);
      }
    } catch (Exception e) {
      e.printStackTrace();

    }
    // Null when the download or decode failed; run ignores the result.
    return bitmap;
  }

  /**
   * Sends a message to the Handler
   * @param what The code indicating what the Handler should do
   * @param message The message to send to the Handler
   */
  private void sendMessage(int what, String message) {
    // The string travels in Message.obj, and sendToTarget delivers it on the Handler's own thread.
    handler.obtainMessage(what, message).sendToTarget();
  }

  /**
   * {@inheritDoc}
   *
   * Downloads and saves the image, then sends a completion message to the Handler.
   */
  @Override
  public void run() {
    downloadBitmap(url, fileName);
    sendMessage(messageId, "Thread Completed");
  }
}
