/*
 * Round-trips a file with comments, a blank line, a spaced separator and a continued value through
 * CommentedProperties after changing, adding and removing keys. It checks the stored text and that
 * plain Properties reads it back equal.
 */
package com.welsaren;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class CommentedPropertiesTest {

	@Test
	void storeKeepsCommentsAndOrder() throws Exception {
		String file = "# hosts\nPingSampler.host=a,b\n\n! port\nport = 1\nlong=x\\\n  y\n";
		CommentedProperties props = new CommentedProperties();
		props.load(new ByteArrayInputStream(file.getBytes(StandardCharsets.ISO_8859_1)));
		assertEquals("xy", props.getProperty("long"));
		props.setProperty("PingSampler.host", "c");
		props.setProperty("new", "n");
		props.remove("port");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		props.store(out, null);
		String stored = out.toString("ISO-8859-1");
		// The port entry is gone but its comment stays, and the unchanged long value keeps its
		// break.
		assertEquals("# hosts\nPingSampler.host=c\n\n! port\nlong=x\\\n  y\nnew=n\n", stored);

		Properties back = new Properties();
		back.load(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(props, back);
	}
}
