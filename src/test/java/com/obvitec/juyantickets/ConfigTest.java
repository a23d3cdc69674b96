/*
 * Checks that ConfigProvider answers, for every element nested under the apiurl, weburl and
 * apkmessage groups of the bundled config.xml asset, that element's own text. It also pins which
 * keys exist and their order.
 */
package com.obvitec.juyantickets;

import static org.junit.Assert.assertEquals;

import com.obvitec.juyantickets.kit.ConfigProvider;
import com.obvitec.juyantickets.kit.MyApplication;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
	// Application, config and stored data: at start every key of the shipped config answers its text.
	@Test
	public void startLoadsEveryConfigKey() throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(MyApplication.getInstance().getAssets().open("config.xml")).getDocumentElement();
		StringBuilder keys = new StringBuilder();
		for (String group : new String[] { "apiurl", "weburl", "apkmessage" }) {
			// The first element of each group tag is taken, and the * wildcard gives every element
			// below it in document order.
			NodeList list = ((Element) root.getElementsByTagName(group).item(0)).getElementsByTagName("*");
			for (int i = 0; i < list.getLength(); i++) {
				String key = list.item(i).getNodeName();
				keys.append(' ').append(key);
				// The key is the assertion message, so a failing entry is named.
				assertEquals(key, list.item(i).getTextContent(), ConfigProvider.getConfigUrl(key));
			}
		}
		// Each key was appended after a space, hence the leading space; any added, removed or
		// reordered entry changes this string.
		assertEquals(" config signin quicklogin sendcode qrcode ticketsinfo signout logindelay messages avatar"
				+ " maindomain recommend my setting reg retrievepwd setpwd showseatdetails startuppage"
				+ " scrolltime showseattype versioncode versionname apkurl updatecontent", keys.toString());
	}
}
