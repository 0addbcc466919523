/*
 * Lays out the SDK's on-device storage: a root directory with log, video and apk subfolders, plus
 * a JSON record file that maps an md5 of a download url to its apk path, package name and version
 * code. Each method picks external storage when it is mounted and otherwise the app's private
 * files directory, so two calls can land in different trees if the mount state changes between
 * them. Subfolder creators call createSdkDir first, and a plain file sitting on a wanted directory
 * name is deleted and replaced by a directory. Every method except getAvailableBytes is static
 * synchronized, so record edits and cleanups within one process run one at a time.
 */
package com.fenvezo.union.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApkCache {
	
	/**
	 * Ensures the SDK root directory exists and returns true whatever delete or mkdirs report, so
	 * the result does not signal whether creation worked.
	 */
	public synchronized static boolean createSdkDir(Context context) {
        String sdcardState = Environment.getExternalStorageState();
        String filePath = "";
        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {  
        	filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenvezo.sdk";
        } else {
        	filePath = context.getFilesDir().getAbsolutePath() + "/fenvezo.sdk";
        }
        
		//判断是否存在目录
		File sdkDir = new File(filePath);
		// A plain file holding the directory's name is removed first, because mkdirs cannot create
		// a directory over an existing file.
		if (sdkDir.exists() && sdkDir.isFile()) {
			sdkDir.delete();
			sdkDir.mkdirs();
		} else if (!sdkDir.exists()) {
			sdkDir.mkdirs();
		}
		
		// Only the internal-storage copy goes through AdUtil.setFilePermissions; the external copy
		// is left as created.
		if (!Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			AdUtil.setFilePermissions(filePath);
		}
		
		return true;
	}
	
	/**
	 * Same pattern for the log subfolder; calling createSdkDir first also gives the root its
	 * internal-storage permission step. Always returns true.
	 */
	public synchronized static boolean createLogDir(Context context) {
		//先确保sdk目录的创建
		createSdkDir(context);

        String sdcardState = Environment.getExternalStorageState();
        String filePath = "";
        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
        	filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenvezo.sdk" + "/fenvezo.ad.log";
        } else {
        	filePath = context.getFilesDir().getAbsolutePath() + "/fenvezo.sdk" + "/fenvezo.ad.log";
        }
        
		//判断是否存在日志目录
		File logDir = new File(filePath);
		if (logDir.exists() && logDir.isFile()) {
			logDir.delete();
			logDir.mkdirs();
		} else if (!logDir.exists()) {
			logDir.mkdirs();
		}

		return true;
	}
	
	/**
	 * @Title: createVideoDir
	 * @Description: 创建视频存放目录
	 * @return boolean 
	 */
	public synchronized static boolean createVideoDir(Context context) {
		//先确保sdk目录的创建
		createSdkDir(context);

        String sdcardState = Environment.getExternalStorageState();
        String filePath = "";
        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
        	filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenvezo.sdk" + "/fenvezo.ad.video";
        } else {
        	filePath = context.getFilesDir().getAbsolutePath() + "/fenvezo.sdk" + "/fenvezo.ad.video";
        }
        
		//判断是否存在视频存放目录
		File videoDir = new File(filePath);
		if (videoDir.exists() && videoDir.isFile()) {
			videoDir.delete();
			videoDir.mkdirs();
		} else if (!videoDir.exists()) {
			videoDir.mkdirs();
		}

		return true;
	}
	
	/**
	 * @Title: prepareVideoFile 
	 * @Description: 准备好存放缓存视频文件的地方
	 */
	@SuppressWarnings("unused")
	public synchronized static HashMap<File, Boolean> prepareVideoFile(Context context, String videoUrl) {
		try {
			HashMap<File, Boolean> videoFileMap = new HashMap<File, Boolean>();
			if (context != null) {
				createVideoDir(context);
			}
	        String sdcardState = Environment.getExternalStorageState();
	        String filePath = "";
	        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
	        	filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenvezo.sdk" + "/fenvezo.ad.video" + File.separator + context.getPackageName();
	        } else {
	        	filePath = context.getFilesDir().getAbsolutePath() + "/fenvezo.sdk" + "/fenvezo.ad.video" + File.separator + context.getPackageName();
	        }
			
			File videoDir = new File(filePath);
	
			if (!videoDir.exists()) {
				videoDir.mkdirs();
			} else {
				if (videoDir.exists() && videoDir.isFile()) {
					videoDir.delete();
					videoDir.mkdirs();
				}
			}
			//vidioDir下的文件，代表缓存视频
			File[] videoFileArry = videoDir.listFiles();
			// When PrefsHelper reports the clear is due, every file in this package's video folder
			// is deleted before the lookup below, so a due sweep turns a would-be cache hit into a
			// fresh empty file; saving the clear time then restarts the period.
			if (PrefsHelper.isVideoClearDue(context)) {
				for(File videoFile:videoFileArry){
					if (videoFile != null) {
						videoFile.delete();
					}
				}
				PrefsHelper.saveVideoClearTime(context);
			}
			
			//新建这个视频文件
			File videoFile = new File(filePath + File.separator + videoUrl);
			// Canonical paths fold '..' and links, so a videoUrl such as '../x' resolves beside
			// the folder and fails the prefix test. The appended separator stops a sibling folder
			// whose name merely begins with the package name from matching, and an empty videoUrl
			// names the folder itself and fails as well.
			String videoDirPath = videoDir.getCanonicalPath();
			if (!videoFile.getCanonicalPath().startsWith(videoDirPath + File.separator)) {
				return null;
			}
			
			if (videoFile.exists()) {
				videoFileMap.put(videoFile, true);
			} else {
				videoFile.createNewFile();
				videoFileMap.put(videoFile, false);
			} 
			return videoFileMap;
		} catch (Exception e) {
			Logger.logException(e);
		}
		return null;
	}


    /**
     * Returns the apk download directory when its partition has more free bytes than expectSize,
     * otherwise an empty string; isCreate is not read. External storage is chosen only when it is
     * mounted and WRITE_EXTERNAL_STORAGE is granted, a stricter test than createSdkDir's. Example:
     * with expectSize 50,000,000 and 40,000,000 bytes free, the result is "", yet the directory is
     * still made and the expiry sweep below still runs.
     */
    public synchronized static String getApkPath(Context context, long expectSize, boolean isCreate) {
        String sdcardState = "";
        String serverApkPath = context.getFilesDir().getAbsolutePath() + "/fenvezo.sdk"
                + "/fenvezo.ad.apk";
        String apkPath = "";
        createSdkDir(context);
        if (Environment.MEDIA_MOUNTED.equals(sdcardState = Environment.getExternalStorageState())
                && android.content.pm.PackageManager.PERMISSION_GRANTED == context
                .getPackageManager().checkPermission(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        context.getPackageName())) {
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/fenvezo.sdk";

            File targetFile = new File(path + "/fenvezo.ad.apk");
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            } else {
                if (targetFile.exists() && targetFile.isFile()) {
                    targetFile.delete();
                    targetFile.mkdirs();
                }
            }

            long sdCardSurplusSize = getAvailableBytes(targetFile
                    .getAbsolutePath());

            if (sdCardSurplusSize > expectSize) {
                apkPath = targetFile.getAbsolutePath();
            }

            // When PrefsHelper reports the file check has expired, the directory's listed entries
            // are deleted and the check time is saved. The sweep runs after the path is chosen, so
            // a directory returned by this call may have just been emptied.
            if (PrefsHelper.isFileCheckExpired(context)) {
                File[] files = targetFile.listFiles();
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        files[i].delete();
                    }
                }
                Logger.debug("delete " + targetFile.getAbsolutePath()
                        + " list files !!");
                PrefsHelper.saveFileCheckTime(context);
            }

        } else {
            // 手机内存
            File targetFile = new File(serverApkPath);
            if (!targetFile.exists()) {
                targetFile.mkdirs();
            } else {
                if (targetFile.exists() && targetFile.isFile()) {
                    targetFile.delete();
                    targetFile.mkdirs();
                }
            }
            long otherSpace = getAvailableBytes(serverApkPath);
            if (otherSpace > expectSize) {
                apkPath = targetFile.getAbsolutePath();
            }

            if (PrefsHelper.isFileCheckExpired(context)) {
                File[] files = targetFile.listFiles();
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        files[i].delete();
                    }
                }
                Logger.debug("delete " + serverApkPath + " list files !!");
                PrefsHelper.saveFileCheckTime(context);
            }
            // The internal copy has its permissions set after the sweep on every call.
            AdUtil.setFilePermissions(serverApkPath);
        }
        return apkPath;
    }

    /**
     * 获取指定路径所在分区的可用空间大小
     *
     */
    public static long getAvailableBytes(String filePath) {
        StatFs stat = new StatFs(filePath);
        long count = 0;
        long blockSize = 0;
        long blockCount = 0;
        // Below API 18 only the int getters exist. Both values are held in long variables before
        // multiplying, so the product is computed in long: 4096-byte blocks times 1,000,000 free
        // blocks gives 4,096,000,000, which is past the int range.
        if (Build.VERSION.SDK_INT < 18) {
            blockSize = stat.getBlockSize();
            blockCount = stat.getAvailableBlocks();
        } else {
            blockSize = stat.getBlockSizeLong();
            blockCount = stat.getAvailableBlocksLong();
        }
        return blockSize * blockCount;
    }

    /**
     * Uses the same external-or-internal choice as getApkPath. Only the .fenvezoKds directory is
     * created here, not the record file.
     */
    private synchronized static String getApksInfoPath(Context context) {
        String sdcardState = "";
        String kds_path = "";
        String serverKdsPath = context.getFilesDir().getAbsolutePath() + "/fenvezo.sdk" + File.separator + ".fenvezoKds";
        createSdkDir(context);
        if (Environment.MEDIA_MOUNTED.equals(sdcardState = Environment.getExternalStorageState())
                && android.content.pm.PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
                "android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName())) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenvezo.sdk" + File.separator
                    + ".fenvezoKds";

            File targetFile = new File(path);
            if (targetFile.exists() && !targetFile.isDirectory()) {
                targetFile.delete();
                targetFile.mkdirs();
            } else if (!targetFile.exists()) {
                targetFile.mkdirs();
            }

            // Each branch returns the same record-file name under its own root, so records saved
            // while external storage was chosen are not found while it is unmounted or the
            // permission is missing, and the other way round.
            kds_path = targetFile.getAbsolutePath() + File.separator + "fenvezo_apks_infos";
            Logger.debug("fenvezo sdk apks info path:  " + kds_path);
        } else {
            // 手机内存
            File targetFile = new File(serverKdsPath);
            if (targetFile.exists() && !targetFile.isDirectory()) {
                targetFile.delete();
                targetFile.mkdirs();
            } else if (!targetFile.exists()) {
                targetFile.mkdirs();
            }
            kds_path = serverKdsPath + File.separator + "fenvezo_apks_infos";
            Logger.debug("fenvezo sdk apks info path:  " + kds_path);
        }
        return kds_path;
    }

    /**
     * 将apk信息保存到本地文件，同一md5url的旧记录会被替换。
     *
     * @param context
     * @param md5url    md5(url)
     * @param filePath  下载文件路径
     * @param pkgname   安装包名
     * @param versionCode 存为version_code的值
     */
    public synchronized static void saveApkInfo(Context context, String md5url, String filePath, String pkgname,
                                    String versionCode) {
        // Read-modify-write of the whole record file: other entries keep their order, any entry
        // with this md5url is dropped, and the new entry is appended, so the saved md5url ends up
        // once and last. Example: records [A, B, C] and a save for B give [A, C, B']. Writing is
        // the final step, so a parse or read failure before it is printed and leaves the file
        // untouched.
        try {
            JSONArray apks_info = new JSONArray();

            String kdsPath = getApksInfoPath(context);
            String sbjson = AdUtil.readFileToString(kdsPath);
            if (AdUtil.isNonEmpty(sbjson) == true) {
                apks_info = new JSONArray(sbjson);
            }
            if (apks_info.length() == 0) {
                apks_info = new JSONArray();
            }

            JSONArray latest_apks_info = new JSONArray();
            for (int i = 0; apks_info.length() > 0 && i < apks_info.length(); i++) {
                // Each element must be a JSONObject with an md5url string, or the cast or
                // getString throws and the whole save is abandoned.
                JSONObject sub_jobj = (JSONObject) apks_info.get(i);
                if (!sub_jobj.getString("md5url").equals(md5url)) {
                    latest_apks_info.put(apks_info.get(i));
                }
            }

            JSONObject jobj = new JSONObject();
            jobj.put("md5url", md5url);
            jobj.put("apkpath", filePath);
            jobj.put("pkg_name", pkgname);
            jobj.put("version_code", versionCode);

            latest_apks_info.put(jobj);

            AdUtil.writeStringToFile(latest_apks_info.toString(), kdsPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 通过md5url查找保存的apk路径。
     *
     * @param context
     * @param md5url  md5(url)
     * @return
     */
    public synchronized static String getApkPathByMd5(Context context, String md5url) {
        String apkpath = "";
        try {
            String kdsPath = getApksInfoPath(context);
            String sbjson = AdUtil.readFileToString(kdsPath);
            if (AdUtil.isNonEmpty(sbjson)) {
                JSONArray apks_info = new JSONArray(sbjson);
                if (apks_info != null && apks_info.length() > 0) {
                    for (int i = 0; i < apks_info.length(); i++) {
                        JSONObject jobj = (JSONObject) apks_info.get(i);
                        if (md5url.equals(jobj.getString("md5url"))) {
                            return jobj.getString("apkpath");
                        }
                    }
                }
            }
        } catch (Exception e) {
            apkpath = "";
            Logger.logException(e);
        }
        return apkpath;
    }

    /**
     * Same scan, returning version_code; a matching record without that key throws inside the loop
     * and yields an empty string.
     */
    public synchronized static String getVersionCodeByMd5(Context context, String md5url) {
        String code = "";
        try {
            String kdsPath = getApksInfoPath(context);
            String sbjson = AdUtil.readFileToString(kdsPath);
            if (AdUtil.isNonEmpty(sbjson)) {
                JSONArray apks_info = new JSONArray(sbjson);
                if (apks_info.length() > 0) {
                    for (int i = 0; i < apks_info.length(); i++) {
                        JSONObject jobj = (JSONObject) apks_info.get(i);
                        if (md5url.equals(jobj.getString("md5url"))) {
                            code = jobj.getString("version_code");
                            return code;
                        }
                    }
                }
            }
        } catch (Exception e) {
            code = "";
            Logger.logException(e);
        }
        return code;
    }

    /**
     * Same scan, returning pkg_name, with the same empty-string result for no match or any error.
     */
    public synchronized static String getPkgNameByMd5(Context context, String md5url) {
        String pkgname = "";
        try {
            String kdsPath = getApksInfoPath(context);
            String sbjson = AdUtil.readFileToString(kdsPath);
            if (AdUtil.isNonEmpty(sbjson)) {
                JSONArray apks_info = new JSONArray(sbjson);
                if (apks_info.length() > 0) {
                    for (int i = 0; i < apks_info.length(); i++) {
                        JSONObject jobj = (JSONObject) apks_info.get(i);
                        if (md5url.equals(jobj.getString("md5url"))) {
                            pkgname = jobj.getString("pkg_name");
                            return pkgname;
                        }
                    }
                }
            }
        } catch (Exception e) {
            pkgname = "";
            Logger.logException(e);
        }
        return pkgname;
    }

    /**
     * 创建当天的请求和返回信息缓存文件。
     */
    public synchronized static File createReqResFile(Context context) {
        String fileName = "reqRes";
        if (context != null) {
            createLogDir(context);
        }
        long time = System.currentTimeMillis();
        String dateStr = LogWriter.dateFormat.format(new Date(time));
        String sdcardState = Environment.getExternalStorageState();
        String filePath = "";
        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenvezo.sdk"
                    + "/fenvezo.ad.log" + File.separator + context.getPackageName();
        } else {
            filePath = context.getFilesDir().getAbsolutePath() + "/fenvezo.sdk" + "/fenvezo.ad.log"
                    + File.separator + context.getPackageName();
        }

        File otherDir = new File(filePath);

        if (!otherDir.exists()) {
            otherDir.mkdirs();
        } else {
            if (otherDir.exists() && otherDir.isFile()) {
                otherDir.delete();
                otherDir.mkdirs();
            }
        }

        File otherFile = new File(filePath + File.separator + fileName + dateStr + ".txt");
        try {
            // A directory occupying the file's name is deleted before the file is created.
            if (otherFile.exists() && !otherFile.isFile()) {
                otherFile.delete();
                otherFile.createNewFile();
            } else if (!otherFile.exists()) {
                otherFile.createNewFile();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return otherFile;
    }

    /**
     * Deletes this package's log files whose name carries a date more than three days old. Returns
     * quietly when the folder is missing or is a plain file.
     */
    public synchronized static void deleteOldLogs(Context context) {
        String sdcardState = Environment.getExternalStorageState();
        String filePath = "";
        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenvezo.sdk"
                    + "/fenvezo.ad.log" + File.separator + context.getPackageName();
        } else {
            filePath = context.getFilesDir().getAbsolutePath() + "/fenvezo.sdk" + "/fenvezo.ad.log"
                    + File.separator + context.getPackageName();
        }
        File logDir = new File(filePath);

        if (!logDir.exists()) {
            return;
        } else {
            if (logDir.exists() && logDir.isFile()) {
                return;
            }
        }

        try {
            File[] logs =  logDir.listFiles();
            long currentMillis = System.currentTimeMillis();
            for (File file: logs) {
                String fileName = file.getName();
                int lastPos = fileName.lastIndexOf(".");
                // The date is taken from between the first 's' and the last '.'. For reqRes + D +
                // .txt, the first 's' is the last letter of reqRes at index 5, so the substring
                // from 6 up to the dot is exactly D, which is parsed with the same formatter. A
                // name that does not fit makes substring or parse throw, and that ends the rest of
                // the sweep.
                int start = fileName.indexOf("s");
                String dateString = fileName.substring(start+1, lastPos);
                long logCreateTime = LogWriter.dateFormat.parse(dateString).getTime();

                // 超过3天的缓存删除
                if ((currentMillis - logCreateTime) > 259200000L) {
                    Logger.info("delete old req&rs cache" + LogWriter.dateFormat.format(new Date(logCreateTime)));
                    file.delete();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
	
	/**
	 * 
	* @Title: createVideoFile 
	* @Description: 创建一个视频缓存文件。
	* @param fileName
	* @return File
	 */
	@SuppressLint("DefaultLocale")
	public synchronized static File createVideoFile(Context context, String fileName) {
		try {
			if (context != null) {
				createVideoDir(context);
			}
	        String sdcardState = Environment.getExternalStorageState();
	        String filePath = "";
	        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
	        	filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenvezo.sdk" + "/fenvezo.ad.video" + File.separator + context.getPackageName();
	        } else {
	        	filePath = context.getFilesDir().getAbsolutePath() + "/fenvezo.sdk" + "/fenvezo.ad.video" + File.separator + context.getPackageName();
	        }
	        
			File videoDir = new File(filePath);
			if (!videoDir.exists()) {
				videoDir.mkdirs();
			} else {
				if (videoDir.exists() && videoDir.isFile()) {
					videoDir.delete();
					videoDir.mkdirs();
				}
			}
			
			File videoFile = new File(filePath + File.separator + AdUtil.md5(fileName));
			if (videoFile.exists()) {
				videoFile.delete();
			} 
			videoFile.createNewFile();
			return videoFile;
		} catch (Exception e) {
			Logger.logException(e);
		}
		return null;
	}

}
