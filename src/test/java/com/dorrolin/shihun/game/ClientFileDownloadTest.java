/*
 * Robolectric tests of ClientFileDownload against StubServer, with every call queued onto the game
 * thread by onGameThread and the engine calls read through engine() after mark(). The async
 * download reports OnClientDownloadFileR with 1 or 0 and leaves the whole file or none. The
 * blocking https download writes nested paths and leaves no file on an error or for plain http.
 * JSON posts hand the server's answer to OnSameGameInfo, or to OnGetJsonDataCallBack with the
 * caller's tag.
 */
package com.dorrolin.shihun.game;

import static com.dorrolin.shihun.game.GameTestSupport.drain;
import static com.dorrolin.shihun.game.GameTestSupport.engine;
import static com.dorrolin.shihun.game.GameTestSupport.mark;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The engine's downloads and JSON posts against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ClientFileDownloadTest {
	/**
	 * A downloads folder under the app files dir, passed as the root of every download.
	 */
	private File dir;

	@Before
	public void enter() throws Exception {
		StubServer.start();
		GameActivity game = GameTestSupport.enterGame();
		dir = new File(game.getFilesDir(), "downloads");
		// Marked after entering the game, so each test's engine() text starts empty.
		mark();
	}

	@After
	public void stopGame() throws Exception {
		GameTestSupport.stopGame();
	}

	private static byte[] served(String name) throws Exception {
		// Read from the test classpath and compared byte for byte with what was written.
		try (InputStream in = ClientFileDownloadTest.class.getResourceAsStream("/stubserver/game/files/" + name)) {
			return in.readAllBytes();
		}
	}

	/** The engine makes its calls from the game thread. */
	private static void onGameThread(Runnable call) throws Exception {
		// Queues the call, then drains, so its engine calls have run by the time this returns.
		GameApp.mView.gameThreadQueueEvent(call);
		drain();
	}

	/** Waits, letting the main thread run the download's report, until the engine hears about name. */
	private static void awaitReport(String name) throws Exception {
		// Polls every 20 ms for up to ten seconds.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Runs what has been posted to the main looper, so the download's report can reach the
			// engine.
			shadowOf(Looper.getMainLooper()).idle();
			drain();
			// Needs both the report call and the file name, so a report for another file does not
			// end the wait.
			if (engine().contains("OnClientDownloadFileR(") && engine().contains(name))
				return;
		}
		fail("no download report for " + name);
	}

	@Test
	public void asyncDownloadWritesFileOrRemovesWhatArrived() throws Exception {
		String root = dir.getPath();
		onGameThread(() -> ClientFileDownload.ClientDownloadFileAsync(
				StubServer.httpUrl() + "/game/files/voice_pack.bin", root, "voice_pack.bin", 5000));
		awaitReport("voice_pack.bin");
		// A completed download reports 1 with the file name.
		assertEquals("OnClientDownloadFileR(1, \"voice_pack.bin\")\n", engine());
		assertArrayEquals(served("voice_pack.bin"), Files.readAllBytes(new File(dir, "voice_pack.bin").toPath()));

		// The slow mirror sends half and stalls past the timeout: what arrived is removed.
		mark();
		// A 500 ms timeout against a path that stalls partway.
		onGameThread(() -> ClientFileDownload.ClientDownloadFileAsync(
				StubServer.httpUrl() + "/game/slow/voice_pack.bin", root, "pack2.bin", 500));
		awaitReport("pack2.bin");
		// The stalled download reports 0, and the partly written file is removed.
		assertEquals("OnClientDownloadFileR(0, \"pack2.bin\")\n", engine());
		assertFalse(new File(dir, "pack2.bin").exists());
	}

	@Test
	public void httpsDownloadWritesFileAndLeavesNoneOnError() throws Exception {
		String root = dir.getPath();
		// The nested "maps/zones.txt" path makes the download create the maps folder.
		onGameThread(() -> ClientFileDownload.ClientDownloadFile(
				StubServer.httpsUrl() + "/game/files/zones.txt", root, "maps/zones.txt", 5000));
		assertArrayEquals(served("zones.txt"), Files.readAllBytes(new File(dir, "maps/zones.txt").toPath()));

		// A file the server lacks leaves nothing behind.
		onGameThread(() -> ClientFileDownload.ClientDownloadFile(
				StubServer.httpsUrl() + "/game/files/gone.txt", root, "maps/gone.txt", 5000));
		assertFalse(new File(dir, "maps/gone.txt").exists());
		// Plain http is refused by the https-only call.
		onGameThread(() -> ClientFileDownload.ClientDownloadFile(
				StubServer.httpUrl() + "/game/files/zones.txt", root, "plain/zones.txt", 5000));
		// The https-only call given a plain http URL writes no file.
		assertFalse(new File(dir, "plain/zones.txt").exists());
	}

	@Test
	public void jsonPostsHandFirstAnswerLineToEngine() throws Exception {
		onGameThread(() -> ClientFileDownload.GetSameGameInfo(StubServer.httpUrl() + "/game/samegame",
				"{\"openid\":\"u1001\"}"));
		drain();
		// The server's answer is passed through as one quoted string argument.
		assertEquals("OnSameGameInfo(\"{\"openid\":\"u1001\",\"roles\":[{\"name\":\"Lan\",\"level\":32,\"zone\":1},"
				+ "{\"name\":\"LanAlt\",\"level\":3,\"zone\":2}]}\")\n", engine());

		mark();
		// The "notice" tag comes back as the second argument of the callback.
		onGameThread(() -> ClientFileDownload.GetJsonDataFromURLASY(StubServer.httpUrl() + "/game/notice", "notice",
				"{\"lang\":\"vi\"}"));
		drain();
		assertEquals("OnGetJsonDataCallBack(\"{\"lang\":\"vi\",\"title\":\"Bao tri\","
				+ "\"text\":\"May chu khoi dong lai luc 02:00.\"}\", \"notice\")\n", engine());

		// Refused posts report nothing.
		mark();
		// The posts with "{}" and "not json" are refused, so the engine text stays empty.
		onGameThread(() -> ClientFileDownload.GetSameGameInfo(StubServer.httpUrl() + "/game/samegame", "{}"));
		onGameThread(() -> ClientFileDownload.GetJsonDataFromURLASY(StubServer.httpUrl() + "/game/notice", "notice",
				"not json"));
		drain();
		assertEquals("", engine());
	}
}
