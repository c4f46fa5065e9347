package com.velneria.timapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * A log message handler that stores log records in alternating files.<br>
 * <br>
 * All received log records are saved in a new log file that is named like this:<br>
 * <i>&lt;fileprefix&gt;YYYYMMDD.log</i><br>
 * 
 * with:<br>
 * <ul>
 * <li><i>YYYY</i> = 4-digit year</li>
 * <li><i>MM</i> = 2-digit month (01-12)</li>
 * <li><i>DD</i> = 2-digit day (01-31)</li>
 * </ul>
 * 
 * During the same calendar day (on the same location) the
 * log records are appended to the same file.<br>
 * <br>
 * The maximum number of log files is configurable. After the log files exceed
 * this limit, they are archived in a ZIP file.<br>
 * <br>
 * The maximum number of ZIP files is configurable. After the number of ZIP files
 * exceeds this limit, the oldest ZIP file is deleted.
 * 
 * Configurable input parameters:
 * <ul>
 * <li>{@code com.velneria.timapi.FileRotationHandler.level} default: ALL</li>
 * <li>{@code com.velneria.timapi.FileRotationHandler.prefix} default: TimApi-</li>
 * <li>{@code com.velneria.timapi.FileRotationHandler.retainFileCount} default: 7</li>
 * <li>{@code com.velneria.timapi.FileRotationHandler.formatter} default: com.velneria.timapi.SimpleLineLogFormatter</li>
 * <li>{@code com.velneria.timapi.FileRotationHandler.directory} default: System.getProperty("user.dir")</li>
 * </ul>
 */
public class FileRotationHandler extends Handler {

	/** The directory where the log files are saved. */
	private File logDirectory = null;
	/** The currently used log file. */
	private FileHandler logFile = null;
	/** The current log date. */
	private TimeDate logDate = null;
	/** The file name prefix of a log file. */
	private String logFilePrefix;
	/** The number of log files to retain. */
	private int retainFileCount = 7;
	/** The number of log files to retain in a ZIP archive. */
	private int fileCountPerArchive = 30;
	/** The number of ZIP files to retain. */
	private int retainArchiveCount = 3;
	/** The header log message for a new log file. */
	private String newFileHeader = null;
	/** Flag if a header log message is printed to the new log file. */
	private boolean doPrintHeader = false;

	/**
	 * Creates a new handler that stores log records in log files named like:
	 * &lt;fileprefix&gt;YYYYMMDD.log
	 * 
	 * @param logdir The directory to store the log files.
	 * @param filePrefix The log files filename prefix.
	 * @param formatter Not used; the formatter is taken from configuration file entry
	 *        'com.velneria.timapi.FileRotationHandler.formatter' or defaults to SimpleLineLogFormatter.
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public FileRotationHandler(String logdir, String filePrefix, Formatter formatter) throws IOException, ClassNotFoundException {
		// Configuration entries override defaults only for arguments passed as null; level and
		// retainFileCount always come from configuration, and the formatter argument is never
		// read.
		LogManager logMgr = LogManager.getLogManager();

		// The local name is reused for every property value, not only class names; Level.parse
		// throws IllegalArgumentException for an unknown level name.
		String className = logMgr.getProperty("com.velneria.timapi.FileRotationHandler.level");
		if (className == null) {
			setLevel(Level.ALL);
		} else {
			setLevel(Level.parse(className));
		}

		if (filePrefix == null) {
			filePrefix = logMgr.getProperty("com.velneria.timapi.FileRotationHandler.prefix");
		}
		this.logFilePrefix = (filePrefix == null) ? "TimApi-" : filePrefix;

		className = logMgr.getProperty("com.velneria.timapi.FileRotationHandler.retainFileCount");
		if (className == null) {
			this.retainFileCount = 7;
		} else {
			// A configured value below 1 is raised to 1, so at least one log file is always kept;
			// a non-numeric value throws NumberFormatException.
			retainFileCount = Math.max(Integer.parseInt(className), 1);
		}

		className = logMgr.getProperty("com.velneria.timapi.FileRotationHandler.formatter");
		if (className == null) {
			setFormatter(new SimpleLineLogFormatter());
		} else {
			try {
				// The configured class needs a public no-argument constructor and must extend
				// Formatter; any failure, including the cast, becomes a ClassNotFoundException.
				Object obj = Class.forName(className).newInstance();
				setFormatter((Formatter) obj);
			} catch (Exception e) {
				e.printStackTrace();
				throw new ClassNotFoundException("Can not instanciate class " + className);
			}
		}

		if (logdir == null) {
			logdir = logMgr.getProperty("com.velneria.timapi.FileRotationHandler.directory");
		}
		String directory = (logdir == null) ? System.getProperty("user.dir") : logdir;

		this.logDirectory = new File(directory);
		// An existing directory is reused as is; mkdirs also creates missing parent directories.
		if (!this.logDirectory.isDirectory()) {
			if (!this.logDirectory.mkdirs()) {
				throw new IOException("Can not create directory '"+this.logDirectory+"'");
			}
		}
	}
	
	/**
	 * Creates a new handler that stores log records in alternating files named like: 
	 * TimApi-YYYYMMDD.log<br>
	 * <br>
	 * This constructor uses the default values provided by the configuration file 
	 * entries "com.velneria.timapi.FileRotationHandler.*".
	 * @throws IOException 
	 */
	public FileRotationHandler() throws IOException, ClassNotFoundException {
		// All null arguments make every setting come from configuration or its default.
		this(null, null, null);
	}

