/*
 * Writes each event kind with toCodedString, reads it back with MonitorEvent.deserialize, and
 * compares the fields. It also covers nulls, characters that clash with the line format, and an
 * unknown kind.
 */
package com.welsaren.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MonitorEventTest {

	@Test
	void samplingLineReadsBack() {
		SamplingEvent written = new SamplingEvent(102006, "local|host", 0.045);
		SamplingEvent read = (SamplingEvent) MonitorEvent.deserialize(written.toCodedString());
		assertEquals(102006, read.getType());
		assertEquals(written.getInternalId(), read.getInternalId());
		// The '|' in the code comes back as ':', since '|' separates the fields of a coded line.
		assertEquals("local:host", read.getCode());
		assertEquals(0.045, read.getValue(), 0);
		assertEquals(written.getSourceTimestamp(), read.getSourceTimestamp());
		// A null value survives the round trip as null, not as zero.
		assertNull(((SamplingEvent) MonitorEvent.deserialize(new SamplingEvent(103001, null).toCodedString())).getValue());
	}

	@Test
	void singleLineReadsBackItsMultiLineDescription() {
		SingleEvent written = new SingleEvent(200001, null, ISingleEvtLevels.WARN, "first | line\r\nsecond");
		String line = written.toCodedString();
		assertFalse(line.contains("\n"));
		SingleEvent read = (SingleEvent) MonitorEvent.deserialize(line);
		assertEquals(200001, read.getType());
		assertEquals(written.getInternalId(), read.getInternalId());
		assertNull(read.getCode());
		assertEquals(ISingleEvtLevels.WARN, read.getLevel());
		// In the description, '|' became ':' and "\r\n" became " \n", yet the coded line itself
		// holds no newline.
		assertEquals("first : line \nsecond", read.getDescription());
		// A SingleEvent built without a description reads back a null description.
		assertNull(((SingleEvent) MonitorEvent.deserialize(new SingleEvent(200001, "c", 1).toCodedString())).getDescription());
	}

	@Test
	void timedStartAndStopReadBack() {
		TimedEvent start = new TimedEvent(301004, "select 1", "a query");
		TimedEvent read = (TimedEvent) MonitorEvent.deserialize(start.toCodedString());
		assertEquals(301004, read.getType());
		assertEquals(start.getInternalId(), read.getInternalId());
		assertEquals("select 1", read.getCode());
		assertEquals("a query", read.getDescription());
		assertEquals(start.getStartSourceTimestamp(), read.getStartSourceTimestamp());
		assertEquals(start.getThreadId(), read.getThreadId());
		assertFalse(read.isClosingEvent());

		// The stop event is built from the start's id alone, yet it reads back type 301004, no
		// start timestamp, and the closing flag.
		TimedEvent stop = new TimedEvent(start.getInternalId());
		read = (TimedEvent) MonitorEvent.deserialize(stop.toCodedString());
		assertEquals(301004, read.getType());
		assertEquals(start.getInternalId(), read.getInternalId());
		assertNull(read.getStartSourceTimestamp());
		assertEquals(stop.getStopSourceTimestamp(), read.getStopSourceTimestamp());
		assertTrue(read.isClosingEvent());
	}

	@Test
	void unknownKindIsNull() {
		// A leading kind of 9 is not recognised, so deserialize gives null rather than throwing.
		assertNull(MonitorEvent.deserialize("9|301004|1|null|null|null|1|2|3|null"));
	}
}
