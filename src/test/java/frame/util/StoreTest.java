package frame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Test
	public void prefsStoreReturnsWhatWasPut() {
		PrefsStore.putString("name", "Li");
		PrefsStore.putInt("count", 3);
		PrefsStore.putLong("time", 1234567890123L);
		PrefsStore.putBoolean("shown", true);
		assertEquals("Li", PrefsStore.getString("name"));
		assertEquals(3, PrefsStore.getInt("count"));
		assertEquals(1234567890123L, PrefsStore.getLong("time"));
		assertTrue(PrefsStore.getBoolean("shown"));
		PrefsStore.remove("name");
		assertNull(PrefsStore.getString("name"));
	}

	@Test
	public void jsonParserReturnsTheSavedObjectUntilRemoved() {
		ConcurrentHashMap<String, Object> state = new ConcurrentHashMap<String, Object>();
		state.put("read", Boolean.TRUE);
		state.put("count", 2);
		JsonParser.save("state/1", state);
		JsonParser.put("title", "Hello");

		ConcurrentHashMap<String, Object> loaded = new JsonParser<ConcurrentHashMap<String, Object>>().read("state/1");
		assertEquals(state, loaded);
		assertEquals("Hello", new JsonParser<String>().load("title"));

		JsonParser.remove("state/1");
		assertNull(new JsonParser<ConcurrentHashMap<String, Object>>().load("state/1"));
	}
}
