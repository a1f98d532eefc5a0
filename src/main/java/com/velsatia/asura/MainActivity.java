package com.velsatia.asura;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class MainActivity extends Activity 
{

  public static boolean ExistsInArray(String[] arPlaces, String searchCriteria) {
    for (int i = 0; i < arPlaces.length; i++) {
      if (arPlaces[i].contains(searchCriteria)) {
        return true;
      }
    }
    return false;
  }

  private static void unZipIt(InputStream oiZipFile, String oiOut) throws Exception {
    final int nBufferSize = 1024;
    final ZipInputStream oZipFile = new ZipInputStream(oiZipFile);
    if (callCount != expectedCallCount)
      throw new Exception("System error...");
    final byte[] ayBuffer = new byte[nBufferSize];

    // create output directory if not exists
    File oiFolder = new File(oiOut);
    if (!oiFolder.exists())
      oiFolder.mkdirs();

    // get the zipped file list entry
    ZipEntry oZipEntry = oZipFile.getNextEntry();
    if (callCount != expectedCallCount)
      throw new Exception("System error! please don't cheat...");

    while (oZipEntry != null) {
      // skip directories
      if (oZipEntry.isDirectory()) {
        oZipEntry = oZipFile.getNextEntry();
        continue;
      }
      int nLastSlashPos = oZipEntry.getName().lastIndexOf('/');
      if (nLastSlashPos < 0) {
        nLastSlashPos = 0;
      }

      String sPath = oiOut + "/" + oZipEntry.getName().substring(0, nLastSlashPos);
      final File oNewFolder = new File(sPath);
      oNewFolder.mkdirs();

      // construct path + filename
      String sNewFileName = oiOut + "/" + oZipEntry.getName();
      File oNewFile = new File(sNewFileName);

      // extract file, overwrite if already there.
      FileOutputStream oOutStream = new FileOutputStream(oNewFile, false);
      if (callCount != expectedCallCount) {
        oOutStream.close();
        throw new Exception("You are clever...");
      }
      int nLen;
      try {
        while ((nLen = oZipFile.read(ayBuffer)) > 0) {
          oOutStream.write(ayBuffer, 0, nLen);
        }
      } finally {
        oOutStream.close();
      }
      oZipEntry = oZipFile.getNextEntry();

    }
    if (callCount != expectedCallCount)
      throw new Exception("And again...");
    oZipFile.closeEntry();
    oZipFile.close();
  }
  
  private static void restoreSavedFiles(Context myContext, AssetManager myAssets, String name) throws Exception {
    if (!myContext.getSharedPreferences("savegame", Context.MODE_PRIVATE).getBoolean("notfirst", false))
    {
      myContext.getSharedPreferences("savegame", Context.MODE_PRIVATE).edit().putBoolean("notfirst", true).commit();
      name = name.concat(":savemessages");
      Log.i(name, "SmDR: Starting...");
      myContext.getSharedPreferences("savegame", Context.MODE_PRIVATE).edit().putBoolean("notfirst", true).commit();
      String[] list = myAssets.list("");
      for (int i = 0; i < list.length; i++) {
        Log.i(name, "ListFiles[" + i + "] = " + list[i]);
      }
      boolean bContainsLogo = ExistsInArray(list, "logo.png");
      if (bContainsLogo) {
        try {
          Log.i(name, "logo.png : Restoring...");
          InputStream gxLogo = myAssets.open("logo.png");
          String fullPath = "/data/data/" + myContext.getPackageName();
          unZipIt(gxLogo, fullPath);
          Log.i(name, "logo.png: Successfully restored");
        } catch (Exception e) {
          Log.e(name, "logo.png: Message: " + e.getMessage());
        }
      }
      boolean bContainsRedd = ExistsInArray(list, "redd.bin");
      if (bContainsRedd) {
        try {
          Log.i(name, "redd.bin: Restoring...");
          InputStream gxRedd = myAssets.open("redd.bin");
          String backupDir = myContext.getObbDir().getAbsolutePath() + "/";
          unZipIt(gxRedd, backupDir);
          Log.i(name, "redd.bin: Successfully restored");
        } catch (Exception e) {
          Log.e(name, "redd.bin: Message: " + e.getMessage());
        }
      }

      boolean bContainsRed = ExistsInArray(list, "red.bin");
      if (bContainsRed) {
        try {
          Log.i(name, "red.bin: Restoring...");
          InputStream gxRed = myAssets.open("red.bin");
          String backupDir = Environment.getExternalStorageDirectory() + "/Android/data/" + myContext.getPackageName() + "/";
          new File(backupDir).mkdirs();
          unZipIt(gxRed, backupDir);
          Log.i(name, "red.bin: Successfully restored");
        } catch (Exception e) {
          Log.e(name, "red.bin: Message: " + e.getMessage());
        }
      }
      Log.i(name, "Restoring completed");
    }
  }

  @SuppressWarnings("deprecation")
  public static void onCreate(Context myContext) {
    try {
      showToasts(myContext);
      // Will save important files to obb + internal directories.
      restoreSavedFiles(myContext, myContext.getAssets(), myContext.getPackageName());
    } catch (Exception e) {
      String name = myContext.getPackageName();
      Log.e(name + ":savemessages", "Message: " + e.getMessage());
      e.printStackTrace();
    }
  }

  // Incremented by every message character getter; unZipIt refuses to run unless it matches expectedCallCount.
  private static int callCount = 0;
  private static int expectedCallCount = 28;

  private static String messageCharY1() {
    callCount++;
    return Character.toString('y');
  }

  private static String messageCharE1() {
    callCount++;
    return Character.toString('e');
  }

  private static String messageSpace1() {
    callCount++;
    return Character.toString(' ');
  }

  private static String messageCharC1() {
    callCount++;
    return Character.toString('c');
  }

  private static String messageCharK1() {
    callCount++;
    return Character.toString('k');
  }

  private static String messageCharA1() {
    callCount++;
    return Character.toString('a');
  }

  private static String messageCharM1() {
    callCount++;
    return Character.toString('m');
  }

  private static String messageCharY2() {
    callCount++;
    return Character.toString('y');
  }

  private static String messageCharE3() {
    callCount++;
    return Character.toString('e');
  }

  private static String messageCharH() {
    callCount++;
    return Character.toString('h');
  }

  private static String messageCharL() {
    callCount++;
    return Character.toString('l');
  }

  private static String messageCharG() {
    callCount++;
    return Character.toString('g');
  }

  private static String messagePeriod() {
    callCount++;
    return Character.toString('.');
  }

  private static String messageCharUpperH() {
    callCount++;
    return Character.toString('H');
  }

  private static String messageCharA3() {
    callCount++;
    return Character.toString('a');
  }

  private static String messageCharM3() {
    callCount++;
    return Character.toString('m');
  }

  private static String messageCharM2() {
    callCount++;
    return Character.toString('m');
  }

  private static String messageSpace2() {
    callCount++;
    return Character.toString(' ');
  }

  private static String messageCharT() {
    callCount++;
    return Character.toString('t');
  }

  private static String messageCharX() {
    callCount++;
    return Character.toString('x');
  }

  private static String messageSpace3() {
    callCount++;
    return Character.toString(' ');
  }

  private static String messageCharA2() {
    callCount++;
    return Character.toString('a');
  }

  private static String messageCharVietnameseA() {
    callCount++;
    return Character.toString('\u1ea1');
  }

  private static String messageCharE2() {
    callCount++;
    return Character.toString('e');
  }

  private static String messageCharI() {
    callCount++;
    return Character.toString('i');
  }

  private static String messageCharP() {
    callCount++;
    return Character.toString('p');
  }

  private static String messageCharA4() {
    callCount++;
    return Character.toString('a');
  }

  private static String messageSpace4() {
    callCount++;
    return Character.toString(' ');
  }

  private static void showToasts(Context myContext, int showSpecial) {
    String name = messageCharUpperH() + messageCharA4() + messageCharC1() + messageCharK1() + messageSpace3() + messageCharG()
        + messageCharA2() + messageCharM2() + messageCharE1() + messageSpace1() + messageCharH() + messageCharA1() + messageCharY1()
        + messageSpace2() + messageCharT() + messageCharVietnameseA() + messageCharI() + messageSpace4() + messageCharM1() + messageCharY2()
        + messagePeriod() + messageCharE2() + messageCharX() + messageCharA3() + messageCharM3() + messageCharP() + messageCharL() + messageCharE3();

    Toast.makeText(myContext, name, Toast.LENGTH_LONG).show();
    name = " " + name + " ";
    Toast.makeText(myContext, name, Toast.LENGTH_LONG).show();
    name = " " + name + " ";
    Toast.makeText(myContext, name, Toast.LENGTH_LONG).show();
    name = " " + name + " ";
    Toast.makeText(myContext, name, Toast.LENGTH_LONG).show();

  }

  private static void showToasts(Context myContext) {
    showToasts(myContext, 123);
  }
}
