// Stand-in for the QQ SDK's IUiListener (com.tencent.tauth): the result of a QQ call.
package com.tencent.tauth

interface IUiListener {
    fun onComplete(response: Any?)
    fun onError(error: UiError)
    fun onCancel()
}
