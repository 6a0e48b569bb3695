/*
 * Describes the whole app configuration as one JSON object read by Moshi. base and setting have no
 * defaults and cannot be null, while each plugin section is nullable and defaults to null, so a
 * missing section leaves that feature's settings absent. Sections have their own types;
 * BrowserPlugin, for example, is read by BrowserPluginJsonAdapter.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

/**
 * Parsing fails when base or setting is missing, because neither has a default.
 */
@JsonClass(generateAdapter = true)
data class ConfigStruct(

    val base: Base,
    val setting: Setting,
    val androidQuit: AndroidQuit? = null,
    val appBar: AppBarPlugin? = null,
    val statusBar: StatusBarPlugin? = null,
    val bottomTabBar: BottomTabBarPlugin? = null,
    val browser: BrowserPlugin? = null,
    val drawer: DrawerPlugin? = null,
    val floatingButton: FloatingButtonPlugin? = null,
    val introduction: IntroductionScreenPlugin? = null,
    val wechatShare: WechatSharePlugin? = null,
    val qqShare: QQSharePlugin? = null,
    val androidSign: AndroidSignPlugin? = null,
    val networkAlert: NetworkAlertPlugin? = null,
    val jpush: JpushPlugin? = null,
    val getui: GetuiPlugin? = null,
    val pullRefresh: PullRefreshPlugin? = null,
    val loadingAnimation: LoadingAnimationPlugin? = null,
    val longClick: LongClickPlugin? = null,
    val scan: ScanPlugin? = null,
    val androidUpdate: AndroidUpdatePlugin? = null,
    val injectCode: InjectCodePlugin? = null,
    val injectStyle: InjectStylePlugin? = null,
    val x5: X5Plugin? = null,
    val adScreen: AdScreenPlugin? = null
)
