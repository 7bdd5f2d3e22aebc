/*
 * Lets the user write a service message of at least 10 characters, optionally attach one picture,
 * and submit it. The picture comes either from the camera, which writes to a fixed file under the
 * public Pictures folder, or from a Matisse gallery picker. Both paths end in onActivityResult,
 * which hands the file to imgZip for Luban compression, a Glide preview in iv and an upload. A
 * successful upload stores the returned string in imgUrl. The throttled submit handler later sends
 * imgUrl, the text and the phone number to feedbackSave. Success there opens
 * LeaveMessageSuccessActivity and closes this screen.
 */
package com.calvonex.smart.wl.m.ui.ac

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.smart.wl.m.R
import com.calvonex.smart.wl.m.base.BaseActivity
import com.calvonex.smart.wl.m.repository.HttpManager
import com.calvonex.smart.wl.m.repository.callback.OnResultCallBack
import com.calvonex.smart.wl.m.repository.subscriber.HttpSubscriber
import com.jakewharton.rxbinding2.view.RxView
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.PicassoEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.RequestBody
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class LeaveMessageActivity : BaseActivity(), TextWatcher {

    /**
     * Stays empty until uploadPhoto succeeds, so a submit without a picture, or before the upload
     * finishes, sends the empty string as the image.
     */
    private var imgUrl = ""

    @SuppressLint("SetTextI18n")
    override fun afterTextChanged(s: Editable?) {
        // Recounts from the field itself on every edit, so 37 characters show "37/200"; the 200 is
        // only displayed here, not enforced.
        val tvCount = findViewById<TextView>(R.id.tvCount)
        val etContent = findViewById<EditText>(R.id.etContent)
        tvCount.text = "${etContent.text.length}/200"
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun initData() {
        findViewById<TextView>(R.id.tvRight).visibility = View.VISIBLE
        val ivLeft = findViewById<ImageView>(R.id.ivLeft)
        ivLeft.setOnClickListener {
            finish()
        }
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text =resources.getString(R.string.service_message)
        // throttleFirst passes the first tap and drops further taps for 2 seconds, so a quick
        // double tap opens only one bottom dialog.
        RxView.clicks(findViewById(R.id.iv))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                NiceDialog.init()
                    .setLayoutId(R.layout.layout_select_take_picture)
                    .setConvertListener(object : ViewConvertListener() {
                        override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                            val tvTakePhoto = holder.getView<TextView>(R.id.takePhoto)
                            tvTakePhoto.setOnClickListener {
                                // takePhoto runs only once both permissions are granted, while the
                                // dialog is dismissed right away whatever the outcome.
                                askPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                                    takePhoto()
                                }
                                dialog.dismiss()
                            }
                            val tvGallery = holder.getView<TextView>(R.id.gallery)
                            tvGallery.setOnClickListener {
                                askPermission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE) {
                                    album()
                                }
                                dialog.dismiss()
                            }
                            val tvCancel = holder.getView<TextView>(R.id.cancel)
                            tvCancel.setOnClickListener {
                                dialog.dismiss()
                            }
                        }
                    })
                    .setDimAmount(0.3f)
                    .setShowBottom(true)
                    .show(supportFragmentManager)
            }
        findViewById<EditText>(R.id.etContent).addTextChangedListener(this)
        // The same 2-second throttle means a double tap on the submit button sends the message
        // only once.
        RxView.clicks(findViewById<TextView>(R.id.tvRight))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                val etContent = findViewById<EditText>(R.id.etContent)
                // Fewer than 10 characters, say 9, shows the field's hint as a toast and sends
                // nothing.
                if (etContent.text.toString().length < 10) {
                    toast(etContent.hint.toString())
                    return@subscribe
                }
                feedbackSave(imgUrl, etContent.text.toString(), findViewById<EditText>(R.id.etPhone).text.toString())
            }
    }


    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_leave_message
    }


    /**
     * Shared by takePhoto and onActivityResult; with the fixed name photo.jpg, every capture
     * reuses and overwrites one file.
     */
    private val DIR_TAKE_PHOTO = Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_PICTURES
    /**
     * Set only by createImageFile. The camera, given EXTRA_OUTPUT, writes to this fixed file
     * instead of returning image data, so onActivityResult reads the same path again (also when
     * the activity was recreated meanwhile).
     */
    private lateinit var mPhotoPath: String
    private lateinit var mPhotoUri: Uri

    private val RC_TAKE_PHOTO = 101
    private val PHOTO_FILE_NAME = "photo.jpg"

    fun takePhoto() {
        val file = createImageFile()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mPhotoUri = FileProvider.getUriForFile(this, getString(R.string.take_photo), file)
        } else {
            mPhotoUri = Uri.fromFile(file)
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri)
        startActivityForResult(intent, RC_TAKE_PHOTO)
    }

    private fun createImageFile(): File {
        val file = File(DIR_TAKE_PHOTO, PHOTO_FILE_NAME)
        if (!file.parentFile.exists()) file.parentFile.mkdirs()
        // Removes a previous capture at this path; if none existed, an empty file is created
        // instead.
        if (file.exists()) file.delete() else file.createNewFile()
        mPhotoPath = file.absolutePath
        return file
    }

    private val REQUEST_CODE_CHOOSE = 100

    fun album() {
        // Allows a single JPEG or PNG pick, and the picker's own camera cell uses the same
        // FileProvider authority as takePhoto.
        Matisse.from(this)
            .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
            .capture(true)
            .captureStrategy(CaptureStrategy(true, getString(R.string.take_photo)))
            .countable(true)
            .maxSelectable(1)
            .gridExpectedSize(256)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .thumbnailScale(0.85f)
            .imageEngine(PicassoEngine())
            .forResult(REQUEST_CODE_CHOOSE)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With EXTRA_OUTPUT set, the photo is read back from the fixed file rather than from data.
        if (requestCode == RC_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            imgZip(File(DIR_TAKE_PHOTO, PHOTO_FILE_NAME))
        } else if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            data ?: return
            // Because of maxSelectable(1), this list holds at most one path.
            Matisse.obtainPathResult(data).forEach { path -> imgZip(File(path)) }
        }
    }

    private fun imgZip(f: File) {
        // Luban leaves files under 100 KB uncompressed and writes its output into the app's cache
        // directory.
        Luban.with(this)
            .load(f)
            .ignoreBy(100)
            .setTargetDir(cacheDir.absolutePath)
            .setCompressListener(object : OnCompressListener {
                override fun onSuccess(file: File) {
                    Glide.with(this@LeaveMessageActivity)
                        .load(file.absoluteFile)
                        .into(findViewById(R.id.iv))
                    // The preview appears before the upload finishes, and imgUrl only changes on
                    // upload success.
                    uploadPhoto(file)
                }

                override fun onStart() {

                }

                // A compression failure leaves the preview and imgUrl unchanged.
                override fun onError(e: Throwable) {
                    toast(e.toString())
                }

            }).launch()
    }

    /**
     * Sends the compressed file's bytes as the request body, with HttpSubscriber tied to this
     * activity's lifecycle; each success replaces imgUrl, so the last successful upload is the one
     * submitted.
     */
    private fun uploadPhoto(photo: File) {
        val back = object : OnResultCallBack<String> {
            override fun onSuccess(t: String) {
                imgUrl = t
            }

            override fun onError(code: Int, errorMsg: String) {
                // Network failures show the localized no-network message
                if (errorMsg.startsWith("网络")) toast(getString(R.string.search_no_net)) else toast(errorMsg)
            }
        }
        val body = RequestBody.create(MediaType.parse("multipart/form-data"), photo)
        HttpManager.feedbackImg(HttpSubscriber(back,lifecycle),body)
    }

    /**
     * Finishing right after starting the success screen means Back from there does not return to
     * the filled form.
     */
    private fun feedbackSave(img: String, content: String, phone: String) {
        val back = object : OnResultCallBack<Any> {
            override fun onSuccess(t: Any) {
                startActivity<LeaveMessageSuccessActivity>()
                finish()
            }

            override fun onError(code: Int, errorMsg: String) {
                if (errorMsg.startsWith("网络")) toast(getString(R.string.search_no_net)) else toast(errorMsg)
            }
        }

        HttpManager.feedbackSave(HttpSubscriber(back, lifecycle), img, content, phone)
    }
}
