/*
 * Parses the XML text from InitConfigDao and stores its values in the preferences file named by
 * AppConstants.APP_WEB_CONFIG, then serves those values by key. initApiUrl finds the first element
 * for each of three section tags and writes every descendant element's name and text into one
 * editor. It commits once and returns true only when every step succeeded. getConfigUrl reads a
 * value back and returns an empty string when the tag is null or empty, the key is missing or the
 * read fails. Both static methods take their context from MyApplication on every call.
 */
package com.obvitec.juyantickets.kit;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvitec.juyantickets.custom.InitConfigDao;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 配置接口：api接口地址
 */
public class ConfigProvider {

	private static Context mContext;
	private OnChangeListener mListener;

	/**
	 * Keys are the element names inside each section that initApiUrl wrote, not the section tag
	 * names.
	 */
	public static String getConfigUrl(String tag) {
		String configUrl = "";
		if (tag != null && !tag.equals("")) {
			try {
				mContext = MyApplication.getInstance();
				SharedPreferences sp = mContext.getSharedPreferences(
						AppConstants.APP_WEB_CONFIG, mContext.MODE_PRIVATE);
				configUrl = sp.getString(tag, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return configUrl;
	}

	/*
	 * 初始化api地址
	 */
	public static boolean initApiUrl() {
		boolean flag = false;
		mContext = MyApplication.getInstance();
		SharedPreferences sp = mContext.getSharedPreferences(
				AppConstants.APP_WEB_CONFIG, mContext.MODE_PRIVATE);
		// All three sections share one editor, and nothing is saved unless the commit below is
		// reached. Any exception before it skips the commit and leaves the result false.
		SharedPreferences.Editor editor = sp.edit();
		try {
			Element root = getUrlConfigRootElement();

			NodeList apiUrlNode = getUrlConfigListByTagName(root, AppConstants.APK_CONFIG_APIURL);
			NodeList webUrlNode = getUrlConfigListByTagName(root, AppConstants.APK_CONFIG_WEBURL);
			NodeList apkMessageNode = getUrlConfigListByTagName(root, AppConstants.APK_CONFIG_APKMESSAGE);

			putElementValueToEditor(editor, apiUrlNode);
			putElementValueToEditor(editor, webUrlNode);
			putElementValueToEditor(editor, apkMessageNode);

			editor.commit();
			flag = true;
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 初始化参数 获取根目录对象
	 * 
	 * @return
	 * @throws Exception
	 */
	private static Element getUrlConfigRootElement() throws Exception {
		// The whole config text is encoded as UTF-8 and parsed into a DOM. Parse errors propagate
		// to initApiUrl, which catches them.
		String str = new InitConfigDao().getConfig();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = factory.newDocumentBuilder();
		ByteArrayInputStream bais = new ByteArrayInputStream(
				str.getBytes("utf-8"));
		Document document = db.parse(bais);
		return document.getDocumentElement();
	}

	/**
	 * 通过标签名称获取List
	 * 
	 * @param rootElement
	 * @param tagName
	 * @return
	 */
	private static NodeList getUrlConfigListByTagName(Element rootElement,
			String tagName) {
		// Only the first element with this tag anywhere under the root is used. If there is none,
		// item(0) is null and the call below throws, which initApiUrl catches.
		Element mElement = (Element) rootElement.getElementsByTagName(tagName)
				.item(0);
		// The wildcard query returns every descendant element in document order, not only direct
		// children, so nested elements are written too.
		NodeList protocol_nodelist = mElement.getElementsByTagNameNS("*", "*");
		return protocol_nodelist;
	}

	/**
	 * 获取信息Put到editor
	 * 
	 * @param editor
	 * @param protocol_nodelist
	 */
	private static void putElementValueToEditor(SharedPreferences.Editor editor,
			NodeList protocol_nodelist) {
		if (protocol_nodelist.getLength() > 0) {
			for (int i = 0; i < protocol_nodelist.getLength(); i++) {
				Element ee = (Element) protocol_nodelist.item(i);
				String name = ee.getNodeName();
				// Elements with no children are skipped. Otherwise the first child's value is
				// stored, so <host>abc</host> becomes key "host" with value "abc". A repeated name
				// overwrites the earlier value in the editor.
				if (ee.hasChildNodes()) {
					String value = ee.getFirstChild().getNodeValue();
					editor.putString(name, value);
				}
			}
		}
	}

	public void setOnChangeListener(OnChangeListener pListener) {
		this.mListener = pListener;
	}

	/**
	 * Callback with no arguments that a caller can register through setOnChangeListener.
	 */
	public interface OnChangeListener {
		void onChange();
	}
}
