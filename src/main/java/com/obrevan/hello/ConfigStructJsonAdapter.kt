/*
 * Converts ConfigStruct to and from JSON objects through Moshi. Each of the twenty-five JSON
 * properties has its own adapter, built once from the Moshi instance in the constructor. Reading
 * walks the object's names and matches each one by index against a fixed name table. It fills
 * local variables and per-field presence flags, builds the result from the two required
 * properties, then overlays only the optional properties that actually appeared. Writing emits all
 * twenty-five names in the same order as the name table, and every field of the class is
 * read-only, so each read keeps its progress in locals.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Takes the Moshi instance only to build the sub-adapters below. It is not kept as a field, so
 * adapters for other types cannot be obtained from it later.
 */
class ConfigStructJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConfigStruct>() {
    /**
     * Index order matters: selectName returns a name's position in this table, and the when
     * branches in fromJson are numbered to match. Inserting or reordering a name without
     * renumbering the branches sends values to the wrong property; for example "drawer" is
     * position 7 and lands in branch 7.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("base", "setting",
            "androidQuit", "appBar", "statusBar", "bottomTabBar", "browser", "drawer",
            "floatingButton", "introduction", "wechatShare", "qqShare", "androidSign",
            "networkAlert", "jpush", "getui", "pullRefresh", "loadingAnimation", "longClick",
            "scan", "androidUpdate", "injectCode", "injectStyle", "x5", "adScreen")

    /**
     * Adapter for the required base property. fromJson still checks what it returns and turns a
     * JSON null into a JsonDataException that carries the reader path.
     */
    private val baseAdapter: JsonAdapter<Base> = moshi.adapter(Base::class.java, emptySet(),
            "base")

    /**
     * Same contract as baseAdapter, applied to the required setting property.
     */
    private val settingAdapter: JsonAdapter<Setting> = moshi.adapter(Setting::class.java,
            emptySet(), "setting")

    /**
     * The remaining twenty-three adapters are typed nullable, so fromJson stores a decoded null
     * for any plugin key without raising an error of its own.
     */
    private val nullableAndroidQuitAdapter: JsonAdapter<AndroidQuit?> =
            moshi.adapter(AndroidQuit::class.java, emptySet(), "androidQuit")

    private val nullableAppBarPluginAdapter: JsonAdapter<AppBarPlugin?> =
            moshi.adapter(AppBarPlugin::class.java, emptySet(), "appBar")

    private val nullableStatusBarPluginAdapter: JsonAdapter<StatusBarPlugin?> =
            moshi.adapter(StatusBarPlugin::class.java, emptySet(), "statusBar")

    private val nullableBottomTabBarPluginAdapter: JsonAdapter<BottomTabBarPlugin?> =
            moshi.adapter(BottomTabBarPlugin::class.java, emptySet(), "bottomTabBar")

    private val nullableBrowserPluginAdapter: JsonAdapter<BrowserPlugin?> =
            moshi.adapter(BrowserPlugin::class.java, emptySet(), "browser")

    private val nullableDrawerPluginAdapter: JsonAdapter<DrawerPlugin?> =
            moshi.adapter(DrawerPlugin::class.java, emptySet(), "drawer")

    private val nullableFloatingButtonPluginAdapter: JsonAdapter<FloatingButtonPlugin?> =
            moshi.adapter(FloatingButtonPlugin::class.java, emptySet(), "floatingButton")

    private val nullableIntroductionScreenPluginAdapter: JsonAdapter<IntroductionScreenPlugin?> =
            moshi.adapter(IntroductionScreenPlugin::class.java, emptySet(), "introduction")

    private val nullableWechatSharePluginAdapter: JsonAdapter<WechatSharePlugin?> =
            moshi.adapter(WechatSharePlugin::class.java, emptySet(), "wechatShare")

