/*
 * Robolectric tests of start-up analytics and of the update-log and crash-dump uploads, run
 * against the StubServer started before each test. launch() creates a GameActivity, and logged()
 * counts FlurryManager log lines by prefix. awaitUpload polls the server until a file with the
 * expected info arrives, and await polls a condition; both give up after ten seconds.
 */
package com.dorrolin.shihun.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorrolin.shihun.update.UpdateEngineActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAndLogTest {
	@Before
	public void setUp() {
		StubServer.start();
	}

	private static GameActivity launch() {
		// Cleared before each build, so both launches in a test begin with it false.
		GameApp.m_isStart = false;
		return Robolectric.buildActivity(GameActivity.class).create().get();
	}

	private static int logged(String prefix) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FlurryManager.TAG)) {
			if (item.msg.startsWith(prefix))
				n++;
		}
		return n;
	}

	@Test
	public void firstStartAndOnceEventsAreToldApartAcrossRestarts() {
		launch();
		launch();
		// After two launches, each of these events must appear exactly once, so the second launch
		// is told apart from the first.
		assertEquals(1, logged("EVENT_FIRST_INSTALL"));
		assertEquals(1, logged("EVENT_START first start at "));
		assertEquals(1, logged("EVENT_APPONCREATE"));
	}

	@Test
	public void updateLogCollectsTimedLinesAndUploadSendsThenClearsIt() throws Exception {
		launch();
		NativeCrashManager.createUpdateLogFile();
		NativeCrashManager.SDXLLog("UPDATE_ENGINE_NOTIFY_START");
		NativeCrashManager.SDXLLog("hash not equal");
		File log = new File(UpdateEngineActivity.getAssetsOutDir() + "/updatelog/update.log");
		List<String> lines = Files.readAllLines(log.toPath());
		// The header line written by createUpdateLogFile plus the two SDXLLog lines; the header's
		// text is not checked.
		assertEquals(3, lines.size());
		// Matches the "yyyy-MM-dd HH:mm:ss.SSS" timestamp and the space that SDXLLog puts before
		// each message.
		String stamp = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} ";
		assertTrue(lines.get(1), lines.get(1).matches(stamp + "UPDATE_ENGINE_NOTIFY_START"));
		assertTrue(lines.get(2), lines.get(2).matches(stamp + "hash not equal"));

		// The nanoTime suffix makes info unique, so an upload left by another test cannot match.
		String info = "res update failed " + System.nanoTime();
		UpdateEngineActivity.UploadErrorFiles(info);
		byte[] sent = awaitUpload("update.log", info);
		// Each write ends in "\n", so the body equals the lines joined with "\n" plus one final
		// newline.
		assertEquals(String.join("\n", lines) + "\n", new String(sent, StandardCharsets.UTF_8));
		// The update log is emptied, not deleted, once the server answers 200.
		await(() -> log.length() == 0);
	}

	@Test
	public void crashDumpsOfAnEarlierRunAreSentAtStartAndDeleted() throws Exception {
		GameApp.m_isStart = false;
		ActivityController<GameActivity> launcher = Robolectric.buildActivity(GameActivity.class);
		// A unique name keeps dumps from other runs from matching.
		String name = "native-" + System.nanoTime() + ".dmp";
		File dump = new File(NativeCrashManager.getCrashesDir(), name);
		// The dump is written before create(), so the launch finds it as a dump left by an earlier
		// run.
		try (FileOutputStream out = new FileOutputStream(dump)) {
			out.write(new byte[] { 'M', 'D', 'M', 'P', 1, 2, 3 });
		}
		launcher.create();
		// ISO_8859_1 maps each byte to one char, so bytes 1, 2 and 3 compare exactly as \1\2\3.
		assertEquals("MDMP\1\2\3", new String(awaitUpload(name, ""), StandardCharsets.ISO_8859_1));
		// Crash dumps are deleted after a 200, unlike the update log.
		await(() -> !dump.exists());
	}

	/** What the stand-in server stored under name, once it came with info. */
	private static byte[] awaitUpload(String name, String info) throws Exception {
		// Retries every 50 ms for up to ten seconds, roughly 200 tries.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			HttpURLConnection c = (HttpURLConnection) new URL(StubServer.httpUrl() + "/crash/upload?name=" + name).openConnection();
			// A hit needs both a 200 and an X-Upload-Info header equal to info; an empty info must
			// match an empty header.
			if (c.getResponseCode() == 200 && info.equals(c.getHeaderField("X-Upload-Info"))) {
				try (InputStream in = c.getInputStream()) {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					in.transferTo(body);
					return body.toByteArray();
				}
			}
			// A miss disconnects before the next try.
			c.disconnect();
		}
		fail("nothing uploaded as " + name);
		// fail throws, so this return only satisfies the compiler.
		return null;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before any sleep, so one that already holds returns at once.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(50)) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
		}
	}
}
