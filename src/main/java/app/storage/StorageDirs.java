/*
 * Maps integer directory types to storage paths and manages those directories. It resolves a type
 * to a path, optionally creating it, ensures arbitrary directories exist, empties directories of
 * files, and filters the root directory name. Default relative paths live in knownPaths, while
 * resolvePath reads full paths from resolvedPaths, which starts with every entry null and must be
 * filled before types resolve to anything. The same index addresses knownPaths, resolvedPaths and
 * the type lists.
 */
package app.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.Log2;
import app.support.util.AppHelper;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public final class StorageDirs
{
	/**
	 * ディレクトリタイプごとの既定のパス
	 */
	@NonNull
	public static final String[] knownPaths;
	/**
	 * アプリが使用するパスの数
	 */
	public static final int pathCount;
	/**
	 * クリアするディレクトリタイプ
	 */
	@NonNull
	public static final int[] cleanupTypes;
	/**
	 * Holds the same five type indexes as cleanupTypes.
	 */
	@NonNull
	public static final int[] excludedTypes;
	public static boolean initialized = false;
	/**
	 * アプリが使用するディレクトリごとのパス配列
	 */
	@NonNull
	public static final String[] resolvedPaths;
	/**
	 * アプリの使用するディレクトリのルートディレクトリ
	 */
	@NonNull
	public static String rootDir;

	/**
	 * There are 13 entries, so valid types run from 0 to 12, and indexes 0 and 1 have no default
	 * path. The cleanup types 5, 6, 7, 8 and 10 index /temp/thumbnail, /temp/printsource,
	 * /temp/.scan, /temp/.temp and /temp/.documents.
	 */
	static
	{
		// 既知のディレクトリ
		knownPaths = new String[]
		{
			null
			, null
			, "/Library"
			, "/Library/Caches"
			, "/temp"
			, "/temp/thumbnail"
			, "/temp/printsource"
			, "/temp/.scan"
			, "/temp/.temp"
			, "/temp/.temp/preview"
			, "/temp/.documents"
			, "/ExampleApp"
			, "/ExampleApp/ExampleDownload"
		};

		// ディレクトリ数をカウント
		pathCount = knownPaths.length;

		// クリアするディレクトリ種別
		cleanupTypes = new int[]
		{
			5
			, 6
			, 7
			, 8
			, 10
		};

		excludedTypes = new int[]
		{
			5
			, 6
			, 7
			, 8
			, 10
		};

		// 各ディレクトリのパス
		resolvedPaths = new String[pathCount];

		// デフォルトのルートディレクトリ名
		rootDir = "/oip";

	}

	/**
	 * 指定パスのディレクトリ内の一時ファイルを全削除する
	 */
	public static void clearDirectory(int pathType, boolean subDir)
	{
		// Resolves without creating, so a type whose directory is missing gives null, which is
		// handed on as it is.
		String path = resolvePath(pathType, false);
		clearFiles(path, subDir);
	}

	/**
	 * 指定ディレクトリ内の一時ファイルを全削除する
	 */
	public static void clearFiles(@Nullable String dirPath, boolean subDir)
	{
		Log2.logClassCall(2, StorageDirs.class, "clearFilese", "path = " + dirPath + ", removeSubDirs = " + String.valueOf(subDir));
		if (AppHelper.isEmptyString(dirPath))
		{
			return;
		}
		File dirFile = new File(dirPath);
		if (!dirFile.exists()) {
			return;
		}
		File[] files = dirFile.listFiles();
		if (files == null)
		{
			return;
		}
		// Top-level files are deleted. Subdirectories are left untouched unless subDir is true, in
		// which case each one is emptied recursively and then removed.
		for (File file : files)
		{
			if (file.isDirectory())
			{
				if (subDir)
				{
					try
					{
						// サブディレクトリ内のファイルをクリアする
						clearFiles(file.getCanonicalPath(), subDir);
					}
					catch (IOException e)
					{
						Log2.printTrace(e);
					}
					// サブディレクトリを削除する
					String tempPath = file.getAbsolutePath();
					// タイムスタンプをつける
					Date date = new Date();
					// The epoch milliseconds are appended to the absolute path with no separator,
					// so the renamed directory stays in the same parent under a longer name.
					tempPath += date.getTime();
					File tempFile = new File(tempPath);
					// 名前を変えてからファイルを消す
					boolean result = file.renameTo(tempFile);
					if (result) {
						// delete only removes an empty directory and reports failure by returning
						// false, which is not checked here.
						tempFile.delete();
					}
					else {
						// 名前を変えられなかった場合はそのまま消す
						file.delete();
					}
				}
			}
			else if (file.isFile())
			{
				file.delete();
			}
		}
	}

	/**
	 * パスを取得する。ディレクトリがなければ作成する
	 *
	 * @param pathType パス種別
	 * @return パス文字列
	 */
	@Nullable
	public static String getPath(int pathType)
	{
		return resolvePath(pathType, true);
	}

	/**
	 * パスを取得する
	 *
	 * @param pathType  パス種別
	 * @param doMakeDir 存在しないディレクトリを作成するか否か。trueなら作る
	 * @return パス文字列
	 */
	@Nullable
	public static String resolvePath(int pathType, boolean doMakeDir)
	{
		String path = null;
		// An out-of-range type returns null without logging. An in-range type with an empty entry
		// returns that entry without touching the disk.
		if ((pathType >= 0) && (pathType < pathCount))
		{
			path = resolvedPaths[pathType];
			if (!AppHelper.isEmptyString(path))
			{
				File dirFile = new File(path);
				if (doMakeDir)
				{
					try
					{
						// The mkdirs result is not checked, so a path that could not be created is
						// still returned; only a SecurityException yields null.
						dirFile.mkdirs();
					}
					catch (SecurityException e)
					{
						Log2.printTrace(e);
						return null;
					}
				}
				else
				{
					// Without creation, the path is returned only if it already exists.
					if (!dirFile.exists())
					{
						Log2.logClassCall(2, StorageDirs.class, "getPath", path + " is not exists");
						return null;
					}
				}
			}
		}
		return path;
	}

	/**
	 * 指定のディレクトリがなければ作成する
	 *
	 * @param path パス
	 * @return 成功か否か
	 */
	public static boolean ensureDir(@Nullable String path)
	{
		if (AppHelper.isEmptyString(path))
		{
			return false;
		}
		File dirFile = new File(path);
		boolean toReturn;
		// Returns true for any existing path, even one that is a file rather than a directory.
		if (!dirFile.exists()) {
			try {
				toReturn = dirFile.mkdirs();
			}
			catch (SecurityException e)
			{
				Log2.printTrace(e);
				toReturn = false;
			}
		} else {
			toReturn = true;
		}
		return toReturn;
	}

	/**
	 * ルートディレクトリ名を設定する。英数字以外は無視される。
	 *
	 * @param path ルートディレクトリ名
	 */
	public static void setRootDir(@Nullable String path)
	{
		String ret;
		// A null name restores the /oip default, while a non-null name that keeps no characters
		// sets an empty root.
		if (path == null)
		{
			ret = "/oip";
		}
		else
		{
			StringBuilder builder = new StringBuilder();
			int length = path.length();
			// Each character is tested on its own against the pattern and kept only on a match;
			// the kept characters are joined and prefixed with File.separator.
			for (int i = 0; i < length; ++i)
			{
				// 使用可能文字のみ抽出
				String s = path.substring(i, i + 1);
				if (AppHelper.matchesPattern(s, "a-zA-Z0-9"))
				{
					builder.append(s);
				}
			}
			if (builder.length() > 0)
			{
				ret = File.separator + builder.toString();
			}
			else
			{
				ret = ""; // rootなので要注意
			}
		}
		rootDir = ret;
	}

}
