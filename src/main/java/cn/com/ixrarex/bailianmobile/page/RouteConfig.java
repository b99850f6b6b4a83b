/*
 * Reads a plist-style XML asset into route entries, each with a page id, a type and a path, and
 * looks them up by id. The constructor opens the asset and parses it at once, so lookups work as
 * soon as it returns. getSections turns the parsed ids, in file order, into a small JSON object.
 */
package cn.com.ixrarex.bailianmobile.page;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RouteConfig {
	
	private ArrayList<RouteConfigEntry> mConfig = null;
	private XmlPullParser mParser;
	
	public class RouteConfigEntry {
		String id = null;
		String type = null;  // native or pagecontainer
		String path = null;  // If type is native, it's the class name, 
		                     // if type is pagecontainer, it's the page URL
	}
	
	public RouteConfig(String path, Context context) 
			throws IOException, XmlPullParserException {
		
		if (context == null)
			throw new IllegalArgumentException("context is empty!");
		
		InputStream input 
			= context.getAssets().open(path);
		
		mParser = Xml.newPullParser();
		mParser.setInput(input, "utf-8");
		
		mConfig = parse();
	}

	public RouteConfigEntry getConfigForPage(String id) {
		for (RouteConfigEntry entry : mConfig) {
			// Linear search where the first match wins, so a duplicate id later in the file is
			// never returned. Stored ids are non-null because validateEntry checks them.
			if (entry.id.equals(id)) {
				return entry;
			}
		}
		
		return null;
	}
	
	private ArrayList<RouteConfigEntry> parse() 
			throws XmlPullParserException, IOException {
		ArrayList<RouteConfigEntry> result = null;
		RouteConfigEntry entry = null;
		String curVal = null;
		String curKey = null;
		
		// The first key seen while no entry is open becomes the page id. Later keys name the field
		// that the next string fills. Example:
		// <key>Main</key><dict><key>type</key><string>native</string><key>path</key><string>MainPage</string></dict>
		// gives id Main, type native, path MainPage.
		int eventType = mParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				result = new ArrayList<RouteConfigEntry>();
				break;
			case XmlPullParser.START_TAG: 
				if (mParser.getName().equals("key")) {	
					String key = mParser.nextText();
					// The first key of an entry is its page id
					if (entry == null) {
						entry = new RouteConfigEntry();
						entry.id = key;
					} else {
						curKey = key;
					}
				} else if (mParser.getName().equals("dict") && entry != null) {
				} else if (mParser.getName().equals("string") && entry != null) {
					curVal = mParser.nextText();
					// A string must follow a key here; strings under keys other than type or path
					// are read and dropped.
					if (curKey.equals("type")) {
						entry.type = curVal;
					} else if (curKey.equals("path")) {
						entry.path = curVal;
					}
					
					curVal = curKey = null;
				}
				
				mParser.next();
				break;
			case XmlPullParser.END_TAG:
				if (mParser.getName().equals("dict") && entry != null
						&& result != null) {
					// An entry lacking id, type or path is not added and stays open, so the next
					// key fills it as a field instead of starting a new entry.
					if (validateEntry(entry)) {
						result.add(entry);
						entry = null;
					}
				}
				break;
			default:
				break;
			}
			
			eventType = mParser.next();
		}
		
		return result;
	}
	
	private boolean validateEntry(RouteConfigEntry entry) {
		boolean result = false;
		
		if (entry != null && entry.id != null && entry.type != null
				&& entry.path != null) {
			result = true;
		}
		
		return result;
	}
	
	public String getSections() {
		String result = null;
		
		if (mConfig == null || mConfig.size() == 0)
			return null;
		
		StringBuilder builder = new StringBuilder(
				"{\"sections\":[");
		Iterator<RouteConfigEntry> iter = mConfig.iterator();
		RouteConfigEntry entry = null;
		while (iter.hasNext()) {
			entry = iter.next();
			builder.append(String.format("\"%s\",", entry.id));
		}
		
		// Removes the trailing comma; the size check above guarantees at least one id. Example:
		// ids Main and Guide give {"sections":["Main","Guide"]}.
		builder.deleteCharAt(builder.length() - 1);
		builder.append("]}");
		
		result = builder.toString();
		return result;
	}
}
