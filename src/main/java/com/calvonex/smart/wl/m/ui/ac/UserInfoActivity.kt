package com.calvonex.smart.wl.m.ui.ac

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BASE_URL_IMG
import com.calvonex.smart.wl.m.base.BaseActivity
import com.calvonex.smart.wl.m.repository.HttpManager
import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack
import com.calvonex.smart.wl.m.repository.subscriber.HttpSubscriber
import com.calvonex.smart.wl.m.util.UserConfig
import com.jakewharton.rxbinding2.view.RxView
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.PicassoEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import kotlinx.android.synthetic.main.activity_user_info.*
import okhttp3.MediaType
import okhttp3.RequestBody
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 个人信息
 */
class UserInfoActivity : BaseActivity() {

    /**
     * Content or file URI handed to the camera as its output target. takePhoto sets it before
     * starting the camera; because it is lateinit, reading it earlier would throw.
     */
    private lateinit var mPhotoUri: Uri
    /**
     * Absolute path of the capture file, recorded by createImageFile. onActivityResult does not
     * read this field; it rebuilds the same path from DIR_TAKE_PHOTO and PHOTO_FILE_NAME.
     */
    private lateinit var mPhotoPath: String
    /**
     * Holds the server's reply from the last successful avatar upload, and stays empty until then.
     */
    private var imgUrl = ""
    /**
     * Points to the Pictures folder under the shared external storage root. The capture file
     * therefore lives in public storage, which is why takePhoto waits for WRITE_EXTERNAL_STORAGE.
     */
    private val DIR_TAKE_PHOTO = Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_PICTURES
    /**
     * Request codes 101 and 100 keep the camera and picker results apart from each other and from
     * codes 1001 and 1002, which the nickname and phone screens use.
     */
    private val RC_TAKE_PHOTO = 101
    /**
     * A single fixed name means every capture reuses one file, so a new photo replaces the
     * previous one.
     */
    private val PHOTO_FILE_NAME = "photo.jpg"
    private val REQUEST_CODE_CHOOSE = 100

    override fun getLayoutId(): Int = R.layout.activity_user_info