	public synchronized int getRetainFileCount() {
		return retainFileCount;
	}

	public synchronized void setRetainFileCount(int retainFileCount) {
		if (retainFileCount < 1) {
			throw new IllegalArgumentException("count is less than 1");
		}
		this.retainFileCount = retainFileCount;
	}

	public synchronized int getFileCountPerArchive() {
		return fileCountPerArchive;
	}

	public synchronized void setFileCountPerArchive(int fileCountPerArchive) {
		// Zero is allowed and disables archiving: archiveLogFile then deletes every existing
		// archive instead.
		if (fileCountPerArchive < 0) {
			throw new IllegalArgumentException();
		}
		this.fileCountPerArchive = fileCountPerArchive;
	}

	public synchronized int getRetainArchiveCount() {
		return retainArchiveCount;
	}

	public synchronized void setRetainArchiveCount(int retainArchiveCount) {
		// Zero is allowed and, like fileCountPerArchive zero, disables archiving and removes
		// existing archives.
		if (retainArchiveCount < 0) {
			throw new IllegalArgumentException();
		}
		this.retainArchiveCount = retainArchiveCount;
	}

	public synchronized String getNewFileHeader() {
		return newFileHeader;
	}

	public synchronized void setNewFileHeader(String newFileHeader) {
		this.newFileHeader = newFileHeader;
	}

	public synchronized void close() {
		closeLogFile();
	}

	public synchronized void flush() {
		if (logFile != null) {
			logFile.flush();
		}
	}

	/**
	 * The file is opened and closed for every record, so nothing stays locked between records and
	 * a date change is picked up on the next record.
	 */
	public synchronized void publish(LogRecord record) {
		if (logFile != null) {
			TimeDate timeDate = new TimeDate();
			// logFile is always null after each publish, so this branch only runs if the file is
			// still open, for example after a failed earlier call; normally logDate is reset at
			// the else branch.
			if ((timeDate.getYear() != logDate.getYear())
					|| (timeDate.getMonth() != logDate.getMonth())
					|| (timeDate.getDay() != logDate.getDay())) {
				closeLogFile();
				logDate = timeDate;
				this.doPrintHeader = true;
			}
		} else {
			// Because logFile is null here after every record, the header flag is never set by
			// this path and only the date comparison above can request a header.
			logDate = new TimeDate();
		}

		if (logFile == null) {
			try {
				// On failure the record is dropped and the error printed, so logging never throws
				// to the caller.
				openLogFile();
			} catch (SecurityException|IOException e) {
				e.printStackTrace();
				closeLogFile();
				return;
			}
			// Runs once per newly opened file, that is once per record, so the directory is
			// scanned on every publish.
			retainLogFiles();
		}
		logFile.publish(record);
		// Closing here releases the lock file FileHandler keeps next to the log file.
		closeLogFile();
	}