    private val nullableQQSharePluginAdapter: JsonAdapter<QQSharePlugin?> =
            moshi.adapter(QQSharePlugin::class.java, emptySet(), "qqShare")

    private val nullableAndroidSignPluginAdapter: JsonAdapter<AndroidSignPlugin?> =
            moshi.adapter(AndroidSignPlugin::class.java, emptySet(), "androidSign")

    private val nullableNetworkAlertPluginAdapter: JsonAdapter<NetworkAlertPlugin?> =
            moshi.adapter(NetworkAlertPlugin::class.java, emptySet(), "networkAlert")

    private val nullableJpushPluginAdapter: JsonAdapter<JpushPlugin?> =
            moshi.adapter(JpushPlugin::class.java, emptySet(), "jpush")

    private val nullableGetuiPluginAdapter: JsonAdapter<GetuiPlugin?> =
            moshi.adapter(GetuiPlugin::class.java, emptySet(), "getui")

    private val nullablePullRefreshPluginAdapter: JsonAdapter<PullRefreshPlugin?> =
            moshi.adapter(PullRefreshPlugin::class.java, emptySet(), "pullRefresh")

    private val nullableLoadingAnimationPluginAdapter: JsonAdapter<LoadingAnimationPlugin?> =
            moshi.adapter(LoadingAnimationPlugin::class.java, emptySet(), "loadingAnimation")

    private val nullableLongClickPluginAdapter: JsonAdapter<LongClickPlugin?> =
            moshi.adapter(LongClickPlugin::class.java, emptySet(), "longClick")

    private val nullableScanPluginAdapter: JsonAdapter<ScanPlugin?> =
            moshi.adapter(ScanPlugin::class.java, emptySet(), "scan")

    private val nullableAndroidUpdatePluginAdapter: JsonAdapter<AndroidUpdatePlugin?> =
            moshi.adapter(AndroidUpdatePlugin::class.java, emptySet(), "androidUpdate")

    private val nullableInjectCodePluginAdapter: JsonAdapter<InjectCodePlugin?> =
            moshi.adapter(InjectCodePlugin::class.java, emptySet(), "injectCode")

    private val nullableInjectStylePluginAdapter: JsonAdapter<InjectStylePlugin?> =
            moshi.adapter(InjectStylePlugin::class.java, emptySet(), "injectStyle")

    private val nullableX5PluginAdapter: JsonAdapter<X5Plugin?> =
            moshi.adapter(X5Plugin::class.java, emptySet(), "x5")

    private val nullableAdScreenPluginAdapter: JsonAdapter<AdScreenPlugin?> =
            moshi.adapter(AdScreenPlugin::class.java, emptySet(), "adScreen")

