package com.zenlara.sdk.platform.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

import com.zenlara.sdk.platform.framework.ConstructClass;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	private final static String TAG = "FileUtil";

	public static void deleteInnerFile(String fileName, Context context) {
		context.deleteFile(fileName);
	}

	public static boolean fileExist(String fileName) {
		return new File(fileName).exists();
	}

	public static File getFileFromAssets(Context context, String fileName) {
		File outFile = null;
		try {
			InputStream is = context.getAssets().open("ssp/" + fileName);
			outFile = new File(getJarFilePath(context, fileName));
			if (!outFile.getParentFile().exists()) {
				outFile.getParentFile().mkdirs();
			}
			FileOutputStream os = new FileOutputStream(outFile);
			byte[] buffer = new byte[1024];
			int byteCount = 0;
			while ((byteCount = is.read(buffer)) != -1) {
				os.write(buffer, 0, byteCount);
			}
			os.flush();
			is.close();
			os.close();
			return outFile;
		} catch (IOException e) {
			e.printStackTrace();
			PAdLog.e(TAG, e);
		}
		return null;
	}

	public static String getJarDirPath(Context context) {
		String filePath = context.getFilesDir().getAbsolutePath();
		File files = new File(filePath);
		if (!files.exists()) {
			files.mkdirs();
		}
		return filePath;
	}

	public static File getJarFile(Context context, String fileName) {
		return new File(getJarFilePath(context, fileName));
	}

	public static String getJarFilePath(Context context, String fileName) {
		return getJarDirPath(context) + File.separator + fileName;
	}

	public static String innerFilePath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	public static boolean isExistJarFile(Context context, String fileName) {
		return new File(getJarFilePath(context, fileName)).exists();
	}

	public static void readFile(String fileName, Context context) {
		try {
			FileInputStream fis = context.openFileInput(fileName);
			byte[] buffer = new byte[1024];
			StringBuilder sb = new StringBuilder("");
			int len = 0;
			while ((len = fis.read(buffer)) > 0) {
				sb.append(new String(buffer, 0, len));
			}
			PAdLog.d("msg", "readSaveFile: \n" + sb.toString());
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			PAdLog.e(TAG, e);
		}
	}

	public static boolean saveFile(String dirFilePath, String fileName, byte[] data, Context context) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			file = new File(dirFilePath, fileName);
			if (file.exists()) {
				file.delete();
			} else {
				File dir = file.getParentFile();
				if (!dir.exists()) {// 判断文件目录是否存在
					dir.mkdirs();
				}
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(data);
			bos.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
					PAdLog.e(TAG, e);
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					PAdLog.e(TAG, e);
				}
			}
		}
	}

	public static boolean saveInnerFile(String fileName, byte[] data, Context context) {
		try {
			FileOutputStream fs = context.openFileOutput(fileName, Context.MODE_APPEND);
			fs.write(data);
			fs.flush();
			fs.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			PAdLog.e(TAG, e);
			return false;
		}
	}

	public static boolean saveJar(byte[] data, Context context, String jarName) {
		synchronized (ConstructClass.CLASS_MAP) {
			FileUtil.deleteInnerFile(jarName, context);
			return FileUtil.saveInnerFile(jarName, data, context);
		}
	}

	public boolean CopyFiles(Application application, String oldPath, String newPath) throws IOException {
		AssetManager asset = application.getAssets();
		String fileNames[] = asset.list(oldPath);
		if (fileNames.length > 0) {
			File file = new File(newPath);
			file.mkdirs();
			for (String fileName : fileNames) {
				if (oldPath.equals("")) {
					CopyFiles(application, fileName, newPath + "/" + fileName);
				} else {
					CopyFiles(application, oldPath + "/" + fileName, newPath + "/" + fileName);
				}
			}
		} else {
			InputStream is = asset.open(oldPath);
			FileOutputStream fos = new FileOutputStream(new File(newPath));
			byte[] buffer = new byte[1024];
			int byteCount = 0;
			while ((byteCount = is.read(buffer)) != -1) {
				fos.write(buffer, 0, byteCount);
			}
			fos.flush();
			is.close();
			fos.close();
			return true;
		}
		return true;
	}
}
