// Stand-in game server for the app's tests and start command (not the real game server).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Generated content: solid placeholder PNGs, a short silent WAV, plain HTML pages and the game zips. */
final class Placeholders {
	private Placeholders() {
	}

	// Bright colours for pictures and symbols, dark ones for backgrounds so text on them stays readable.
	private static final int[] BRIGHT = {0xE53935, 0xFDD835, 0x43A047, 0x1E88E5, 0x8E24AA, 0xFB8C00, 0x00ACC1, 0xD81B60, 0x7CB342, 0x6D4C41};
	private static final int[] DARK = {0x1A237E, 0x004D40, 0x311B92, 0x263238, 0x3E2723};

	/** A 32x32 placeholder for an image name: one solid colour, or a coloured border only for frames and overlays. */
	static byte[] png(String name) {
		String n = name.toLowerCase();
		int h = n.hashCode() & 0x7fffffff;
		boolean dark = n.contains("background") || n.contains("bg") || n.contains("bkg") || n.contains("splash");
		boolean hollow = n.contains("frame") || n.contains("overlay");
		int rgb = dark ? DARK[h % DARK.length] : BRIGHT[h % BRIGHT.length];
		return png(32, 32, rgb, hollow);
	}

	static byte[] png(int w, int h, int rgb, boolean hollow) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0); // filter: none
			for (int x = 0; x < w; x++) {
				boolean border = x < 3 || y < 3 || x >= w - 3 || y >= h - 3;
				raw.write(rgb >> 16 & 255);
				raw.write(rgb >> 8 & 255);
				raw.write(rgb & 255);
				raw.write(hollow && !border ? 0 : 255);
			}
		}
		try {
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(idat);
			z.write(raw.toByteArray());
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
			chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 6, 0, 0, 0});
			chunk(out, "IDAT", idat.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(intBytes(data.length));
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(intBytes((int) crc.getValue()));
	}

	private static byte[] intBytes(int v) {
		return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
	}

	/** A valid 0.1 s silent WAV (8 kHz, 8 bit, mono); served for the .aac names, which players sniff by content. */
	static byte[] wav() {
		int n = 800;
		byte[] b = new byte[44 + n];
		String[] tags = {"RIFF", "WAVE", "fmt ", "data"};
		int[] at = {0, 8, 12, 36};
		for (int i = 0; i < 4; i++) System.arraycopy(tags[i].getBytes(StandardCharsets.US_ASCII), 0, b, at[i], 4);
		le(b, 4, 36 + n);
		le(b, 16, 16);
		le(b, 20, 1 | 1 << 16); // PCM, mono
		le(b, 24, 8000);
		le(b, 28, 8000);
		le(b, 32, 1 | 8 << 16); // block align 1, 8 bits
		le(b, 40, n);
		for (int i = 44; i < b.length; i++) b[i] = (byte) 128;
		return b;
	}

	private static void le(byte[] b, int at, int v) {
		for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >>> (8 * i));
	}

	static byte[] html(String title) {
		return ("<html><head><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>Stand-in page served by the test server.</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** The game zip: directory entries first, an icon per reel symbol, the machine art, the bonus game and sounds. */
	static byte[] gameZip(String id, String[] reels) {
		TreeSet<Character> symbols = new TreeSet<>();
		for (String r : reels) for (char c : r.toCharArray()) symbols.add(c);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			String p = id + "/";
			dir(zip, p);
			dir(zip, p + "icons/");
			int i = 0;
			for (char c : symbols) file(zip, p + "icons/" + c + ".png", png(64, 64, BRIGHT[i++ % BRIGHT.length], false));
			for (String n : new String[]{"background", "slot_bkg", "frame", "title"}) file(zip, p + n + ".png", png(n));
			dir(zip, p + "bonus/");
			file(zip, p + "bonus/bg.png", png("bonus/bg"));
			file(zip, p + "bonus/win.png", png("bonus/win_bg"));
			StringBuilder positions = new StringBuilder("font=24,ffffff\n");
			for (int n = 1; n <= 8; n++) {
				file(zip, p + "bonus/" + n + ".png", png(64, 64, 0xFDD835, false));
				file(zip, p + "bonus/" + n + "_1.png", png(64, 64, 0x43A047, false));
				file(zip, p + "bonus/" + n + "_zero.png", png(64, 64, 0x757575, false));
				int x = 150 + (n - 1) % 4 * 250, y = n <= 4 ? 150 : 400;
				positions.append(n).append('=').append("200,200,").append(x).append(',').append(y).append(',')
						.append(x).append(',').append(y).append('\n');
			}
			file(zip, p + "bonus/positions.txt", positions.toString().getBytes(StandardCharsets.US_ASCII));
			dir(zip, p + "sounds/");
			for (String s : new String[]{"intro", "zero", "one"}) file(zip, p + "sounds/" + s + ".aac", wav());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	private static void dir(ZipOutputStream zip, String name) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.closeEntry();
	}

	private static void file(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}
}
