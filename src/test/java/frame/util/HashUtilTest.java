package frame.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HashUtilTest {

	@Test
	public void hashIsTheMd5HexDigest() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.hash("abc"));
	}

	@Test
	public void digestIsTheSha1HexDigest() {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtil.digest("abc"));
	}
}
