/*
 * Runs ClipboardMonitor on private Clipboard objects and puts every listener callback into a
 * queue. Each step then waits for a notification, or rules one out, with a timed poll. The cases
 * are: outside changes, quiet and loud local writes, images, the separate remote store, a
 * clipboard that throws on its first read, and an image that cannot be read.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ClipboardMonitorTest {
	private final BlockingQueue<Object> changes = new LinkedBlockingQueue<Object>();
	private final ClipboardMonitor.IClipboardListener listener = new ClipboardMonitor.IClipboardListener() {
		public void onClipboardTextChanged(String text) { changes.add(text); }
		// A null image is queued as a marker string because LinkedBlockingQueue rejects null.
		public void onClipboardImageChanged(BufferedImage image) { changes.add(image == null ? "no image" : image); }
	};

	@Test
	public void changesReachTheListener() throws Exception {
		Clipboard clipboard = new Clipboard("test");
		ClipboardMonitor monitor = ClipboardMonitor.create(clipboard);
		monitor.setListener(listener);

		clipboard.setContents(new StringSelection("outside"), null);
		assertEquals("outside", changes.poll(5, TimeUnit.SECONDS));
		assertEquals("outside", monitor.getLocalClipboardData().getTextData());
		Thread.sleep(200); // the monitor records what it saw just after the listener returns

		monitor.setClipboardString("quiet", false);
		// A quiet write must not notify: nothing may arrive within 2.5 seconds.
		assertNull(changes.poll(2500, TimeUnit.MILLISECONDS));
		monitor.setClipboardString("loud", true);
		assertEquals("loud", changes.poll(5, TimeUnit.SECONDS));

		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		monitor.setClipboardImage(image, true);
		// Identity check: the listener receives the same image object that was set.
		assertTrue(changes.poll(5, TimeUnit.SECONDS) == image);
		assertEquals(ClipboardMonitor.DataType.IMAGE, monitor.getLocalClipboardData().getLastDataType());

		// Remote text is stored apart from the local record, whose text is still "loud" after the
		// image write.
		monitor.setRemoteString("remote");
		assertEquals("remote", monitor.getRemoteClipboardData().getTextData());
		assertEquals("loud", monitor.getLocalClipboardData().getTextData());
	}

	@Test
	public void aBusyClipboardOrUnreadableImageNeitherStopsNorFloods() throws Exception {
		final AtomicInteger polls = new AtomicInteger();
		Clipboard clipboard = new Clipboard("busy") {
			public synchronized Transferable getContents(Object requestor) {
				// Only the first read throws; later reads succeed, so the monitor has to keep
				// polling after a failure for "later" to arrive.
				if (polls.getAndIncrement() == 0)
					throw new IllegalStateException("held by another application");
				return super.getContents(requestor);
			}
		};
		ClipboardMonitor monitor = ClipboardMonitor.create(clipboard);
		monitor.setListener(listener);
		clipboard.setContents(new StringSelection("later"), null);
		assertEquals("later", changes.poll(5, TimeUnit.SECONDS));

		// An image built by the Toolkit from a memory source rather than a BufferedImage; setting
		// it loudly must produce no callback within 2.5 seconds.
		Image unreadable = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(1, 1, new int[1], 0, 1));
		monitor.setClipboardImage(unreadable, true);
		assertNull(changes.poll(2500, TimeUnit.MILLISECONDS));
	}
}
