/*
 * Holds the app's built-in configuration as one JSON text, which AppState parses with Moshi into
 * ConfigStruct.
 */
package app.action

/**
 * Its sections cover base app info, third-party setting keys, browser, app bar, status bar, pull
 * refresh, loading animation, long-click actions and x5. The statusBar foregroundColor string is
 * read through the StatusBarForegroundColor enum adapter. The loadingAnimation style names a
 * LoadingAnimationStyle constant, and the six longClick flags have the same names as the six
 * LongClickAction constants.
 */
val configJson = """{
	"base": {
		"appName": "疯狂挖客",
		"siteUrl": "http://www.shop.example/",
		"platform": "android",
		"orientation": "portrait",
		"versionType": "custom",
		"version": "2.1.2",
		"buildNumber": "1",
		"bundleType": "default",
		"bundleId": "com.example.HFXVHSAVD",
		"appIcon": "https://files.example/packicon-Fs6pneqItj9H4GMby2MbaW_QKch41RXorTmLTHe.png",
		"appIconBackground": "",
		"launchScreen": "https://files.example/packicon-FgJwGbiBhi16dorXhrLllLiwFzOS1RXorZax81a.png",
		"launchScreenMilliseconds": 3000,
		"appKey": "YOUR_APP_KEY",
		"apiPrefix": "https://api.example/api"
	},
	"setting": {
		"wechatAppID": "",
		"qqAppID": "",
		"jpushAppKey": "",
		"getuiAppID": "",
		"getuiAppKey": "",
		"getuiAppSecret": ""
	},
	"browser": {
		"autoClearCache": true
	},
	"appBar": {
		"show": true,
		"title": "疯狂挖客",
		"useDefaultColor": false,
		"backgroundColor": "#ff242121",
		"foregroundColor": "#ffffffff",
		"leftActions": [
			{
				"type": "home",
				"url": ""
			}
		],
		"rightActions": [
			{
				"type": "reload",
				"url": ""
			}
		]
	},
	"statusBar": {
		"show": true,
		"useDefaultColor": false,
		"backgroundColor": "#ff242121",
		"foregroundColor": "light"
	},
	"androidSign": {
		"stub": "nothing"
	},
	"pullRefresh": {
		"enable": true
	},
	"loadingAnimation": {
		"enable": true,
		"style": "horizontal",
		"foregroundColor": "#ff242121"
	},
	"longClick": {
		"linkOpenInBrowser": false,
		"linkCopyUrl": false,
		"imageCopyUrl": false,
		"imageViewBig": false,
		"imageStore": true,
		"imageRecognizeQrCode": false
	},
	"x5": {
		"enable": true
	}
}"""