	/**
	 * Opens a new log file or, if the the current date already contains a log
	 * file, its used for further log message storage.
	 * 
	 * @throws IOException
	 */
	protected void openLogFile() throws IOException {
		closeLogFile();

		File file = new File(this.logDirectory, this.logFilePrefix + this.logDate.format("yyyyMMdd") + ".log");
		// Append mode lets records of the same day accumulate in one file across many open/close
		// cycles.
		this.logFile = new FileHandler(file.getAbsolutePath(), true);
		// The handler's own settings are copied each time, so changes made with the Handler
		// setters apply from the next record.
		this.logFile.setEncoding(getEncoding());
		this.logFile.setErrorManager(getErrorManager());
		this.logFile.setFilter(getFilter());
		this.logFile.setFormatter(getFormatter());
		this.logFile.setLevel(getLevel());

		if (this.doPrintHeader) {
			this.doPrintHeader = false;
			// A null header still produces a record; what it prints depends on the formatter.
			this.logFile.publish(new LogRecord(Level.INFO, this.newFileHeader));
		}
	}

	/**
	 * Closes the current log file. No further log records can be saved until the
	 * log file is reopened.
	 */
	protected void closeLogFile() {
		if (this.logFile == null) {
			return;
		}

		this.logFile.flush();
		this.logFile.close();

		this.logFile = null;
	}