    /**
     * Fills the header from the values cached in UserConfig and wires the row clicks. The avatar
     * URL is BASE_URL_IMG followed by the stored avatar value, the same value uploadPhoto later
     * overwrites.
     */
    override fun initData() {
        ivLeft.setOnClickListener { finish() }

        tvTitle.text = resources.getString(R.string.percon_person_info)
        tvNickname.text = UserConfig.nickname
        tvPhone.text = UserConfig.phone

        // Draws the avatar circle-cropped. The default head icon shows while loading and also when
        // the load fails, for example when no avatar is stored yet.
        Glide.with(this@UserInfoActivity).load(BASE_URL_IMG + UserConfig.avatar)
                .apply(RequestOptions
                        .bitmapTransform(CircleCrop())
                        .placeholder(R.mipmap.ic_default_head)
                        .error(R.mipmap.ic_default_head))
                .into(ivAvatar)
        // throttleFirst lets the first tap through and drops further taps for two seconds. A tap
        // at 0 s opens the sheet, while taps at 0.5 s and 1.8 s do nothing, so quick double taps
        // cannot stack two dialogs.
        RxView.clicks(llAvatar).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // Shows a bottom sheet with camera, gallery and cancel choices over a
                    // background dimmed to 30 percent.
                    NiceDialog.init().setLayoutId(R.layout.layout_select_take_picture)
                            .setConvertListener(object : ViewConvertListener() {
                                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                                    holder.getView<TextView>(R.id.takePhoto).setOnClickListener {
                                        // takePhoto runs only once both permissions are granted
                                        // (its file is made in public storage), while the dialog
                                        // closes right away either way.
                                        this@UserInfoActivity.askPermission(android.Manifest.permission.CAMERA,
                                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                                            takePhoto()
                                        }
                                        dialog.dismiss()
                                    }
                                    holder.getView<TextView>(R.id.gallery).setOnClickListener {
                                        // The picker is configured with capture enabled, so camera
                                        // permission is requested here as well as read access for
                                        // choosing existing images.
                                        this@UserInfoActivity.askPermission(android.Manifest.permission.CAMERA,
                                                android.Manifest.permission.READ_EXTERNAL_STORAGE) {
                                            album()
                                        }
                                        dialog.dismiss()
                                    }
                                    holder.getView<TextView>(R.id.cancel).setOnClickListener {
                                        dialog.dismiss()
                                    }
                                }
                            })
                            .setDimAmount(0.3f)
                            .setShowBottom(true)
                            .show(supportFragmentManager)

                }
        //昵称
        llNickname.setOnClickListener { startActivityForResult<FixNameActivity>(1001) }

        //手机
        llPhone.setOnClickListener { startActivityForResult<FixPhoneActivity>(1002) }
    }

    /**
     * Opens the image picker for a single JPEG or PNG in portrait. The chosen path comes back
     * through onActivityResult under REQUEST_CODE_CHOOSE.
     */
    fun album() {
        Matisse.from(this@UserInfoActivity)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .capture(true)
                .captureStrategy(
                        CaptureStrategy(true, getString(R.string.take_photo)))
                .countable(true)
                .maxSelectable(1)
                .gridExpectedSize(256)
                .restrictOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(PicassoEngine())
                .forResult(REQUEST_CODE_CHOOSE)
    }

    /**
     * Runs only after permissions are granted, since createImageFile writes into public storage.
     */
    fun takePhoto() {
        val file = createImageFile()
        // From Android N on, passing a file URI to another app throws, so a FileProvider content
        // URI is used there; older versions get the plain file URI.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this,
                    getString(R.string.take_photo), file)
        } else {
            Uri.fromFile(file)
        }
        mPhotoUri = uri
        //启动相机拍照
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With EXTRA_OUTPUT set, the camera writes the full image to this URI and the result
        // intent carries no image, so onActivityResult reads that fixed file instead (also when
        // the activity was recreated meanwhile).
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri)
        startActivityForResult(intent, RC_TAKE_PHOTO)
    }


    /**
     * Makes sure the Pictures directory exists, resets the fixed capture file so an old image is
     * not mistaken for a new one, and then records the file's path.
     */
    private fun createImageFile(): File {
        val photo = File(DIR_TAKE_PHOTO, PHOTO_FILE_NAME)
        if (!photo.parentFile.exists()) {
            photo.parentFile.mkdirs()
        }
        // A file left by an earlier capture is deleted; if none exists, an empty one is created.
        if (photo.exists()) {
            photo.delete()
        } else {
            photo.createNewFile()
        }
        mPhotoPath = photo.absolutePath
        return photo
    }

    /**
     * Routes each result by its request code. Any result other than RESULT_OK, such as the user
     * backing out of the camera, matches no branch and changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {//图片路径
            // Builds the file from the fixed capture path rather than reading data.
            imgZip(File(DIR_TAKE_PHOTO, PHOTO_FILE_NAME))
        } else if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val list = Matisse.obtainPathResult(data)
                // maxSelectable(1) means at most one path arrives here, but every path returned
                // would be compressed and uploaded in turn.
                for (s in list) {
                    imgZip(File(s))
                }
            }

        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // Assumes the nickname screen returns an intent carrying a name extra; the same holds
            // for the phone extra below.
            tvNickname.text = data!!.getStringExtra("name")
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            tvPhone.text = data!!.getStringExtra("phone")
        }
    }

    /**
     * Compresses the image into the app cache directory, then shows and uploads the result.
     * ignoreBy(100) skips compression for images of 100 KB or less, so an 80 KB photo passes
     * straight through while a 3 MB one is shrunk first.
     */
    private fun imgZip(f: File) {
        Luban.with(this)
                .load(f)
                .ignoreBy(100)
                .setTargetDir(cacheDir.absolutePath)
                .setCompressListener(object : OnCompressListener {
                    // Shows the local compressed file before the upload finishes, so the avatar
                    // view changes even if the upload later fails.
                    override fun onSuccess(file: File) {
                        //压缩成功后调用，返回压缩后的图片文件, 文件的绝对路径
                        Glide.with(this@UserInfoActivity).load(file.absoluteFile)
                                .apply(RequestOptions
                                        .bitmapTransform(CircleCrop())
                                        .placeholder(R.mipmap.ic_default_head)
                                        .error(R.mipmap.ic_default_head))
                                .into(ivAvatar)
                        uploadPhoto(file)
                    }

                    override fun onError(e: Throwable) {
                        // A compression failure only shows the exception text, and nothing is
                        // uploaded.
                        toast(e.toString())
                    }

                    override fun onStart() {}
                }).launch()
    }

    /**
     * Sends the compressed file as a request body typed multipart/form-data. On success, the
     * returned string becomes the stored avatar, which initData joins to BASE_URL_IMG the next
     * time this screen opens.
     */
    private fun uploadPhoto(photo: File) {
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), photo)
        HttpManager.modifyAvatar(HttpSubscriber<String>(object : OnResultCallBack<String> {
            override fun onSuccess(t: String) {
                imgUrl = t
                UserConfig.avatar = t
            }

            override fun onError(code: Int, errorMsg: String) {
                // An error message starting with this fixed prefix shows the localized no-network
                // text instead; any other message is shown as it is.
                if (errorMsg.startsWith("网络")) {
                    toast(getString(R.string.search_no_net))
                } else {
                    toast(errorMsg)
                }
            }
        }, lifecycle),requestFile)
    }
}
