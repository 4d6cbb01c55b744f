package dorladex.goldencat;

import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.rules.ExternalResource;

import contentserver.ContentServer;

/**
 * The content server stand-in, on port 80 of this machine, serving a data folder that the test
 * fills: comics by id and covers archives by quality.
 */
final class Server extends ExternalResource {

	File data;
	ContentServer server;

	@Override
	protected void before() throws Exception {
		data = Files.createTempDirectory("content").toFile();
		server = ContentServer.start(data, 80);
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Serves a comic of four pages under that id. */
	File comic(int comicId) throws Exception {
		return Fixtures.cbz(new File(data, "comics/" + comicId + ".cbz"), new int[] { 300, 450, Color.RED },
				new int[] { 300, 450, Color.GREEN }, new int[] { 300, 450, Color.BLUE }, new int[] { 300, 450, Color.YELLOW });
	}

	/** Serves a comic of one page and a stored padding of that many random bytes, whose transfer takes a while. */
	File comic(int comicId, int paddingBytes) throws Exception {
		File file = new File(data, "comics/" + comicId + ".cbz");
		file.getParentFile().mkdirs();
		byte[] padding = new byte[paddingBytes];
		new Random(comicId).nextBytes(padding);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.setLevel(Deflater.NO_COMPRESSION);
			zip.putNextEntry(new ZipEntry("page01.png"));
			zip.write(Fixtures.page(300, 450, Color.RED));
			zip.putNextEntry(new ZipEntry("padding.bin"));
			zip.write(padding);
		}
		return file;
	}

	/** Serves a covers archive of that quality with a cover for each comic. */
	void covers(int quality, int... comicIds) throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data, "covers-" + quality + ".zip")))) {
			for (int id : comicIds) {
				zip.putNextEntry(new ZipEntry("thumbs/comic/" + id + ".jpg"));
				zip.write(Fixtures.page(60, 90, Color.MAGENTA));
				zip.closeEntry();
			}
		}
	}
}
