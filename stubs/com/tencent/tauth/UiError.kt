// Stand-in for the QQ SDK's UiError (com.tencent.tauth): why a QQ call failed.
package com.tencent.tauth

class UiError(@JvmField val errorCode: Int, @JvmField val errorMessage: String?, @JvmField val errorDetail: String?) {
    override fun toString(): String = "errorCode: $errorCode, errorMsg: $errorMessage, errorDetail: $errorDetail"
}
