/*
 * Holds process-wide settings read from SettingsStore: two server base URLs, a URL scheme
 * whitelist, four page scripts and four boolean switches. loadConfig parses stored JSON arrays and
 * strings and overwrites the static fields. getServerUrl and getSpeedServerUrl run it lazily on
 * first use under the class lock. The boolean getters and isSchemeAllowed just read whatever the
 * last load left, so before any load they return the field defaults, and isSchemeAllowed returns
 * false because the whitelist is still empty.
 */
package com.fenneLin.b;

import android.net.Uri;

import com.fenneLin.utils.TextUtils2;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

public class ServerConfig 
{
	/**
	 * Filled only by loadConfig from the stored "schemewhitelist" array.
	 */
	private static Set<String> schemeWhitelist=new HashSet<String>();
	public static boolean isSchemeAllowed(String url){
		//判断地址是否合法
		try {
			Uri uri = Uri.parse(url);
			String scheme=uri.getScheme();
			return schemeWhitelist.contains(scheme);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Default script, replaced by loadConfig when a non-empty "queryiframejs" is stored. It
	 * gathers the bounding rectangle and data attributes of every element with class
	 * ibk-container. It then passes them as JSON, together with the scrollHeight of the first
	 * scroll-content element, to window.Client.getIframes.
	 */
	public static String queryIframeJs="var Helper = (function () {\n        var CONTAINER_NAME = '.ibk-container';\n        return {\n          _queryElRects: function (selector) {\n            var ads = document.querySelectorAll(selector);\n            var results = [];\n            for (var i = 0; i < ads.length; i++) {\n              var el = ads[i];\n              var rect=el.getBoundingClientRect();\n              var rectObj={\n                width:rect.width,\n                height:rect.height,\n                top:rect.top,\n                right:rect.right,\n                bottom:rect.bottom,\n                left:rect.left\n              };\n              results.push({\n                rect:rectObj,\n                params:el.dataset\n              });\n            }\n            return results;\n          },\n          queryIBKAdContainer: function () {\n            return this._queryElRects(CONTAINER_NAME);\n          },\n          postToClient: function (rects) {\n            try {\n              var jsonStr = JSON.stringify(rects);\n              console.log(rects);\n              window.Client.getIframes(jsonStr, document.getElementsByClassName('scroll-content')[0].scrollHeight);\n            } catch (e) {\n              console.error(e);\n            }\n          },\n          run: function () {\n            var results = this.queryIBKAdContainer();\n            this.postToClient(results);\n          }\n        }\n      })();\nHelper.run();";
	/**
	 * Collects the href and bounding rectangle of every anchor on the page and sends them as a
	 * JSON array to window.Client.getHrefs, only if window.Client exists.
	 */
	public static String queryHrefJs="var Helper=(function(){\n    return {\n      queryAllLinkAndPos:function(){\n        var $links=document.querySelectorAll('a');\n        var links=[].slice.call($links);\n        return links.map(function($linkEl){\n          var rect=$linkEl.getBoundingClientRect();\n          var rectObj={\n            width:rect.width,\n            height:rect.height,\n            top:rect.top,\n            right:rect.right,\n            bottom:rect.bottom,\n            left:rect.left\n          };\n          return {\n            href:$linkEl.getAttribute('href'),\n            pos:rectObj\n          };\n        });\n      },\n      sendToClient:function(links){\n        links=links||[];\n        window.Client&&window.Client.getHrefs(JSON.stringify(links));\n      }\n    }\n  })();\n  var results=Helper.queryAllLinkAndPos();\n  Helper.sendToClient(results);";
	/**
	 * Reports to window.Client.isIBK whether any ibk-container element exists, as a boolean.
	 */
	public static String queryIbkJs="window.Client&&window.Client.isIBK(!!document.querySelector('.ibk-container'));";
	/**
	 * Format template: %s stands for the vertical offset passed to scrollTo on the first
	 * scroll-content element.
	 */
	public static String adScrollJs="document.getElementsByClassName('scroll-content')[0].scrollTo(0, %s);";
	/**
	 * Picked at random from the stored list on each load; never null after loadConfig because of
	 * the fallback below.
	 */
	private static String serverUrl;
	private static String speedServerUrl;
	/**
	 * These defaults apply until loadConfig runs, and loadConfig uses the same defaults when a key
	 * is absent.
	 */
	private static boolean proxyControl=true;
	private static boolean adCoinTask=false;
	private static boolean fullWebClear=false;
	private static boolean debugControl=true;
	public static void loadConfig(){
		String[] serverIps = null;
		String[] serverOptIps = null;
		String queryiframejs = null;
		String queryhrefjs = null;
		String queryibkjs = null;
		String adscrollTop = null;
		try {
			String jsonStr = SettingsStore.getString("server_ips", "[]");
			JSONArray jsonArray = new JSONArray(jsonStr);
			if (jsonArray.length()>0) {
				serverIps = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					String item = jsonArray.getString(i);
					if (!item.startsWith("http")) {
						item = "https://"+item;
					}
					serverIps[i] = item;
				}
			}
			jsonStr = SettingsStore.getString("server_opt_ips", "[]");
			jsonArray = new JSONArray(jsonStr);
			if (jsonArray.length()>0) {
				serverOptIps = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					String item = jsonArray.getString(i);
					if (!item.startsWith("http")) {
						item = "https://"+item;
					}
					serverOptIps[i] = item;
				}
			}
			// Cleared before reading so entries dropped from the stored list do not survive a
			// reload.
			schemeWhitelist.clear();
			jsonStr = SettingsStore.getString("schemewhitelist", "[]");
			jsonArray = new JSONArray(jsonStr);
			if (jsonArray.length()>0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					String item = jsonArray.getString(i);
					schemeWhitelist.add(item);
				}
			}
			queryiframejs=SettingsStore.getString("queryiframejs",null);
			queryhrefjs=SettingsStore.getString("queryhrefjs",null);
			queryibkjs=SettingsStore.getString("queryibkjs",null);
			adscrollTop=SettingsStore.getString("adscrolljs",null);
			proxyControl=SettingsStore.getBoolean("proxyControl",true);
			debugControl=SettingsStore.getBoolean("debugControl",true);
			adCoinTask=SettingsStore.getBoolean("adCoinTask",false);
			fullWebClear=SettingsStore.getBoolean("fullWebClear",false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Scripts are replaced only by non-empty stored values, so a missing or blank key keeps
		// the current script.
		if (TextUtils2.isNotEmpty(queryiframejs))
			queryIframeJs=queryiframejs;
		if (TextUtils2.isNotEmpty(queryhrefjs))
			queryHrefJs=queryhrefjs;
		if (TextUtils2.isNotEmpty(queryibkjs))
			queryIbkJs=queryibkjs;
		if (TextUtils2.isNotEmpty(adscrollTop))
			adScrollJs=adscrollTop;
		// A missing or empty list falls back to a single built-in address.
		if (serverIps == null || serverIps.length <= 0) {
			serverIps = new String[]{"https://sdk.server.example"};
		}
		// Math.random is in [0,1); scaled and truncated it gives an index from 0 to length-1. With
		// 3 entries, 0.7 gives 2.1, which becomes index 2.
		int nindex = (int)(Math.random()*serverIps.length);
		serverUrl = serverIps[nindex];
		if (serverOptIps == null || serverOptIps.length <= 0) {
			serverOptIps = new String[]{"https://speed.server.example"};
		}
		nindex = (int)(Math.random()*serverOptIps.length);
		speedServerUrl = serverOptIps[nindex];
	}

	/**
	 * loadConfig sets both URLs, so the first call to either getter loads everything. The null
	 * re-check inside the lock stops a second thread from loading again.
	 */
	public static String getServerUrl() {
		if (serverUrl == null) {
			synchronized (ServerConfig.class) {
				if (serverUrl == null)
					loadConfig();
			}
		}
		return serverUrl;
	}

	public static String getSpeedServerUrl() {
		if (speedServerUrl == null) {
			synchronized (ServerConfig.class) {
				if (speedServerUrl == null)
					loadConfig();
			}
		}
		return speedServerUrl;
	}
	public static boolean isProxyControl() {
		return proxyControl;
	}
	public static boolean isDebugControl() {
		return debugControl;
	}

	public static boolean isAdCoinTask() {
		return adCoinTask;
	}

	public static boolean isFullWebClear() {
		return fullWebClear;
	}
}