    /**
     * Reads exactly one JSON object and fails with JsonDataException when base or setting is
     * missing or null; every other property is optional. Exceptions thrown inside a sub-adapter
     * are not caught here, so they reach the caller and leave the reader partway through the
     * object.
     */
    override fun fromJson(reader: JsonReader): ConfigStruct {
        // Each local starts as null. For base and setting, null means not yet seen, but the plugin
        // locals cannot tell an absent key from an explicit null without the flags below.
        var base: Base? = null
        var setting: Setting? = null
        var androidQuit: AndroidQuit? = null
        var appBar: AppBarPlugin? = null
        var statusBar: StatusBarPlugin? = null
        var bottomTabBar: BottomTabBarPlugin? = null
        var browser: BrowserPlugin? = null
        var drawer: DrawerPlugin? = null
        var floatingButton: FloatingButtonPlugin? = null
        var introduction: IntroductionScreenPlugin? = null
        var wechatShare: WechatSharePlugin? = null
        var qqShare: QQSharePlugin? = null
        var androidSign: AndroidSignPlugin? = null
        var networkAlert: NetworkAlertPlugin? = null
        var jpush: JpushPlugin? = null
        var getui: GetuiPlugin? = null
        var pullRefresh: PullRefreshPlugin? = null
        var loadingAnimation: LoadingAnimationPlugin? = null
        var longClick: LongClickPlugin? = null
        var scan: ScanPlugin? = null
        var androidUpdate: AndroidUpdatePlugin? = null
        var injectCode: InjectCodePlugin? = null
        var injectStyle: InjectStylePlugin? = null
        var x5: X5Plugin? = null
        var adScreen: AdScreenPlugin? = null

        // Presence flags separate a key written as null from a missing key. With {"appBar": null}
        // the flag becomes true, and the result's appBar is null even if ConfigStruct's default is
        // not. With no appBar key the flag stays false and the default survives.
        var `androidQuit$set` = false
        var `appBar$set` = false
        var `statusBar$set` = false
        var `bottomTabBar$set` = false
        var `browser$set` = false
        var `drawer$set` = false
        var `floatingButton$set` = false
        var `introduction$set` = false
        var `wechatShare$set` = false
        var `qqShare$set` = false
        var `androidSign$set` = false
        var `networkAlert$set` = false
        var `jpush$set` = false
        var `getui$set` = false
        var `pullRefresh$set` = false
        var `loadingAnimation$set` = false
        var `longClick$set` = false
        var `scan$set` = false
        var `androidUpdate$set` = false
        var `injectCode$set` = false
        var `injectStyle$set` = false
        var `x5$set` = false
        var `adScreen$set` = false

        // Moshi's reader throws JsonDataException here when the next token does not open an
        // object, such as a top-level array or string.
        reader.beginObject()
        while (reader.hasNext()) {
            // When a name repeats, its branch runs again and the later value overwrites the
            // earlier one; the flag simply stays true.
            when (reader.selectName(options)) {
                // A base that is present but null is rejected at once, before the rest of the
                // object is read. The message reports the reader's current path.
                0 -> {
                    base = baseAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'base' was null at ${reader.path}")
                }
                1 -> {
                    setting = settingAdapter.fromJson(reader) ?:
                            throw JsonDataException("Non-null value 'setting' was null at ${reader.path}")
                }
                // Branches 2 through 24 all follow one pattern: decode with the nullable adapter,
                // then mark the key as seen even when the decoded value is null.
                2 -> {
                    androidQuit = nullableAndroidQuitAdapter.fromJson(reader)
                    `androidQuit$set` = true
                }
                3 -> {
                    appBar = nullableAppBarPluginAdapter.fromJson(reader)
                    `appBar$set` = true
                }
                4 -> {
                    statusBar = nullableStatusBarPluginAdapter.fromJson(reader)
                    `statusBar$set` = true
                }
                5 -> {
                    bottomTabBar = nullableBottomTabBarPluginAdapter.fromJson(reader)
                    `bottomTabBar$set` = true
                }
                6 -> {
                    browser = nullableBrowserPluginAdapter.fromJson(reader)
                    `browser$set` = true
                }
                7 -> {
                    drawer = nullableDrawerPluginAdapter.fromJson(reader)
                    `drawer$set` = true
                }
                8 -> {
                    floatingButton = nullableFloatingButtonPluginAdapter.fromJson(reader)
                    `floatingButton$set` = true
                }
                9 -> {
                    introduction = nullableIntroductionScreenPluginAdapter.fromJson(reader)
                    `introduction$set` = true
                }
                10 -> {
                    wechatShare = nullableWechatSharePluginAdapter.fromJson(reader)
                    `wechatShare$set` = true
                }
                11 -> {
                    qqShare = nullableQQSharePluginAdapter.fromJson(reader)
                    `qqShare$set` = true
                }
                12 -> {
                    androidSign = nullableAndroidSignPluginAdapter.fromJson(reader)
                    `androidSign$set` = true
                }
                13 -> {
                    networkAlert = nullableNetworkAlertPluginAdapter.fromJson(reader)
                    `networkAlert$set` = true
                }
                14 -> {
                    jpush = nullableJpushPluginAdapter.fromJson(reader)
                    `jpush$set` = true
                }
                15 -> {
                    getui = nullableGetuiPluginAdapter.fromJson(reader)
                    `getui$set` = true
                }
                16 -> {
                    pullRefresh = nullablePullRefreshPluginAdapter.fromJson(reader)
                    `pullRefresh$set` = true
                }
                17 -> {
                    loadingAnimation = nullableLoadingAnimationPluginAdapter.fromJson(reader)
                    `loadingAnimation$set` = true
                }
                18 -> {
                    longClick = nullableLongClickPluginAdapter.fromJson(reader)
                    `longClick$set` = true
                }
                19 -> {
                    scan = nullableScanPluginAdapter.fromJson(reader)
                    `scan$set` = true
                }
                20 -> {
                    androidUpdate = nullableAndroidUpdatePluginAdapter.fromJson(reader)
                    `androidUpdate$set` = true
                }
                21 -> {
                    injectCode = nullableInjectCodePluginAdapter.fromJson(reader)
                    `injectCode$set` = true
                }
                22 -> {
                    injectStyle = nullableInjectStylePluginAdapter.fromJson(reader)
                    `injectStyle$set` = true
                }
                23 -> {
                    x5 = nullableX5PluginAdapter.fromJson(reader)
                    `x5$set` = true
                }
                24 -> {
                    adScreen = nullableAdScreenPluginAdapter.fromJson(reader)
                    `adScreen$set` = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including nested objects or arrays, so
                    // the next hasNext call lands on the following name. When failOnUnknown is set
                    // on the reader, Moshi's skipName throws instead, so unknown keys become
                    // errors.
                    reader.skipValue()
                }
            }
        }
        // endObject leaves the reader positioned after this object for any enclosing adapter. The
        // missing-property checks for base and setting run only after this point, while the
        // constructor arguments are evaluated.
        reader.endObject()
        // Fields absent from the JSON keep the defaults of this instance.
        val result = ConfigStruct(
                base = base ?: throw JsonDataException("Required property 'base' missing at ${reader.path}"),
                setting = setting ?: throw JsonDataException("Required property 'setting' missing at ${reader.path}")
        )
        // copy replaces only flagged properties; unflagged ones are read back from result, which
        // already holds the constructor defaults. For input containing only base, setting and
        // "x5": null, x5 becomes null while every other plugin keeps its default.
        return result.copy(
                androidQuit = if (`androidQuit$set`) androidQuit else result.androidQuit,
                appBar = if (`appBar$set`) appBar else result.appBar,
                statusBar = if (`statusBar$set`) statusBar else result.statusBar,
                bottomTabBar = if (`bottomTabBar$set`) bottomTabBar else result.bottomTabBar,
                browser = if (`browser$set`) browser else result.browser,
                drawer = if (`drawer$set`) drawer else result.drawer,
                floatingButton = if (`floatingButton$set`) floatingButton else
                        result.floatingButton,
                introduction = if (`introduction$set`) introduction else result.introduction,
                wechatShare = if (`wechatShare$set`) wechatShare else result.wechatShare,
                qqShare = if (`qqShare$set`) qqShare else result.qqShare,
                androidSign = if (`androidSign$set`) androidSign else result.androidSign,
                networkAlert = if (`networkAlert$set`) networkAlert else result.networkAlert,
                jpush = if (`jpush$set`) jpush else result.jpush,
                getui = if (`getui$set`) getui else result.getui,
                pullRefresh = if (`pullRefresh$set`) pullRefresh else result.pullRefresh,
                loadingAnimation = if (`loadingAnimation$set`) loadingAnimation else
                        result.loadingAnimation,
                longClick = if (`longClick$set`) longClick else result.longClick,
                scan = if (`scan$set`) scan else result.scan,
                androidUpdate = if (`androidUpdate$set`) androidUpdate else result.androidUpdate,
                injectCode = if (`injectCode$set`) injectCode else result.injectCode,
                injectStyle = if (`injectStyle$set`) injectStyle else result.injectStyle,
                x5 = if (`x5$set`) x5 else result.x5,
                adScreen = if (`adScreen$set`) adScreen else result.adScreen
        )
    }

