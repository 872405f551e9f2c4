package cn.pelderix.meetoftuhao.json;

import static org.junit.Assert.assertEquals;

import cn.pelderix.meetoftuhao.bean.User;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonBeanParserTest {

	// Every key of the app is blanked to "", so each field reads the one "" value.
	@Test
	public void userListFillsOneUserPerElement() throws Exception {
		JSONObject response = new JSONObject().put("", new JSONArray()
				.put(new JSONObject().put("", "Ann"))
				.put(new JSONObject().put("", "Bob")));
		Vector<User> users = JsonBeanParser.parseUserList2(response);
		assertEquals(2, users.size());
		assertEquals("Ann", users.get(0).getNickname());
		assertEquals("Bob", users.get(1).getCity());
	}

	@Test
	public void userFromDataObjectOrFromTheResponseItself() throws Exception {
		assertEquals(Long.valueOf(42), JsonBeanParser.parseUser2(
				new JSONObject().put("", new JSONObject().put("", 42))).getId());
		assertEquals(Long.valueOf(7), JsonBeanParser.parseUser2(new JSONObject().put("", 7)).getId());
	}
}
