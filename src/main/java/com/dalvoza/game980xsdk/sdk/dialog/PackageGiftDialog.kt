/*
 * Shows a centered gift-package popup whose layout, views, style, icon and strings are all looked
 * up by resource name through ResourceUtil. Construction inflates the layout and binds the four
 * views, so setData can be called at any point afterwards. setData loads the icon asynchronously,
 * fills the texts at once and wires the key text so that a tap hands the key to copy. copy writes
 * it to the clipboard, toasts and closes the dialog.
 */
package com.dalvoza.game980xsdk.sdk.dialog

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.dalvoza.game980xsdk.bean.PackGiftBean
import com.dalvoza.game980xsdk.utils.ResourceUtil
import com.dalvoza.game980xsdk.utils.ToastUtil
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener

class PackageGiftDialog @JvmOverloads constructor(private val mContext: Context, theme: Int = ResourceUtil.getStyleId("custom_dialog")): Dialog(mContext, theme) {  //礼包弹窗

    private lateinit var packImg: ImageView
    private lateinit var packName: TextView
    private lateinit var packDetail: TextView
    private lateinit var packKey: TextView

    init {
        setContentView(ResourceUtil.getLayoutId("game_sdk_package_gift_dialog"))
        init()
    }

    private fun init() {
        // Both sizes are WRAP_CONTENT, so the dialog takes the layout's own size rather than the
        // theme's window size.
        val window: Window = this.window!!
        window.setGravity(Gravity.CENTER)
        val attributes: WindowManager.LayoutParams = window.attributes
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = attributes

        // Each lookup is forced non-null, so a layout missing any of these ids throws here during
        // construction.
        packImg = findViewById(ResourceUtil.getId("game_sdk_pack_img"))!!
        packName = findViewById(ResourceUtil.getId("game_sdk_pack_name_tv"))!!
        packDetail = findViewById(ResourceUtil.getId("game_sdk_pack_detail_tv"))!!
        packKey = findViewById(ResourceUtil.getId("game_sdk_pack_key_tv"))!!
    }

    fun setData(data: PackGiftBean.ItemsBean) {
        // The icon load completes later, but the texts below are set immediately, so they can
        // appear before the image.
        ImageLoader.getInstance().displayImage(data.icon, packImg, object: ImageLoadingListener {
            override fun onLoadingStarted(imageUri: String?, view: View?) {
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                // fall back to the default gift icon
                packImg.setImageResource(ResourceUtil.getMipmapId("game_sdk_package_gift_icon"))
            }

            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
            }

            override fun onLoadingCancelled(imageUri: String?, view: View?) {
            }
        })

        packName.text = data.title
        packDetail.text = data.desc
        packKey.text = data.`val`

        // Each setData call replaces this listener, so a tap always copies the key from the latest
        // data.
        packKey.setOnClickListener {
            copy(data.`val`, mContext)
        }

    }

    /**
     * The trim drops leading and trailing characters up to space, e.g. " AB12\n" becomes "AB12".
     */
    fun copy(content: String, context: Context) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.text = content.trim { it <= ' ' }
        ToastUtil.show(context, context.getString(ResourceUtil.getStringId("game_sdk_pack_key_copy")))
        dismiss()
    }
}
