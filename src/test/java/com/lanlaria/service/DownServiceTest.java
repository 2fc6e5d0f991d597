package com.lanlaria.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlaria.callback.DownloadCallback;
import com.lanlaria.model.DownloadElement;
import com.lanlaria.model.DownloadInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import standin.TestSupport;

/** The rules of DownService, through enqueue and its listener, against the stand-in market. */
@RunWith(RobolectricTestRunner.class)
public class DownServiceTest {

	/** Every listener call as "method args": a task by its id, a slot as "index:id". */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/** Holds each download at its end (onDownloadUpdate), its slot still busy, until opened. */
	private volatile CountDownLatch gate = new CountDownLatch(0);
	private DownService service;
	private String dir;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		dir = Files.createTempDirectory("down").toString();
		service = TestSupport.bindDownService();
		service.setListener((DownloadCallback) Proxy.newProxyInstance(DownloadCallback.class.getClassLoader(),
				new Class[] { DownloadCallback.class }, (proxy, method, args) -> {
					// Arguments that are not an info, a slot or an Integer, such as the Queue, are
					// left out. For example, onQueueChanged(queue, 2, info d, 2) is logged as
					// "onQueueChanged 2 d 2".
					StringBuilder event = new StringBuilder(method.getName());
					for (Object arg : args) {
						if (arg instanceof DownloadInfo) {
							event.append(' ').append(((DownloadInfo) arg).getId());
						} else if (arg instanceof DownloadElement) {
							DownloadElement slot = (DownloadElement) arg;
							event.append(' ').append(slot.getIndex()).append(':').append(slot.getDownloadInfo().getId());
						} else if (arg instanceof Integer) {
							event.append(' ').append(arg);
						}
					}
					events.add(event.toString());
					if (method.getName().equals("onDownloadUpdate")) {
						gate.await();
					}
					return null;
				}));
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	private int enqueue(String id, String file) {
		DownloadInfo info = new DownloadInfo();
		info.setId(id);
		info.setName(id);
		info.setPackageName("com.mumayi.market.ui");
		info.setSuffix(".apk");
		info.setSaveDir(dir);
		info.setUrl("http://down.market.example/" + file);
		info.setFileName(id + ".apk");
		return service.enqueue(info);
	}

	/** Index of the first event matching the pattern, -1 if none. */
	private int at(String regex) {
		// Locked because service threads keep appending to the list while this loop reads it.
		synchronized (events) {
			for (int i = 0; i < events.size(); i++) {
				if (events.get(i).matches(regex)) {
					return i;
				}
			}
		}
		return -1;
	}

	@Test
	public void threeRunAtOnceTheFourthWaitsAndDuplicatesAreRejected() {
		// The closed gate holds a, b and c at their end with their slots still busy, so d has to
		// wait in the queue.
		gate = new CountDownLatch(1);
		for (String id : new String[] { "a", "b", "c", "d" }) {
			// 4 is the return code for an accepted enqueue. The later results 1 and 2 match the
			// onEnqueueRejected states 1 (already running) and 2 (already queued).
			assertEquals(4, enqueue(id, "1002"));
		}
		TestSupport.await("a, b and c held at their end", () -> at("onDownloadUpdate c") >= 0 && at("onDownloadUpdate b") >= 0
				&& at("onDownloadUpdate a") >= 0);
		assertEquals(1, enqueue("a", "1002"));
		assertEquals(2, enqueue("d", "1002"));
		assertTrue(at("onEnqueueRejected a 1") >= 0 && at("onEnqueueRejected d 2") >= 0);
		gate.countDown();
		TestSupport.await("d", () -> at("onDownloadComplete d") >= 0);
		// d is given a slot only after one of a, b or c has completed and freed its slot.
		assertTrue(at("onDownloadComplete [abc]") < at("onQueueChanged [012] d 2"));
	}

	@Test
	public void aTaskEnqueuedAsTheWorkerFindsTheQueueEmptyStillStarts() throws Exception {
		enqueue("a", "2001");
		Field field = DownService.class.getDeclaredField("worker");
		field.setAccessible(true);
		Object worker = field.get(service);
		// b is enqueued while the worker is blocked on this monitor, so the test passes only if
		// that enqueue still leads the worker to start b.
		synchronized (worker) {
			// the worker has found the queue empty and waits for this lock before its wait
			TestSupport.await("the worker at its wait", () -> Thread.getAllStackTraces().entrySet().stream()
					.anyMatch(t -> t.getKey().getState() == Thread.State.BLOCKED
							&& t.getValue()[0].getClassName().equals(DownloadWorker.class.getName())));
			enqueue("b", "2001");
		}
		TestSupport.await("b", () -> at("onDownloadComplete b") >= 0);
	}

	@Test
	public void aStoppedDownloadResumesFromItsSavedPositions() {
		StandInServer.slow = 100;
		enqueue("r", "1001");
		// \d{6,} needs at least six digits, so the wait ends once 100000 or more of the 1572864
		// bytes are down.
		TestSupport.await("part of the file", () -> at("onProgress r \\d+ \\d{6,} 1572864") >= 0);
		service.cancelAll();
		TestSupport.await("the stop", () -> at("onElementPaused 0:r 7") >= 0 && !service.isBusy());
		List<String> first = new ArrayList<String>(StandInServer.ranges);
		StandInServer.ranges.clear();
		StandInServer.slow = 0;
		// 4 means accepted, so the earlier stop did not leave r counted as queued or running.
		assertEquals(4, enqueue("r", "1001"));
		TestSupport.await("the resumed download", () -> at("onDownloadComplete r") >= 0);
		assertEquals(3, first.size());
		assertFalse(StandInServer.ranges.isEmpty());
		// No resumed range matches a first-run range, so each segment restarted from its saved
		// position instead of its start.
		for (String range : StandInServer.ranges) {
			assertFalse("fetched again from its start: " + range, first.contains(range));
		}
	}

	@Test
	public void aWrongMd5AndAnUnknownIdFail() {
		enqueue("stale", "1003");
		enqueue("unknown", "9999");
		// The wrong md5 fails with 2 and the unknown file with 1, matching DownloadInfo's error
		// codes.
		TestSupport.await("both failures", () -> at("onDownloadFailed stale 2") >= 0 && at("onDownloadFailed unknown 1") >= 0
				&& !service.isBusy());
		assertEquals(-1, at("onDownloadComplete .*"));
	}

	@Test
	public void aRequestTimedOutIsMadeAgain() {
		// Delays the first answer long enough for the connect timeout to fire; the download must
		// still complete and never fail.
		StandInServer.late = 6000;
		enqueue("t", "2001");
		TestSupport.await("the download's end", () -> at("onDownload(Complete|Failed) t.*") >= 0);
		assertEquals(-1, at("onDownloadFailed t.*"));
	}

	@Test
	public void aSegmentWhoseMirrorErrorsIsFetchedFromAnother() {
		StandInServer.failing.add("apkb.market.example");
		enqueue("m", "1001");
		TestSupport.await("the download", () -> at("onDownloadComplete m") >= 0);
		// The middle third of the 1572864-byte file must come from the other mirror once the
		// failing one errors, and only three ranges are recorded in total.
		assertTrue(StandInServer.ranges.contains("apkc.market.example bytes=524289-1048576"));
		assertEquals(3, StandInServer.ranges.size());
	}
}
