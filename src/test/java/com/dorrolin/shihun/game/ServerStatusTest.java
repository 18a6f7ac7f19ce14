/*
 * Tests UpdateEngineActivity.DownloadOneFileByAsyn against the local StubServer. Each call reads a
 * URL key from the bundled config, fetches the named file into a folder under the assets output
 * directory, records the outcome in serverinfo.ini files and sets GameThread's download status.
 * GameThread.updateDownloadURLStatus then passes the stored URLs and success calls to the engine.
 * The tests poll for results because each download completes asynchronously.
 */
package com.dorrolin.shihun.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorrolin.shihun.update.UpdateEngineActivity;
import com.dorrolin.shihun.update.Utils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The server status and notice downloads, asked for as the engine asks: the bundled config, a file name, a folder. */
@RunWith(RobolectricTestRunner.class)
public class ServerStatusTest {
	private static final String CONFIG = "serverconfig.xml";
	private String status;

	@Before
	public void setUp() {
		StubServer.start();
		// Clears the static properties and sets the download status to 0, so the assertions below
		// see only this test's downloads.
		UpdateEngineActivity.mProperties = null;
		GameThread.setmDownLoadURLStatus(0);
		status = StubServer.httpUrl() + "/update/status";
	}

	@After
	public void tearDown() throws Exception {
		GameTestSupport.stopGame();
	}

	/**
	 * Builds and creates a GameActivity after clearing GameApp.m_isStart; the activity is not
	 * started or resumed.
	 */
	private static void launch() {
		GameApp.m_isStart = false;
		Robolectric.buildActivity(GameActivity.class).create();
	}

	/**
	 * Per-file flags such as serverstatusBin are kept here as "true" or "false"; the result is
	 * null if the file cannot be loaded or lacks the key.
	 */
	private static String serverInfo(String key) {
		Properties p = Utils.loadConfig(UpdateEngineActivity.getAssetsOutDir() + "/artres/serverinfo.ini");
		return p == null ? null : p.getProperty(key);
	}

	@Test
	public void statusFilesAreRecordedAndTheGameThreadHandsThemToTheEngine() throws Exception {
		launch();
		UpdateEngineActivity.DownloadOneFileByAsyn(CONFIG, "downloadUrl", "serverstatus.bin", "serverlist");
		Properties p = UpdateEngineActivity.getmProperties();
		assertEquals(StubServer.httpUrl() + "/update/maintain", p.get("maintainUrl"));
		assertEquals("1", p.get("packageType"));
		assertEquals(StubServer.httpUrl() + "/update/notice", p.get("updateNoticeUrl"));
		// The root serverinfo.ini maps the file name to the base URL it was fetched from, here the
		// downloadUrl value.
		assertEquals(status, Utils.loadConfig(UpdateEngineActivity.getAssetsOutDir() + "/serverinfo.ini").get("serverstatus.bin"));
		await(() -> "true".equals(serverInfo("serverstatusBin")));
		File bin = new File(UpdateEngineActivity.getAssetsOutDir() + "/serverlist/serverstatus.bin");
		try (InputStream in = new URL(status + "/serverstatus.bin").openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(bin.toPath()));
		}
		assertFalse(UpdateEngineActivity.GetStatus());

		UpdateEngineActivity.DownloadOneFileByAsyn(CONFIG, "downloadUrl", "serverstatus.md5", "serverlist");
		await(() -> GameThread.getmDownLoadURLStatus() == 1);
		assertEquals("true", serverInfo("serverstatusMd5"));

		GameTestSupport.mark();
		// The hand-over resets status 1 to 0 and sends the stored URLs plus the success calls;
		// their second argument is 0 for these serverlist files, against 1 for the notice files in
		// the titles test.
		GameThread.updateDownloadURLStatus();
		assertEquals(0, GameThread.getmDownLoadURLStatus());
		String engine = GameTestSupport.engine();
		assertTrue(engine, engine.contains("SetMainTainUrl(\"" + StubServer.httpUrl() + "/update/maintain\")"));
		assertTrue(engine, engine.contains("SetDownLoadServerUrl(\"" + status + "\")"));
		assertTrue(engine, engine.contains("SetUpdateNoticeUrl(\"" + StubServer.httpUrl() + "/update/notice\")"));
		assertTrue(engine, engine.contains("OnDownloadURLSuc(\"serverstatusBin\", 0)"));
		assertTrue(engine, engine.contains("OnDownloadURLSuc(\"serverstatusMd5\", 0)"));
	}

	@Test
	public void missingStatusFileLeavesTheFailureForTheEngine() throws Exception {
		launch();
		// The maintainUrl address serves no serverstatus.md5, so the download fails with status 2,
		// the flag "false" and no file written.
		UpdateEngineActivity.DownloadOneFileByAsyn(CONFIG, "maintainUrl", "serverstatus.md5", "serverlist");
		await(() -> GameThread.getmDownLoadURLStatus() == 2);
		assertEquals("false", serverInfo("serverstatusMd5"));
		assertFalse(new File(UpdateEngineActivity.getAssetsOutDir() + "/serverlist/serverstatus.md5").exists());

		// The hand-over does not clear status 2.
		GameThread.updateDownloadURLStatus();
		assertEquals(2, GameThread.getmDownLoadURLStatus());
	}

	@Test
	public void titlesReachTheEngineOnTheGameThread() throws Exception {
		GameTestSupport.enterGame();
		GameTestSupport.mark();
		// With the game entered, results reach the engine without a call to
		// updateDownloadURLStatus.
		UpdateEngineActivity.DownloadOneFileByAsyn(CONFIG, "downloadUrl", "titles.md5", "notice");
		GameTestSupport.awaitEngine("OnDownloadURLSuc(\"titleMd5\", 1)");
		UpdateEngineActivity.DownloadOneFileByAsyn(CONFIG, "maintainUrl", "titles.xml", "notice");
		GameTestSupport.awaitEngine("OnDownloadURLFailed(\"titleXml\", 1)");
		assertTrue(new File(UpdateEngineActivity.getAssetsOutDir() + "/notice/titles.md5").isFile());
	}

	/**
	 * Checks every 50 ms for up to 10000 ms, about 200 checks, and fails the test once the
	 * deadline has passed.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(50)) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
		}
	}
}