    /**
     * Calls an adapter for every one of the twenty-five names, null values included, in the same
     * order as options, rather than omitting properties that hold their defaults.
     */
    override fun toJson(writer: JsonWriter, value: ConfigStruct?) {
        // A null top-level value is refused outright. Code that may need to write null should wrap
        // this adapter with nullSafe() rather than call it directly.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each name call must be followed by exactly one value from its adapter before the next
        // name, or Moshi's writer rejects the second name.
        writer.beginObject()
        // base and setting go through the non-null adapters, matching the null checks fromJson
        // applies to them when reading.
        writer.name("base")
        baseAdapter.toJson(writer, value.base)
        writer.name("setting")
        settingAdapter.toJson(writer, value.setting)
        writer.name("androidQuit")
        nullableAndroidQuitAdapter.toJson(writer, value.androidQuit)
        writer.name("appBar")
        nullableAppBarPluginAdapter.toJson(writer, value.appBar)
        writer.name("statusBar")
        nullableStatusBarPluginAdapter.toJson(writer, value.statusBar)
        writer.name("bottomTabBar")
        nullableBottomTabBarPluginAdapter.toJson(writer, value.bottomTabBar)
        writer.name("browser")
        nullableBrowserPluginAdapter.toJson(writer, value.browser)
        writer.name("drawer")
        nullableDrawerPluginAdapter.toJson(writer, value.drawer)
        writer.name("floatingButton")
        nullableFloatingButtonPluginAdapter.toJson(writer, value.floatingButton)
        writer.name("introduction")
        nullableIntroductionScreenPluginAdapter.toJson(writer, value.introduction)
        writer.name("wechatShare")
        nullableWechatSharePluginAdapter.toJson(writer, value.wechatShare)
        writer.name("qqShare")
        nullableQQSharePluginAdapter.toJson(writer, value.qqShare)
        writer.name("androidSign")
        nullableAndroidSignPluginAdapter.toJson(writer, value.androidSign)
        writer.name("networkAlert")
        nullableNetworkAlertPluginAdapter.toJson(writer, value.networkAlert)
        writer.name("jpush")
        nullableJpushPluginAdapter.toJson(writer, value.jpush)
        writer.name("getui")
        nullableGetuiPluginAdapter.toJson(writer, value.getui)
        writer.name("pullRefresh")
        nullablePullRefreshPluginAdapter.toJson(writer, value.pullRefresh)
        writer.name("loadingAnimation")
        nullableLoadingAnimationPluginAdapter.toJson(writer, value.loadingAnimation)
        writer.name("longClick")
        nullableLongClickPluginAdapter.toJson(writer, value.longClick)
        writer.name("scan")
        nullableScanPluginAdapter.toJson(writer, value.scan)
        writer.name("androidUpdate")
        nullableAndroidUpdatePluginAdapter.toJson(writer, value.androidUpdate)
        writer.name("injectCode")
        nullableInjectCodePluginAdapter.toJson(writer, value.injectCode)
        writer.name("injectStyle")
        nullableInjectStylePluginAdapter.toJson(writer, value.injectStyle)
        writer.name("x5")
        nullableX5PluginAdapter.toJson(writer, value.x5)
        writer.name("adScreen")
        nullableAdScreenPluginAdapter.toJson(writer, value.adScreen)
        // Closes the object opened by beginObject; leaving it out would leave the writer expecting
        // more names.
        writer.endObject()
    }

    /**
     * Labels the adapter in debug output only; it plays no part in reading or writing.
     */
    override fun toString(): String = "GeneratedJsonAdapter(ConfigStruct)"
}