	/**
	 * Throws away old log files. The maximum count of log files is controlled by
	 * property 'retainFileCount'.<br>
	 * 
	 * If retention of log files is not disabled (property 'fileCountPerArchive' !=
	 * 0), the retained log files are added to an ZIP archive before they are
	 * deleted. The maximum count of ZIP archives is controlled by property
	 * 'retainArchiveCount'. If retainArchiveCount is 0, then archiving will not be
	 * done either.
	 */
	protected void retainLogFiles() {
		FilenameFilter filter = new FilenameFilter() {

			public boolean accept(File dir, String name) {
				// The prefix match also accepts other files that share the prefix, such as a
				// longer prefix of another handler in the same directory.
				return name.startsWith(FileRotationHandler.this.logFilePrefix)
						&& name.endsWith(".log");
			}
		};
		File[] files = this.logDirectory.listFiles(filter);
		// listFiles returns null if the directory cannot be read, which would throw here.
		if (files.length <= retainFileCount) {
			return;
		}

		Arrays.sort(files, new Comparator<File>() {
			/**
			 * Compares to files by their creation time. (The younger file is
			 * accepted first) If any file is not accessible an unchecked exception will
			 * be thrown.
			 * @throws RuntimeException
			 */
			public int compare(File file1, File file2) {
				try {
					BasicFileAttributes attr1 = Files.readAttributes(file1.toPath(), BasicFileAttributes.class);
					BasicFileAttributes attr2 = Files.readAttributes(file2.toPath(), BasicFileAttributes.class);
					
					// Newest first by creation time, so indices from retainFileCount on are the
					// oldest files; on file systems without creation time this falls back to what
					// the platform reports.
					return attr2.creationTime().compareTo(attr1.creationTime());
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		});

		// Example: 10 files with retainFileCount 7 archives and deletes indices 7, 8 and 9, the
		// three oldest.
		for (int fileIdx = this.retainFileCount; fileIdx < files.length; fileIdx++) {
			try {
				archiveLogFile(files[fileIdx]);
				// The delete result is ignored; a file that cannot be deleted is archived again
				// next time.
				files[fileIdx].delete();
			} catch (IOException ioe) {
				// Stops at the first failure so a file is never deleted unless it was archived;
				// the rest wait for the next call.
				break;
			}
		}
	}
	
	/**
	 * Adds the given log file to the alternating ZIP files.
	 * @param inputFile Log file to add.
	 * @throws IOException
	 */
	protected void archiveLogFile(File inputFile) throws IOException {
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.startsWith(FileRotationHandler.this.logFilePrefix) && name.endsWith(".zip");
			}
		};
		
		File[] oldArchiveFiles = this.logDirectory.listFiles(filter);
		// With archiving disabled the log file is not archived, yet the caller still deletes it.
		if ((this.fileCountPerArchive == 0) || (this.retainArchiveCount == 0)) {
			for (File f : oldArchiveFiles) {
				f.delete();
			}
			
			return;
		}
		
		// Newest archive first, so index 0 is the one still being filled.
		Arrays.sort(oldArchiveFiles, new Comparator<File>() {
			/**
			 * Compares to files by their creation time. (The younger file is
			 * accepted first) If any file is not accessible an unchecked exception will
			 * be thrown.
			 * @throws RuntimeException
			 */
			public int compare(File file1, File file2) {
				try {
				BasicFileAttributes attr1 = Files.readAttributes(file1.toPath(), BasicFileAttributes.class);
				BasicFileAttributes attr2 = Files.readAttributes(file2.toPath(), BasicFileAttributes.class);
				return attr2.creationTime().compareTo(attr1.creationTime());
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		});
			
		FileOutputStream outputStream = null;
		ZipOutputStream zos = null;
			
		// One fixed temporary name is shared, so two handlers in the same directory would
		// overwrite each other's temporary file.
		File tempFile = new File(this.logDirectory, "_timapilog.zip" + ".temporary");
		if (tempFile.exists()) {
			tempFile.delete();
		}
			
		boolean isRenameFile = false;
			
		try {
			outputStream = new FileOutputStream(tempFile);
			zos = new ZipOutputStream(outputStream);
			zos.setLevel(Deflater.BEST_COMPRESSION);
				
			byte[] buffer = new byte[1024];
		
			File actZipFile = (oldArchiveFiles.length > 0) ? oldArchiveFiles[0] : null;

			if (actZipFile != null) {
				ZipFile actZf = null;
				try {
					actZf = new ZipFile(actZipFile);
					// The newest archive is only extended while it holds fewer than
					// fileCountPerArchive entries; example: 30 per archive and 29 entries means
					// copy all 29 plus the new file into the rebuilt archive.
					isRenameFile = actZf.size() < this.fileCountPerArchive;

					if (isRenameFile) {
						Enumeration<? extends ZipEntry> e = actZf.entries();
						
						while (e.hasMoreElements()) {
							ZipEntry srcEntry = e.nextElement();

							// Reusing the source entry keeps its name and times; the whole archive
							// is rewritten because ZIP files cannot be appended in place.
							zos.putNextEntry(srcEntry);
							InputStream in = actZf.getInputStream(srcEntry);
							while (true) {
								int len = in.read(buffer, 0, buffer.length);
								if (len == -1) {
									break;
								}
								zos.write(buffer, 0, len);
							}
							zos.closeEntry();
						}
					}
					actZf.close();
				} catch (IOException ex) {
					if (actZf != null) {
						actZf.close();
					}
					throw ex;
				}
			}

			BasicFileAttributes attrs = Files.readAttributes(inputFile.toPath(), BasicFileAttributes.class);
			ZipEntry zipEntry = new ZipEntry(inputFile.getName());
			zipEntry.setCreationTime(attrs.creationTime());
			zipEntry.setLastModifiedTime(attrs.lastModifiedTime());
			zipEntry.setLastAccessTime(attrs.lastAccessTime());
			zos.putNextEntry(zipEntry);
			FileInputStream fis = new FileInputStream(inputFile);
			while (true) {
				int len = fis.read(buffer, 0, buffer.length);
				if (len == -1) {
					break;
				}
				zos.write(buffer, 0, len);
			}
			// If the copy throws, this stream is not closed.
			fis.close();
		
			zos.closeEntry();
			// Both streams are closed and nulled here so the finally block does not close them
			// again.
			zos.finish();
			zos.close();
			zos = null;
				
			outputStream.flush();
			outputStream.close();
			outputStream = null;
				
			if (isRenameFile) {
				actZipFile.delete();
			
				// The extended archive replaces index 0, so archives beyond retainArchiveCount are
				// deleted; example: retain 3 deletes indices 3 and up.
				for (int zipIdx = this.retainArchiveCount; zipIdx < oldArchiveFiles.length; zipIdx++) {
					oldArchiveFiles[zipIdx].delete();
				}
			} else {
				// A new archive is added, so one slot is freed first; example: retain 3 keeps
				// indices 0 and 1 and deletes index 2 and up.
				for (int zipIdx = this.retainArchiveCount - 1; zipIdx < oldArchiveFiles.length; zipIdx++) {
					oldArchiveFiles[zipIdx].delete();
				}
				actZipFile = null;
			}
			
			// A new archive is named by the current log date, so a second new archive on the same
			// day would reuse that name.
			if (!tempFile.renameTo((actZipFile == null) ? new File(this.logDirectory, this.logFilePrefix + this.logDate.format("yyyyMMdd") + ".zip") : actZipFile)) {
				throw new IOException("Failed renaming log file");
			}

		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			if (zos != null) {
				zos.finish();
				zos.close();
			}
				
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}
			
			// The temporary file never survives: after a successful rename it no longer exists,
			// otherwise it is removed here.
			if (tempFile.exists()) {
				tempFile.delete();
			}
		}
	}
}
