/*
 * Extends Properties so that a loaded file can be stored again with its layout intact. load splits
 * the text into logical lines, joining a keyed line with the lines it continues. It keeps them in
 * lines and feeds each one to the inherited load. store walks lines in order: it copies comments
 * and blanks, keeps unchanged entries as written and re-escapes changed ones through entry. keyOf
 * parses one line in a scratch Properties to tell keyed lines from the rest, and lines only grows,
 * so a second load appends to the first file's layout.
 */
package com.welsaren;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Properties that keep the file they were loaded from: store writes its comments, blank lines and
 * key order back, a changed value in its key's place and a new key at the end.
 */
public class CommentedProperties extends Properties {

    private static final long serialVersionUID = 1L;

    /** The logical lines of the loaded file, continuation lines joined with their breaks. */
    private List<String> lines = new ArrayList<String>();

    @Override
    public synchronized void load(InputStream inStream) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(inStream, StandardCharsets.ISO_8859_1));
        String line;
        StringBuilder logical = null;
        while ((line = reader.readLine()) != null) {
            logical = (logical == null) ? new StringBuilder(line) : logical.append("\n").append(line);
            // A comment or blank line ends at once even if it ends in a backslash, since
            // Properties does not continue comments; a keyed line ends at an even count of
            // trailing backslashes.
            if (keyOf(line) == null || !endsWithBackslash(line)) {
                lines.add(logical.toString());
                logical = null;
            }
        }
        if (logical != null) {
            lines.add(logical.toString());
        }
        for (String aLine : lines) {
            super.load(new StringReader(aLine));
        }
    }

    @Override
    public synchronized void store(OutputStream out, String comments) throws IOException {
        Writer writer = new OutputStreamWriter(out, StandardCharsets.ISO_8859_1);
        Set<String> written = new HashSet<String>();
        for (String line : lines) {
            String key = keyOf(line);
            if (key == null) {
                writer.write(line + "\n");
            } else if (containsKey(key) && written.add(key)) {
                Properties old = new Properties();
                old.load(new StringReader(line));
                // Parsing the kept line again gives the value it stands for, so an unchanged value
                // keeps its original spacing and escapes.
                writer.write(getProperty(key).equals(old.getProperty(key)) ? line + "\n" : entry(key));
            }
        }
        // Keys must be Strings, as the cast requires.
        for (Object key : keySet()) {
            if (!written.contains(key)) {
                writer.write(entry((String) key));
            }
        }
        writer.flush();
    }

    /** The key of a line holding one, or null for a comment or a blank line. */
    private static String keyOf(String line) throws IOException {
        Properties one = new Properties();
        one.load(new StringReader(line));
        return one.isEmpty() ? null : (String) one.keys().nextElement();
    }

    private static boolean endsWithBackslash(String line) {
        int count = 0;
        for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) {
            count++;
        }
        // One trailing backslash continues the line, while two stand for a single literal
        // backslash and end it.
        return count % 2 == 1;
    }

    /** The key and value as Properties.store escapes them, on one line. */
    private String entry(String key) throws IOException {
        Properties one = new Properties();
        one.setProperty(key, getProperty(key));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        one.store(bytes, null);
        String stored = bytes.toString(StandardCharsets.ISO_8859_1.name());
        // Drops the timestamp comment that store writes first, keeping the escaped entry and its
        // line break.
        return stored.substring(stored.indexOf('\n') + 1);
    }
}
