package com.welsaren;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/** Common utils for the monitor. */
public class Utils {

    /** Logger. */
    private static Logger log;

    /** Sorts directories first, then by name ignoring case. */
    class DirAlphaComparator implements Comparator<File> {

        @Override
        public int compare(File a, File b) {
            if (a.isDirectory() && !b.isDirectory()) {
                return -1;
            } else if (!a.isDirectory() && b.isDirectory()) {
                return 1;
            } else {
                // Two directories or two files are ordered by name ignoring case, so "b" and "B"
                // compare equal.
                return a.getName().compareToIgnoreCase(b.getName());
            }
        }
    }

    /** Executes an sql script separating the sentences by ; and avoiding
     * comments. No commit is performed.
     * Throws IOException if an error occurs reading the script.<br>
     * The database connection is not closed. */
    public static void execScript(Connection conn, Object script) throws SQLException, IOException {
        execScript(conn, script, ";", false);
    }

    /** Executes an sql script separating the sentences by ('separator')
     * and avoiding comments. No commit is performed.
     * Throws IOException if an error occurs reading the script.<br>
     * The database connection is not closed. */
    public static void execScript(Connection conn, Object script,
            String separator) throws SQLException, IOException {
        execScript(conn, script, separator, false);
    }

    /** Executes an sql script separating the sentences by ('separator')
     * and avoiding comments.
     * If commit is true then a commit is performed.
     * Throws IOException if an error occurs reading the script.<br>
     * The database connection is not closed. */
    public static void execScript(Connection cnx, Object script,
            String separator, boolean commit) throws SQLException, IOException {
        Statement stmt = null;
        try {
            // With a null connection nothing is read, executed or committed, and no exception is
            // thrown.
            if (cnx != null) {
                stmt = cnx.createStatement();
                String scriptData = null;
                if (script instanceof InputStream) {
                    scriptData = Utils.getFile((InputStream) script);
                } else if (script instanceof String) {
                    scriptData = getFile((String) script);
                }
                if (scriptData != null && !scriptData.trim().equals("")) {

                    // The separator is a regular expression, so characters such as '|' or '.' must
                    // be escaped.
                    String[] sentences = scriptData.split(separator);

                    String stmtStr;
                    for (int j = 0; j < sentences.length; j++) {
                        stmtStr = sentences[j].trim();
                        // Comment lines are dropped before line breaks become spaces, so a comment
                        // ahead of a statement does not hide it.
                        stmtStr = stmtStr.replaceAll("(?m)^\\s*(//|--).*$", "")
                                .replaceAll("(?s)^(\\s*/\\*.*?\\*/)+", "").trim();
                        // Line breaks become spaces, so a statement spread over several lines
                        // reaches the driver as one line.
                        stmtStr = stmtStr.replace('\n', ' ');
                        if (stmtStr != null && !stmtStr.equals("")
                                && !stmtStr.startsWith("//") && !stmtStr.startsWith("/*")) {
                            stmt.execute(stmtStr);
                        }
                    }
                }
                // The commit runs even when the script was empty or of an unsupported type.
                if (commit) {
                    cnx.commit();
                }
            }
        } finally {
            if (stmt != null) {
                try {
                    // Close failures are ignored so they do not replace an exception thrown by the
                    // statements.
                    stmt.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /** Reads a file and return its text.<br>
     * If an error occurs IOException is thrown.
     *
     */
    public static String getFile(String fileName) throws IOException {
        // Paths built from URLs keep "%20" for spaces, so those are turned back into spaces before
        // the file is opened.
        BufferedReader br = new BufferedReader(new FileReader(
                Utils.replace(fileName, "%20", " ")));
        String text = null;
        StringBuffer allText = new StringBuffer();
        while ((text = br.readLine()) != null) {
            allText.append(text);
            allText.append("\n");
        }
        br.close();
        return allText.toString();
    }

    /** Reads an input stream and return its text, closing the stream.<br>
     * If an error occurs IOException is thrown.
     *
     */
    public static String getFile(InputStream is) throws IOException {
        // The stream is decoded with the platform default charset.
        final InputStreamReader isr = new InputStreamReader(is);
        final BufferedReader br = new BufferedReader(isr);

        StringBuffer sb = new StringBuffer();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
        }
        br.close();
        isr.close();
        is.close();
        
        return sb.toString();
    }

    /** Writes content to a file.
     * If an error occurs IOException is thrown.
     *
     */
    public static void saveFile(String fileName, String content) throws IOException {
        File file = new File(fileName);
        // fileName must contain File.separator. Without one, lastIndexOf gives -1 and substring
        // throws.
        File dir = new File(fileName.substring(0, fileName.lastIndexOf(File.separator)));
        dir.mkdirs();

        BufferedWriter writer;
        // Both branches truncate an existing file, and a newline is always added after the
        // content.
        if (file.exists()) {
            writer = new BufferedWriter(new FileWriter(file, false));
        } else {
            writer = new BufferedWriter(new FileWriter(fileName));
        }
        writer.write(content);
        writer.newLine();
        writer.flush();
        writer.close();

    }

    /** Loads properties from the given package.
     * If an error occurs IOException is thrown.
     *
     */
    public static Properties loadProperties(String name, String packageName)
            throws IOException, InvalidPropertiesFormatException {
        return Utils.loadProperties(name, packageName, false, false);
    }

    /** Loads properties from the given package keeping their comments.
     * If an error occurs IOException is thrown.
     *
     */
    public static Properties loadCommentedProperties(String name, String packageName)
            throws IOException, InvalidPropertiesFormatException {
        return Utils.loadProperties(name, packageName, false, true);
    }

    /** Loads properties from the given package.
     * If an error occurs IOException is thrown.
     *
     */
    public static Properties loadProperties(String name, String packageName, boolean forceFile)
            throws IOException,InvalidPropertiesFormatException {
        return loadProperties(name, packageName, forceFile, false);
    }

    /** Loads properties from the given package.
     * If an error occurs IOException is thrown.
     *
     */
    public static Properties loadProperties(String name, String packageName,
            final boolean forceFile, final boolean keepFormat) throws IOException,
            InvalidPropertiesFormatException {
        Properties props = (keepFormat)? new CommentedProperties(): new Properties();
        InputStream fis = null;
        Object location = Utils.getPropertiesFileLocation(name, packageName, forceFile);

        if (location instanceof File) {
            fis = new FileInputStream((File) location);
        } else if (location instanceof URL) {
            fis = ((URL) location).openStream();
        }

        // A name ending in ".xml" is read in the XML properties format; any other name is read as
        // key=value text.
        if (name.endsWith(".xml")) {
            props.loadFromXML(fis);
        } else {
            props.load(fis);
        }
        fis.close();

        // log starts out null, so it is resolved here before its first use.
        loadCurrentLogger();
        log.info("Loaded properties file:" + location.toString());

        return props;
    }

    /** Returns properties location (either URL or File). */
    public static Object getPropertiesFileLocation(String name, String packageName) {
        return Utils.getPropertiesFileLocation(name, packageName, false);
    }

    /** Saves properties file into the given package.
     * If an error occurs IOException is thrown.
     *
     */
    public static void saveProperties(String name, String packageName, Properties propFile)
            throws IOException {
        if (propFile == null) {
            return;
        }

        loadCurrentLogger();
        log.info("Saving properties file: " + name);

        File file = null;
        Object location = Utils.getPropertiesFileLocation(name, packageName, true);
        if (location instanceof URL) {
            URL url = (URL) location;
            try {
                location = new File(url.toURI());
            } catch (URISyntaxException e) {
                location = new File(url.getPath());
            }
        }

        file = (File) location;
        if (!file.exists()) {
            file.createNewFile();
        }
        if (file.exists()) {
            OutputStream fos = new FileOutputStream(file);
            propFile.store(fos, null);
            fos.flush();
            fos.close();
        }

        log.info("Save properties file completed: " + name);
    }

    /** Return a properties file location (either URL or File). */
    public static Object getPropertiesFileLocation(String name,
            String packageName, final boolean forceFile) {

        String path = Utils.class.getProtectionDomain().getCodeSource().getLocation().toString();
        if (path.startsWith("vfs:")) {
            path = path.substring("vfs:".length());
        } else if (path.startsWith("file:/")) {
            path = path.substring("file:/".length());
        } else {
            // Any other location form has its first six characters dropped, whatever they are.
            path = path.substring(6);
        }
        if (path.endsWith(".jar")) {
            // For a jar the base becomes its folder plus "..". Example: "file:/opt/app/lib/m.jar"
            // becomes "/opt/app/lib/..", and the lookup is then
            // "/opt/app/lib/../classes/<package>/<name>".
            path = path.substring(0, path.lastIndexOf("/")) + File.separator + "..";
        }
        // A path whose second character is ':' is kept as a drive path. Any other path longer than
        // three characters gets back the leading '/' that stripping "file:/" removed.
        if (path.length() > 3 && !":".equals(path.substring(1, 2)) && !path.startsWith("/")) {
            path = "/" + path;
        }

        //deals with spaces in the default URL
        path = replace(path, "%20", " ");
        
        if (!path.endsWith("classes")) {
            path = path + File.separator + "classes";
        }
        path = path + File.separator + replace(packageName, "\\", File.separator);

        File file = new File(path + File.separator + name);
        if (file.exists()) {
            return file;
        }

        URL url = Utils.class.getClassLoader().getResource(packageName + "/" + name);

        // When neither the file nor a classpath resource exists, a File relative to the working
        // directory is returned. Loading then fails with FileNotFoundException, while saving
        // creates the file.
        if (url == null) {
            return new File(replace(packageName,
                    "\\", File.separator) + File.separator + name);
        }

        // Saving needs a writable File, so forceFile turns a classpath URL into a File; otherwise
        // the URL is returned for reading.
        if (forceFile) {
            try {
                return new File(url.toURI());
            } catch (URISyntaxException e) {
                return new File(url.getPath());
            } catch (IllegalArgumentException iae) {
                // File(URI) throws IllegalArgumentException for URIs that are not plain file URIs,
                // such as jar: URLs, so the URL path is used instead.
                return new File(url.getPath());
            }
        } else {
            return url;
        }

    }

    /** Returns a complete stack trace. */
    public static String getCompleteStackTrace(Throwable t) {
        final ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
        final PrintWriter printWriter = new PrintWriter(byteArrayOut);
        t.printStackTrace(printWriter);
        // The PrintWriter buffers its output, so without this flush the byte array could be empty
        // or partial.
        printWriter.flush();
        return byteArrayOut.toString();
    }

    /** Returns a simple date format conversion. */
    public static String prettyDateFormat(final Long time) {
        if (time != null) {
            // The value is a timestamp, and its age relative to now is what gets formatted.
            return prettyDateFormat(System.currentTimeMillis() - time);
        } else {
            return "";
        }
    }

    /** Returns a simple date format conversion. */
    public static String prettyDateFormat(final long time) {
        // A time in the future gives a negative elapsed value, which always lands here. Example:
        // -5000 ms gives "-5 sec".
        if (time < (60 * 1000)) { //less than 60 seconds
            return TimeUnit.MILLISECONDS.toSeconds(time) + " sec";
        } else if (time < (60 * 60 * 1000)) { //less than 60 minutes
            return TimeUnit.MILLISECONDS.toMinutes(time) + " min";
        } else if (time < (24 * 60 * 60 * 1000)) { //less than 24 hs
            // Below 24 hours the value fits in an int, and the division truncates. Example:
            // 5,400,000 ms gives "1 hs".
            return (((int) time) / (60 * 60 * 1000)) + " hs";
        } else if (time < (2 * 24 * 60 * 60 * 1000)) {
            // From 24 hours up to just under 48 hours the result is "yesterday"; 48 hours or more
            // is counted in whole days.
            return "yesterday";
        } else {
            return TimeUnit.MILLISECONDS.toDays(time) + " days";
        }
    }

    /** Returns date format in DD/MM/YYYY HH24:MI:SS format. */
    public static String formatDate(final Long time) {
        if (time != null) {
            return formatDate(new Date(time));
        } else {
            return "";
        }
    }

    /** Returns date format in DD/MM/YYYY HH24:MI:SS format. */
    public static String formatDate(final Date date) {
        return formatDate(date, "dd/MM/yyyy HH:mm:ss");
    }

    /** Returns date format in the specified format. */
    public static String formatDate(final Date date, final String format) {

        if (date != null) {
            return new SimpleDateFormat(format).format(date);
        } else {
            return "";
        }
    }

    /** Returns a time in the format HH24:MI. */
    public static String formatTime(final Integer hours, final Integer minutes) {
        if (hours != null && minutes != null) {
            // Only minutes are padded. Example: hours 9 and minutes 5 give "9:05".
            return hours + ":" + (minutes < 10 ? "0" + minutes : minutes);
        } else {
            return "";
        }
    }

    /** Compares two dates without time. */
    public static int compareDatesWithoutTime(final Date date1, final Date date2) {
        final GregorianCalendar c1 = new GregorianCalendar();
        final GregorianCalendar c2 = new GregorianCalendar();
        c1.setTime(date1);
        c2.setTime(date2);
        if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
            // The result is a difference of calendar fields rather than -1, 0 or 1, so only its
            // sign is meaningful. Both dates are read in the default time zone.
            return c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR);
        } else if (c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH)) {
            return c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH);
        } else {
            return c1.get(Calendar.DAY_OF_MONTH) - c2.get(Calendar.DAY_OF_MONTH);
        }
    }

    /** add days to date */
    public static Date addDay(final Date d, final Integer i) {
        final GregorianCalendar c = new GregorianCalendar();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, i);
        return c.getTime();
    }

    /** add minutes to date */
    public static Date addMin(final Date d, final Integer i) {
        final GregorianCalendar c = new GregorianCalendar();
        c.setTime(d);
        c.add(Calendar.MINUTE, i);
        return c.getTime();
    }

    /** Sets the hour and minute of 'date2' into 'date1'. */
    public static Date setDateTime(final Date date1, final Date date2) {
        if (date1 != null && date2 != null) {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(date2);
            int hour = cal.get(GregorianCalendar.HOUR_OF_DAY);
            int minute = cal.get(GregorianCalendar.MINUTE);
            cal.setTime(date1);
            // Seconds and milliseconds of date1 are kept.
            cal.set(GregorianCalendar.HOUR_OF_DAY, hour);
            cal.set(GregorianCalendar.MINUTE, minute);
            return cal.getTime();
        }
        return date1;
    }

    /**
     * Get days in month in a given date.<br>
     *
     */
    public static Integer getDaysInMonth(final Date date) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Return a number in format 0.00 */
    public static String formatNumber(final Double value) {

        if (value != null) {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            // Fixed symbols make the output independent of the default locale. The pattern has no
            // grouping, so 1234.5 gives "1234.50".
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
            DecimalFormat numFor = new DecimalFormat("0.00");
            numFor.setDecimalFormatSymbols(symbols);
            return numFor.format(value);
        } else {
            return "";
        }
    }

    /** Replace function for Strings.
     *
     */
    public static String replace(String source, String iniStr, String finStr) {
        int x = 0;
        int y = 0;

        if (source == null) {
            return null;
        }

        // iniStr must not be empty, because indexOf would keep returning the same position and the
        // loop would never end. Example: replace("a%20b%20", "%20", " ") gives "a b ".
        x = source.indexOf(iniStr, x);

        StringBuffer out = new StringBuffer();
        while (x != -1) {
            out.append(source.substring(y, x));
            out.append(finStr);
            x = x + iniStr.length();
            y = x;
            x = source.indexOf(iniStr, x);
        }
        out.append(source.substring(y, source.length()));

        return out.toString();
    }

    /** Replace function for Strings.
     *
     */
    public static String replace(String orig, int start, int end, String text) {
        if (orig == null) {
            return null;
        }

        StringBuilder buf = new StringBuilder(orig);
        buf.replace(start, end, text);
        return buf.toString();
    }

    /** Get file name from the absolute path name.
     * Works with '/' or '\' as separators.
     *
     */
    public static String getFileName(String absoluteName) {
        if (absoluteName == null) {
            return absoluteName;
        }
        absoluteName = absoluteName.replace('\\', '/');
        // Without a separator the position is 0, so the whole name is returned.
        int position = absoluteName.lastIndexOf("/") + 1;
        return absoluteName.substring(position);
    }

    /** Get directory from the absolute path name.
     * Works with '/' or '\' as separators.
     *
     */
    public static String getDirectory(String absoluteName) {
        if (absoluteName == null) {
            return absoluteName;
        }
        absoluteName = absoluteName.replace('\\', '/');
        int position = absoluteName.lastIndexOf("/");
        // A name without any separator makes lastIndexOf return -1, and substring throws.
        return absoluteName.substring(0, position);
    }

    /** Compresses the files into a zip file. */
    public static void zipFiles(String fileName,
            Collection<String> filesInclude) throws IOException {
        byte[] buf = new byte[1024];

        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(fileName));

        try {
            // Compress the files
            for (String fileEntryName : filesInclude) {
                // Folders are dropped from entry names, so two files with the same name make
                // ZipOutputStream throw a duplicate-entry ZipException.
                FileInputStream in = new FileInputStream(fileEntryName);
                try {
                    //remove hierarchy
                    out.putNextEntry(new ZipEntry(getFileName(fileEntryName)));

                    // Transfer bytes from the file to the ZIP file
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }

                    // Complete the entry
                    out.closeEntry();
                } finally {
                    in.close();
                }
            }
        } finally {
            // Complete the ZIP file
            out.close();
        }
    }

    /** Unzips a zip file.
     * Throws IOException if an error occurred. */
    public static ArrayList<String> unzipFile(String fileName, String destinationFolder)
            throws IOException {

        ZipFile zipFile = new ZipFile(fileName);
        Enumeration< ? extends ZipEntry> entries = zipFile.entries();
        ArrayList<String> fileNames = new ArrayList<String>();

        try {
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Every entry, directories included, is resolved and checked before anything is
                // created for it. The first entry outside the folder ends the whole unzip with an
                // IOException, and entries written before it stay on disk.
                File target = resolveZipEntry(destinationFolder, entry.getName());

                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }

                // Parent folders are created here for entries whose folders have no directory
                // entry of their own in the archive.
                if (entry.getName().lastIndexOf("/") != -1) {
                    String auxDir = entry.getName().substring(0, entry.getName().lastIndexOf("/"));
                    File fDir = new File(destinationFolder + File.separator + auxDir);
                    fDir.mkdirs();
                }

                fileNames.add(entry.getName());

                // copyInputStream closes both the entry stream and the output file.
                Utils.copyInputStream(zipFile.getInputStream(entry),
                        new BufferedOutputStream(new FileOutputStream(target)));
            }
        } finally {
            zipFile.close();
        }

        return fileNames;
    }

    /** Returns the file for a zip entry, which must lie inside the destination folder. */
    private static File resolveZipEntry(String destinationFolder, String entryName)
            throws IOException {
        // Canonical paths resolve ".." segments and symbolic links, so an entry such as "../x" is
        // judged by where it would really be written.
        String basePath = new File(destinationFolder + File.separator).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        File target = new File(destinationFolder + File.separator + entryName);
        String targetPath = target.getCanonicalPath();
        // The base path ends with a separator, so a sibling such as "/tmp/out2" does not count as
        // inside "/tmp/out"; the second test admits an entry that resolves to the destination
        // folder itself.
        if (!targetPath.startsWith(basePath) && !(targetPath + File.separator).equals(basePath)) {
            throw new IOException("Zip entry is outside of the destination folder: " + entryName);
        }
        return target;
    }

    /** Copy input stream to an output stream and close both streams. */
    public static final void copyInputStream(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];
        int len;

        // read returns -1 only at end of stream. A zero-length read writes nothing and the loop
        // goes on.
        while ((len = in.read(buffer)) >= 0) {
            out.write(buffer, 0, len);
        }

        in.close();
        out.close();
    }

    /** List a directory sorted by directory and alphabetically. */
    public static File[] listDirectory(String directory) {

        // DirAlphaComparator is an inner class, so a Utils instance is needed to create it.
        Comparator<File> comp = new Utils().new DirAlphaComparator();

        File dir = new File(directory);
        // listFiles returns null when the path is not a directory or cannot be read, and that null
        // is returned as is.
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children, comp); // sort using comp
        }

        return children;
    }

    /** Returns the named jar file from the lib folder, or null if it is not found. */
    public static Object getJarFileLocation(String name) {
        String path = Utils.class.getProtectionDomain().getCodeSource().getLocation().toString();
        if (path.startsWith("vfs:")) {
            path = path.substring("vfs:".length());
        } else if (path.startsWith("file:/")) {
            path = path.substring("file:/".length());
        } else {
            path = path.substring(6);
        }
        if (path.endsWith(".jar")) {
            // Unlike the properties lookup, the jar's own folder is used without "..". Example:
            // "file:/opt/app/lib/m.jar" gives "/opt/app/lib", which already ends in "lib", so the
            // jar is looked for as "/opt/app/lib/<name>".
            path = path.substring(0, path.lastIndexOf("/"));
        }
        if (path.length() > 3
                && !":".equals(path.substring(1, 2))
                && !path.startsWith("/")) {
            path = "/" + path;
        }

        //deals with spaces in the default URL
        path = replace(path, "%20", " ");

        if (!path.endsWith("lib")) {
            path = path + File.separator + "lib";
        }

        File file = new File(path + File.separator + name);
        if (file.exists()) {
            try {
                // A jar that exists but cannot be opened yields null, the same as a missing one.
                return new JarFile(file);
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /** loads available loggers for a given situation. */
    private static void loadCurrentLogger() {
        log = Logger.getLogger(Constants.LOGGER_AGENT);
        // getAllAppenders lists only appenders attached directly to that logger. The agent logger
        // is therefore used only when it has its own appender; otherwise the server logger is
        // tried, then the root logger.
        if (log.getAllAppenders().hasMoreElements()) {
            return;
        }
        log = Logger.getLogger(Constants.LOGGER_SERVER);
        if (log.getAllAppenders().hasMoreElements()) {
            return;
        }
        log = Logger.getRootLogger();
    }
}
