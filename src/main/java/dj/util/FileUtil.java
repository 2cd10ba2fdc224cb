/*
 * Static helpers that read and write files as bytes, text or line arrays, choosing gzip or zip
 * streams by file extension. Reads run loadString → loadFile → loadBytes → _loadFile. Writes run
 * saveString or saveStrings → saveFile(String, byte[]) → saveFile(String, boolean, byte[]), which
 * first keeps a .bak copy of the old file. Line splitting and joining share the SPLIT separator,
 * and the segment helpers cut out the text between marker strings. Many failures are printed or
 * logged and turned into null or a silent return instead of being thrown.
 */
package dj.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.jar.JarInputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

	private static final Logger logger = LoggerFactory.getLogger(FileUtil.class);

	
	/**
	 * SPLIT and SPLIT_CONT are fixed from this flag when the class is initialized, so assigning it
	 * later changes neither of them.
	 */
	static boolean bIsLinux = true;
	static String SPLIT = bIsLinux ? "\n" : "\r\n";
	static String SPLIT_CONT = (bIsLinux ? "(\n)+" : "(\r\n)+");

	/**
	 * Skips the copy when the destination exists with the same modification time and length.
	 */
	public static void copyFile( String sSrc, String sDst) throws IOException {
		File fSrc = new File(sSrc);
		File fDst = new File(sDst);
		if (fDst.exists()) {
			if (fSrc.lastModified() == fDst.lastModified()
					&& fSrc.length() == fDst.length()) {
				return;
			}
		}

		InputStream in = new FileInputStream(fSrc);
		try {
			OutputStream out = new FileOutputStream(fDst);
			try {
				copyStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Copies 4096-byte blocks until read returns -1, then closes both streams. Write errors are
	 * only logged by OutputStreamUtil.write.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Transfer bytes from in to out
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf, 0, buf.length)) != -1) {
			OutputStreamUtil.write(out,buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * Lists files only, recursively, and returns null if dir is missing. Paths are dir + "/" +
	 * name, not resolved, and with bAbsPath false that prefix is cut: dir "d" and file "d/x/y.txt"
	 * give "x/y.txt".
	 */
	public static String[] getAllSubFiles(String dir, boolean bAbsPath) {
		File fDir = new File(dir);
		if (!fDir.exists())
			return null;

		ArrayList<String> aFiles = new ArrayList<String>();
		String[] a = fDir.list();
		if (a == null)
			a = new String[0];
		for (int i = 0, c = a.length; i < c; i++) {
			String sItem = dir + "/" + a[i];
			File f = new File(sItem);
			if (f.isDirectory()) {
				String[] sub = getAllSubFiles(sItem, true);
				for (String file : sub) {
					aFiles.add(file);
				}
			} else {
				aFiles.add(sItem);
			}
		}
		a = aFiles.toArray(new String[0]);
		if (!bAbsPath) {
			int dirLen = (dir + "/").length();
			for (int i = 0; i < a.length; i++) {
				a[i] = a[i].substring(dirLen);
			}
		}
		return a;
	}

	/**
	 * Returns the canonical path of sFile if it is a directory, else the canonical path of its
	 * parent; an IOException gives null.
	 */
	public static String getDir(String sFile) {
		try {
			File f = new File(sFile);
			if (f.isDirectory()) {
				return f.getCanonicalPath();
			} else {
				// A path with no parent component is resolved against the working directory first.
				return f.getAbsoluteFile().getParentFile().getCanonicalPath();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static void deleteFile(String file) {
		File f = new File(file);
		f.delete();
	}

	public static boolean isFileExists(String path) {
		File file=new File(path);
		return file.exists();
	}

	/**
	 * Renames the file to the first free name with -i before the last dot: "a.txt" becomes
	 * "a-1.txt", or "a-2.txt" if that exists. A name with no dot is left alone.
	 */
	private static void _backupFile(String file) {
		int posDot = file.lastIndexOf(".");
		if (posDot >= 0) {
			String prefix = file.substring(0, posDot);
			String postfix = file.substring(posDot);
			for (int i = 1; true; i++) {
				String fd = prefix + "-" + i + postfix;
				File fe = new File(fd);
				if (!fe.exists()) {
					File f = new File(file);
					f.renameTo(fe);
					return;
				}
			}
		}
	}

	public static void saveFile(String file, byte[] data, boolean bBackup)
			throws IOException {
		// loadFile decompresses by extension, so a .gz file is compared by its uncompressed
		// content. A missing file gives null, which forces the write.
		byte[] old = loadFile(file);
		if (old != null && Arrays.equals(old, data)) {
			return;
		}
		if (bBackup) {
			_backupFile(file);
		}
		saveFile(file, data);
	}

	/**
	 * ("a.TXT", "txt", "md") gives "a.md"; a name whose extension differs comes back unchanged.
	 */
	public static String replaceExt(String file, String oldNewExt,
			String newNewExt) {
		int posDot = file.lastIndexOf(".");
		if (posDot >= 0) {
			if (file.substring(posDot + 1).equalsIgnoreCase(oldNewExt)) {
				file = file.substring(0, posDot + 1) + newNewExt;
			}
		}
		return file;
	}

	/**
	 * Reads at most maxCount non-final lines in chunks of 256 K characters; text after the last break in a
	 * chunk is carried over and joined to the next chunk's first line.
	 */
	public static String[] loadStrings(String path, String charSet, int maxCount) {
		try {
			File file = new File(path);
			if (!file.exists()) {
				return null;
			}
			FileInputStream fis = new FileInputStream(path);
			try {
			InputStreamReader reader = new InputStreamReader(fis, charSet);
			ArrayList<String> all_lines = new ArrayList<String>();
			// Holds the unfinished last line of the chunks read so far, which is prefixed to the
			// next chunk's first line.
			String left = "";
			char[] bbuf = new char[256 * 1024];
			boolean bOver = false;
			while (true) {
				int totalRead = reader.read(bbuf, 0, bbuf.length);
				if (totalRead == -1) {
					break;
				}
				// The reader keeps a multi-byte character split across the chunk boundary whole.
				String sBigBuf = new String(bbuf, 0, totalRead);
				String[] lines = splitLines(sBigBuf);

				if (lines.length == 1) {
					left += lines[0];
					continue;
				}

				if (lines.length <= 1) {
					continue;
				}
				// The limit is checked after each add, so a maxCount of 0 or below still returns
				// one line once a break has been seen.
				all_lines.add(left + lines[0]);
				// 已满足要求时
				if (all_lines.size() >= maxCount) {
					bOver = true;
					break;
				}
				for (int i = 1; i < lines.length - 1; i++) {
					all_lines.add(lines[i]);
					// 已满足要求时
					if (all_lines.size() >= maxCount) {
						bOver = true;
						break;
					}
				}
				if (lines.length > 0)
					left = lines[lines.length - 1];
				if (bOver) {
					break;
				}
			}

			// Trailing text is kept only if it is not blank and the limit was not hit, so a final
			// break adds no empty line.
			if (!bOver && left.trim().length() > 0) {
				all_lines.add(left);
			}

			return all_lines.toArray(new String[all_lines.size()]);
			} finally {
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Keeps empty pieces, so the result always has at least one element: "a\nb\n" gives ["a", "b",
	 * ""], and "" gives [""].
	 */
	static String[] splitLines(String s) {
		ArrayList<String> a = new ArrayList<String>();
		while (true) {
			int pos = s.indexOf(SPLIT);
			if (pos < 0) {
				a.add(s);
				break;
			}
			a.add(s.substring(0, pos));
			// Skips past the break by the length of SPLIT.
			s = s.substring(pos + SPLIT.length());
		}
		return a.toArray(new String[a.size()]);
	}

	public static String[] loadStrings(String sFile, String charSet) {
		return loadStrings(sFile, charSet, true);
	}

	/**
	 * A missing file gives an empty array, not null. Whitespace-only lines are always dropped, and
	 * bTrim only decides whether the kept lines are trimmed.
	 */
	public static String[] loadStrings(String sFile, String charSet, boolean bTrim) {
		String str = loadString(sFile, charSet);
		if (str == null)
			return new String[0];
		String[] lines = str.split(SPLIT_CONT);
		ArrayList<String> linesResult = new ArrayList<String>();
		for (String line : lines) {
			if (line.trim().length() == 0)
				continue;
			if(bTrim)
				linesResult.add(line.trim());
			else
				linesResult.add(line);
		}
		return linesResult.toArray(new String[linesResult.size()]);
	}

	/**
	 * Returns null if the file is missing or unreadable; an unknown charset falls back to the
	 * platform default.
	 */
	public static String loadString(String file, String code) {
		byte[] bs = loadFile(file);
		if (bs == null)
			return null;
		try {
			return new String(bs, code);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return new String(bs);
		}
	}

	public static void saveString(String file, String str, String code)
			throws IOException {
		saveFile(file, str.getBytes(code));
	}

	/**
	 * Joins lines with "\r\n", the ending MyString.println appends, with none after the last line.
	 * Because SPLIT is "\n", an untrimmed read through loadStrings keeps "\r" on every line but
	 * the last.
	 */
	public static void saveStrings(String file, String[] lines, String code)
			throws IOException {
		MyString str = new MyString();
		boolean bFirst = true;
		for (String r : lines) {
			if (!bFirst) {
				str.println("");
			}
			str.print(r);
			bFirst = false;
		}
		saveString(file, str.toString(), code);
	}

	enum FileType {
		Zip, Jar, Gzip, General
	}

	static byte[] loadGzipFile(String sFile) {
		return _loadFile(sFile, FileType.Gzip);
	}

	public static byte[] loadFile(String sFile) {
		return loadBytes(sFile);
	}

	/**
	 * The extension match ignores case; any other extension, or none, reads raw bytes.
	 */
	public static byte[] loadBytes(String sFile) {
		String ext = getFileExt(sFile);
		if (ext.equalsIgnoreCase("gz")) {
			return _loadFile(sFile, FileType.Gzip);
		} else if (ext.equalsIgnoreCase("jar")) {
			return _loadFile(sFile, FileType.Jar);
		} else if (ext.equalsIgnoreCase("zip")) {
			return _loadFile(sFile, FileType.Zip);
		} else {
			return _loadFile(sFile, FileType.General);
		}
	}

	/**
	 * "a.tar.gz" gives "gz", "dir.v/file" gives "v/file", and a name without a dot gives "".
	 */
	public static String getFileExt(String sFile) {
		int pos = sFile.lastIndexOf(".");
		if (pos < 0) {
			return "";
		}
		return sFile.substring(pos + 1);
	}

	/**
	 * Reads the whole file into memory; a missing file or an IOException, such as a bad gzip
	 * header, gives null.
	 */
	private static byte[] _loadFile(String sFile, FileType type) {
		try {
			File file = new File(sFile);
			if (!file.exists()) {
				return null;
			}
			FileInputStream fis = new FileInputStream(sFile);
			try {
			InputStream in;
			// For a zip only the first entry is positioned, so only its bytes are read.
			if (type == FileType.Gzip) {
				in = new GZIPInputStream(fis);
			} else if (type == FileType.Zip) {
				in = new ZipInputStream(fis);
				((ZipInputStream) in).getNextEntry();
			} else if (type == FileType.Jar) {
				in = new JarInputStream(fis);
			} else {
				in = fis;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] bbuf = new byte[256 * 1024];
			while (true) {
				int totalRead = in.read(bbuf, 0, bbuf.length);
				if (totalRead == -1) {
					break;
				}
				ByteArrayOutputStreamUtil.w_array(out,bbuf, 0, totalRead);
			}
			in.close();
			return out.toByteArray();
			} finally {
				fis.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The ".gz" test is case-sensitive, unlike loadBytes, so "x.GZ" is saved uncompressed.
	 */
	public static void saveFile(String sFile, byte[] data) throws IOException {
		if (sFile.endsWith(".gz")) {
			saveFile(sFile, true, data);
		} else {
			saveFile(sFile, false, data);
		}
	}

	static void saveGzipFile(String sFile, byte[] data) {
		saveFile(sFile, true, data);
	}

	/**
	 * Creates the temp file in the directory before the last "/" or "\", or in "." when there is
	 * neither; a null suffix gives ".tmp".
	 */
	static File createTempFile(String sFile) throws IOException {
		int pos1 = sFile.lastIndexOf("/");
		int pos2 = sFile.lastIndexOf("\\");
		if (pos1 > pos2) {
			pos2 = pos1;
		}
		return File.createTempFile("##SAVE_TMP", null, pos2 < 0 ? new File(".")
				: new File(sFile.substring(0, pos2)));
	}

	/**
	 * Writes to a temp file and swaps it in only after every chunk is written: the old file moves
	 * to the first temp name, the new file moves into place, and the old copy is deleted.
	 */
	static void saveFile_old(String sFile, boolean isGzipFile, byte[] data) {
		try {
			File ft1 = createTempFile(sFile);
			File ft2 = createTempFile(sFile);
			FileOutputStream fos = new FileOutputStream(ft2);
			File f = new File(sFile);
			OutputStream out;
			if (isGzipFile) {
				out = new GZIPOutputStream(fos);
			} else {
				out = fos;
			}
			int off = 0;
			while (true) {
				int reads = 10 * 1024 * 1024;
				if (off + reads > data.length)
					reads = data.length - off;
				OutputStreamUtil.write(out,data, off, reads);
				out.flush();
				off += reads;

				if (off >= data.length) {
					break;
				}
			}
			out.close();
			fos.close();
			ft1.delete();
			f.renameTo(ft1);
			ft2.renameTo(f);
			ft1.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 分段写出数据
	static void saveFile(String sFile, boolean isGzipFile, byte[] data) {
		// Moves the current file to sFile + ".bak", replacing any older one, then writes data in
		// 10 MB chunks.
		OutputStream out = null;
		FileOutputStream fos=null;
		try {
			File f = new File(sFile);

			// 先产生备份文件
			if (f.exists()) {
				File backFile = new File(sFile + ".bak");
				if (backFile.exists()) {
					backFile.delete();
				}
				f.renameTo(backFile);
			}

			fos = new FileOutputStream(new File(sFile));

			if (isGzipFile) {
				out = new GZIPOutputStream(fos);
			} else {
				out = fos;
			}

			// 25 MB of data is written as 10, 10 and 5 MB. Empty data makes one zero-length write,
			// leaving an empty file or an empty gzip stream.
			int off = 0;
			while (true) {
				int reads = 10 * 1024 * 1024;
				if (off + reads > data.length)
					reads = data.length - off;
				OutputStreamUtil.write(out,data, off, reads);
				out.flush();
				off += reads;

				if (off >= data.length) {
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(out!=null)
					out.close();
				if(fos!=null)
					fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Appends sOut with no break added, creating the file if needed, in the platform default
	 * charset; IOExceptions are only printed.
	 */
	public static void appendFile( String sFile, String sOut) {
		try {
			FileWriter fw = new FileWriter(sFile, true);

			// 创建 PrintWriter 对象
			PrintWriter pw = new PrintWriter(fw); // 所有的后续输出都会放到文件中而不是控制台中
			pw.print(sOut);
			pw.flush(); // 刷新缓冲区
			pw.close(); // 关闭流，同时关闭了它正在过滤的 FileWriter 。
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	static void mkdirsOfFile(String sFile) {
		int pos1 = sFile.lastIndexOf("/");
		if (pos1 >= 0) {
			String dir = sFile.substring(0, pos1);
			File f_dir = new File(dir);
			f_dir.mkdirs();
		}
	}
	
	public static  String getFileSegment( String sFile, String charSet, String sSegName) {
		return getFileSegment(sFile, charSet, sSegName, true);
	}
	/**
	 * Returns the text between two occurrences of sSegName, with its lines rejoined by SPLIT, so
	 * dropped comment lines leave no gap.
	 */
	public static  String getFileSegment( String sFile, String charSet, String sSegName,
			boolean bAsTongComment) {
		String[] lines =
		getLinesFromSegment(sFile, charSet, sSegName,
				bAsTongComment);
		
		return lines2String(lines);
	}
	/**
	 * Returns the text between the first sStart and the next sEnd after it, or null if the file or
	 * a marker is missing.
	 */
	static  String _getSegment(String sFile, String charSet, String sStart,
			String sEnd) {
		// A missing file makes loadString return null, and then no segment is returned.
		String all = loadString(sFile, charSet);
		if (all == null) {
			return null;
		}
		int posStart = all.indexOf(sStart);
		if (posStart < 0) {
			return null;
		}
		int posEnd = all.indexOf(sEnd, posStart + sStart.length());
		if (posEnd < 0) {
			return null;
		}
		String ret = all.substring(posStart + sStart.length(), posEnd);
		// Blank first and last lines are cut: marker "//S" on "x //S\na\nb\n//S" gives ret
		// "\na\nb\n" and the result "a\nb".
		int pos1 = ret.indexOf(SPLIT);
		// If the segment has no break, it is returned whole.
		if (pos1 >= 0 && ret.substring(0, pos1).trim().equals("")) {
			pos1 += SPLIT.length();
		} else {
			pos1 = 0;
		}

		int pos2 = ret.lastIndexOf(SPLIT);
		if (pos2 >= 0 && ret.substring(pos2).trim().equals("")) {
		} else {
			pos2 = ret.length();
		}
		return ret.substring(pos1, pos2);
	}

	public static  String[] getLinesFromSegment( String sFile, String charSet, String sSegName) {
		return getLinesFromSegment(sFile, charSet, sSegName, true);
	}
	public static  String[] getLinesFromSegment( String sFile, String charSet, String sSegName,
			boolean bAsTongComment) {
		return _getLinesFromSegment(sFile, charSet, sSegName, sSegName,
				bAsTongComment);
	}

	/**
	 * Splits at SPLIT, keeping empty lines. With bAsTongComment, the lines isCommentLine flags are
	 * dropped. Returns null when there is no segment.
	 */
	static String[] _getLinesFromSegment( String sFile, String charSet,
			String sStart, String sEnd, boolean bAsTongComment) {

		String seg = _getSegment(sFile, charSet, sStart, sEnd);
		if (seg == null) {
			return null;
		}
		ArrayList<String> lines = new ArrayList<String>();
		boolean isEnd = false;
		int pos = 0;
		while (true) {
			String line;
			int pos1 = seg.indexOf(SPLIT, pos);
			if (pos1 < 0) {
				line = seg.substring(pos);
				isEnd = true;
			} else {
				line = seg.substring(pos, pos1);
				pos = pos1 + SPLIT.length();
			}

			if (bAsTongComment) {
				if (!isCommentLine(line)) {
					lines.add(line);
				}
			} else {
				lines.add(line);
			}
			if (isEnd) {
				break;
			}
		}
		return lines.toArray(new String[lines.size()]);
	}

	/**
	 * "  // x" counts as a comment line, but "x // y" does not.
	 */
	static  boolean isCommentLine( String line) {
		if (line.trim().startsWith("//")) {
			return true;
		}
		return false;
	}
	
	public static  String lines2String( String[] lines) {
		StringBuffer sb = new StringBuffer();
		boolean bFirstLine = true;
		for (String line : lines) {
			if (!bFirstLine) {
				sb.append(SPLIT);
			} else {
				bFirstLine = false;
			}
			sb.append(line);
		}
		return sb.toString();
	}

	/**
	 * Looked up once when the class loads; a failed lookup leaves null, which makes cnf return
	 * false.
	 */
	private static Method mCreateNewFile=null;
	static{
		try {
			mCreateNewFile=File.class.getMethod("createNewFile");
		} catch (Exception e) {
		}
	}
	/**
	 * Calls createNewFile reflectively; returns false if the file already exists or on any
	 * failure, which is logged.
	 */
	public static boolean cnf(File file){
		try {
			return (Boolean)mCreateNewFile.invoke(file);
		} catch (Exception e) {
			logger.error("createNewFile {}",e.getLocalizedMessage());
			return false;
		}
	}
}
