/*
 * Tests CompressPicture's reading and JPEG writing on files in a JUnit temporary folder, which is
 * removed after each test. PNG files of known sizes check that pictures are read whole or
 * downsampled, and how the two target-size variants pick their factor. A detailed bitmap checks
 * that a lower JPEG quality gives a smaller file. It also checks that writing into a missing
 * folder creates nothing.
 */
package cw.cex.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CompressPictureTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/** 有细节的图，JPEG 质量才看得出差别 */
	private Bitmap picture(int width, int height) {
		// x and y are mixed by multiplying and xor into a noisy picture; a flat picture would
		// compress to nearly the same size at any quality.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				bitmap.setPixel(x, y, 0xff000000 | (int) ((x * 2654435761L ^ y * 40503L) & 0xffffff));
			}
		}
		return bitmap;
	}

	private String png(int width, int height) throws IOException {
		File file = mFolder.newFile(width + "x" + height + ".png");
		FileOutputStream out = new FileOutputStream(file);
		// A blank bitmap is enough here, since the reading tests only look at dimensions.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	@Test
	public void readsAFileWholeOrScaledDown() throws IOException {
		String path = png(400, 300);
		assertEquals(400, CompressPicture.getBitmap(path).getWidth());
		// A sample factor of 2 halves the width, 400 to 200.
		assertEquals(200, CompressPicture.getBitmap(path, 2).getWidth());
		// 取宽高比例中较小的 400/100 与 300/150
		assertEquals(200, CompressPicture.getBitmap(path, 100, 150).getWidth());
		// 两个比例都大于 1 时按较大的比例向上取整缩小：1.5 取 2
		assertEquals(150, CompressPicture.getBitmap2(png(300, 300), 200, 200).getWidth());
	}

	@Test
	public void writesJpegAtTheGivenQuality() throws IOException {
		byte[] bytes = CompressPicture.Bitmap2Bytes(picture(200, 200));
		File low = new File(mFolder.getRoot(), "low.jpg");
		File high = new File(mFolder.getRoot(), "high.jpg");
		// The same bytes are written twice, at quality 10 and at quality 100, so only the quality
		// differs between the two files.
		CompressPicture.Bytes2jpg(bytes, low.getPath(), 720, 1028, 10, RuntimeEnvironment.getApplication());
		CompressPicture.Bytes2jpg(bytes, high.getPath(), 720, 1028, 100, RuntimeEnvironment.getApplication());
		// The low-quality file must still decode at the source width, 200.
		assertEquals(200, CompressPicture.getBitmap(low.getPath()).getWidth());
		// A lower quality must give a strictly smaller file.
		assertTrue(low.length() < high.length());
		// 目录不存在时只上报错误
		File lost = new File(mFolder.getRoot(), "no/such.jpg");
		CompressPicture.Bytes2jpg(bytes, lost.getPath(), 720, 1028, 90, RuntimeEnvironment.getApplication());
		// The call must return normally and leave no file behind.
		assertFalse(lost.exists());
	}
}
